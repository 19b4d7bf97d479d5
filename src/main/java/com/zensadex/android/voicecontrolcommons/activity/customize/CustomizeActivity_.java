/*
 * Subclass of CustomizeActivity that routes view-change notifications through its own notifier and
 * adds a back-key fallback for old platforms. onCreate installs that notifier only for the length
 * of the parent's onCreate. The setContentView overrides notify it after each layout change.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.SdkVersionHelper;

public final class CustomizeActivity_
        extends CustomizeActivity
        implements HasViews {

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previously current notifier is put back right after super.onCreate, so the swap
        // covers only the parent's setup.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(
            View view,
            ViewGroup.LayoutParams params) {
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
        // Emulates onBackPressed on platforms older than API level 5
        if (SdkVersionHelper.getSdkInt()<5) {
            // Only a first press, with repeat count 0, triggers it, and the event is still passed
            // to the superclass either way.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
