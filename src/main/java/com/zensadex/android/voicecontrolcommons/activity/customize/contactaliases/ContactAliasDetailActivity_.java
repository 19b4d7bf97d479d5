/*
 * Concrete alias editor that supplies the base activity's state around its lifecycle. It reads the
 * ALIAS_URI extra and restores the picked contact and the two flags from a retained object or the
 * saved bundle. It also binds the view fields when the content view is set. A view-change notifier
 * is swapped in during onCreate, with this activity registered as its listener, so the
 * setContentView call in the base onCreate triggers onViewChanged.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.contactaliases;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensadex.android.voicecontrol.R;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactAliasDetailActivity_ extends ContactAliasBaseActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    @Override
    public final Object onRetainCustomNonConfigurationInstance() {
        // Wraps the superclass's retained value in payload and adds contactUri and the two flags
        // for a configuration change. The field named changed carries waitingForResult and
        // selected carries changed, which matches the reads in onCreate.
        SavedState retainState = new SavedState((byte) 0);
        retainState.payload = super.onRetainCustomNonConfigurationInstance();
        retainState.uri = this.contactUri;
        retainState.changed = this.waitingForResult;
        retainState.selected = this.changed;
        return retainState;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier viewBinderSafeHandover = OnViewChangedNotifier.replaceNotifier(this.viewBinder);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // Reads the wrapper through super, because this class's own override returns only the
        // payload.
        SavedState retainState = (SavedState) super.getLastCustomNonConfigurationInstance();
        if (retainState != null) {
            this.contactUri = retainState.uri;
            this.waitingForResult = retainState.changed;
            this.changed = retainState.selected;
        }

        this.readIntentExtras();
        // When a saved bundle is present, it is applied after the retained state and overrides it.
        if (savedInstanceState != null) {
            this.contactUri = savedInstanceState.getParcelable("contactUri");
            this.waitingForResult = savedInstanceState.getBoolean("waitingForResult");
            this.changed = savedInstanceState.getBoolean("changed");
        }
        // Everything above must run before super.onCreate, which uses aliasUri for the title and
        // the initial load.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(viewBinderSafeHandover);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super ensures the layout exists when the view fields are looked up.
        this.viewBinder.notifyViewChanged((HasViews) this);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.viewBinder.notifyViewChanged((HasViews) this);
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        this.viewBinder.notifyViewChanged((HasViews) this);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // onBackPressed is called only for the first press of key code 4 on SDK levels below 5;
        // the event still goes to super afterwards.
        if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5 && keyCode == 4 && event.getRepeatCount() == 0) {
            this.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    // Binds the views once the content view is set
    @Override
    public final void onViewChanged(HasViews mFragmentInjector) {
        this.contactNameView = (TextView) mFragmentInjector.findViewById(R.id.txtItem);
        this.linkedItemLabel = (TextView) mFragmentInjector.findViewById(R.id.txtLinkedItemLabel);
        this.nameEdit = (EditText) mFragmentInjector.findViewById(R.id.txtAlias);
        this.photoView = (ImageView) mFragmentInjector.findViewById(R.id.imgItem);
        View createView = mFragmentInjector.findViewById(R.id.imgSearchItem);
        // A missing search image is skipped; when present, its clicks go to a DetailClickListener.
        if (createView != null) {
            createView.setOnClickListener(new DetailClickListener(this));
        }
    }

    @Override
    public final Object getLastCustomNonConfigurationInstance() {
        SavedState retainState = (SavedState) super.getLastCustomNonConfigurationInstance();
        // Gives callers only the payload the superclass retained, not the wrapper.
        return retainState == null ? null : retainState.payload;
    }

    private void readIntentExtras() {
        Bundle bundle_ = this.getIntent().getExtras();
        // Without the extra, aliasUri stays null and the screen creates a new alias.
        if (bundle_ != null && bundle_.containsKey("ALIAS_URI")) {
            this.aliasUri = (Uri) bundle_.getParcelable("ALIAS_URI");
        }
    }

    @Override
    public final void setIntent(Intent intent) {
        super.setIntent(intent);
        // Reads the extra again so that a replaced intent updates aliasUri.
        this.readIntentExtras();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("contactUri", this.contactUri);
        outState.putBoolean("waitingForResult", this.waitingForResult);
        outState.putBoolean("changed", this.changed);
    }
}
