/*
 * Concrete edit screen that fills in the edit activity's state before and during its onCreate. It
 * restores the changed flag, reads the TEXT_URI extra into textUri, and binds the two EditText
 * fields once a content view is set. The changed flag travels through RetainedState on
 * configuration changes and through the saved bundle otherwise. onCreate applies the retained
 * value first and the bundle value second, so the bundle wins when both exist.
 * getLastCustomNonConfigurationInstance unwraps RetainedState so superclass callers still get
 * their own retained object.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.textsubstitutions;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zensadex.android.voicecontrol.R;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TextSubstitutionDetailActivity_
    extends TextSubstitutionEditActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        RetainedState retainedState = new RetainedState();
        retainedState.retainedObject = super.onRetainCustomNonConfigurationInstance();
        retainedState.changed = changed;
        return retainedState;
    }

    @Override
    public void onCreate(Bundle bundle) {
        OnViewChangedNotifier injectorState = OnViewChangedNotifier.replaceNotifier(viewInjector);
        // Registered before super.onCreate, so the parent's setContentView call triggers
        // onViewChanged and the fields are bound before the parent touches them.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        RetainedState retainedState = ((RetainedState) super.getLastCustomNonConfigurationInstance());
        if (retainedState!= null) {
            changed = retainedState.changed;
        }
        // textUri must be set before the parent's onCreate, which picks the title and loads the
        // row from it.
        injectExtras();
        if (bundle!= null) {
            changed = bundle.getBoolean("changed");
        }
        super.onCreate(bundle);
        // Puts back whatever notifier was active before this onCreate.
        OnViewChangedNotifier.replaceNotifier(injectorState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5 the platform does not dispatch onBackPressed, so the first back key press is
        // routed to it by hand and the discard check still runs.
        if ((((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)) && (event.getRepeatCount() == 0))) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds the parent's fields from the layout the parent sets in onCreate.
        textField = ((EditText) hasViews.findViewById(R.id.txtText));
        substitutionField = ((EditText) hasViews.findViewById(R.id.txtSubstitution));
    }

    @Override
    public Object getLastCustomNonConfigurationInstance() {
        RetainedState retainedState = ((RetainedState) super.getLastCustomNonConfigurationInstance());
        if (retainedState == null) {
            return null;
        }
        return retainedState.retainedObject;
    }

    private void injectExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle!= null) {
            if (bundle.containsKey("TEXT_URI")) {
                textUri = ((Uri) bundle.getParcelable("TEXT_URI"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras so a new intent updates textUri; an intent without TEXT_URI leaves the
        // old value in place.
        injectExtras();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("changed", changed);
    }

}
