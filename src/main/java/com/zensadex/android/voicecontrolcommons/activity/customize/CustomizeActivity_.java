package com.zensadex.android.voicecontrolcommons.activity.customize;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.a.a.b.a_2;
import org.a.a.b.c_2;
import org.a.a.e;

/**
 * Adds view lookup to the customize screen. Each setContentView variant below hands this activity
 * to viewInjector after the layout is set. Keep that order.
 */
public final class CustomizeActivity_
        extends CustomizeActivity
        implements a_2 {

    private final c_2 viewInjector = new c_2();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value returned here is passed back to c_2.a after super.onCreate, so this change
        // holds only while super.onCreate runs.
        c_2 previousViewInjector = c_2.a(viewInjector);
        super.onCreate(savedInstanceState);
        c_2.a(previousViewInjector);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewInjector.a(this);
    }

    @Override
    public void setContentView(
            View view,
            ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.a(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.a(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Emulates onBackPressed on platforms older than API level 5
        if (e.a()<5) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
