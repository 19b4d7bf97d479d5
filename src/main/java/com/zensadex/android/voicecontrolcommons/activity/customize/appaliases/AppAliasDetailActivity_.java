/*
 * Subclass that supplies AppAliasDetailActivity's view bindings and keeps its editing state across
 * restarts. Its onCreate restores appIntent, waitingForResult and changed, first from the retained
 * non-configuration object and then from the saved bundle, which wins when present. It also reads
 * the ALIAS_URI extra before the parent's onCreate runs. When the parent sets its layout, the
 * setContentView overrides notify the notifier installed in onCreate, which calls onViewChanged to
 * fill the view fields. RetainedState carries the three fields plus the parent's own retained
 * object.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.appaliases;

import android.content.Intent;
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
import org.androidannotations.api.SdkVersionHelper;

public final class AppAliasDetailActivity_
        extends AppAliasDetailActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    /**
     * Wraps the parent's retained object together with the three editing fields, so they survive a
     * configuration change without going through the bundle.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        RetainedState retainedState = new RetainedState();
        retainedState.superState = super.onRetainCustomNonConfigurationInstance();
        retainedState.appIntent = appIntent;
        retainedState.waitingForResult = waitingForResult;
        retainedState.changed = changed;
        return retainedState;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // For the length of the parent's onCreate, this activity's notifier is the current one and
        // this activity is registered on it, so the layout set there triggers onViewChanged.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // Reads the wrapper through super, since this class's own
        // getLastCustomNonConfigurationInstance returns only the inner object.
        RetainedState retainedState =
                (RetainedState) super.getLastCustomNonConfigurationInstance();
        if (retainedState!=null) {
            appIntent = retainedState.appIntent;
            waitingForResult = retainedState.waitingForResult;
            changed = retainedState.changed;
        }
        // This calls the private method below, not the parent's: it sets aliasUri from the extras
        // before the parent's onCreate chooses the title and loads the row.
        loadAppInfo();
        // Saved bundle values are applied after the retained ones and so override them.
        if (savedInstanceState!=null) {
            appIntent = savedInstanceState.getParcelable("appIntent");
            waitingForResult = savedInstanceState.getBoolean("waitingForResult");
            changed = savedInstanceState.getBoolean("changed");
        }
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The keys match those read back in onCreate.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelable("appIntent", appIntent);
        savedInstanceState.putBoolean("waitingForResult", waitingForResult);
        savedInstanceState.putBoolean("changed", changed);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewInjector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(
            View view,
            ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged((HasViews) this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Emulates onBackPressed on platforms older than API level 5
        if (SdkVersionHelper.getSdkInt()<5) {
            // Only a first, non-repeated press triggers it, and the event still goes to the
            // superclass.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds the four view fields by id and makes the search icon open the app picker; a layout
     * without that icon gets no click handler.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        aliasInput = (EditText) hasViews.findViewById(R.id.txtAlias);
        linkedItemLabel = (TextView) hasViews.findViewById(R.id.txtLinkedItemLabel);
        appIcon = (ImageView) hasViews.findViewById(R.id.imgItem);
        appLabel = (TextView) hasViews.findViewById(R.id.txtItem);
        View view = hasViews.findViewById(R.id.imgSearchItem);
        if (view != null) {
            view.setOnClickListener(new OpenAppPickerListener(this));
        }
    }

    /**
     * Callers see only what the parent retained; the RetainedState wrapper stays internal to this
     * class.
     */
    @Override
    public Object getLastCustomNonConfigurationInstance() {
        RetainedState retainedState =
            (RetainedState) super.getLastCustomNonConfigurationInstance();
        return retainedState == null
                ? null
                : retainedState.superState;
    }

    /**
     * Copies the ALIAS_URI extra into aliasUri when present; without it aliasUri keeps its
     * previous value, which is null on a new instance.
     */
    private void loadAppInfo() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("ALIAS_URI")) {
                aliasUri = extras.getParcelable("ALIAS_URI");
            }
        }
    }

    /**
     * Re-reads ALIAS_URI whenever the activity's intent is replaced.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        loadAppInfo();
    }

}
