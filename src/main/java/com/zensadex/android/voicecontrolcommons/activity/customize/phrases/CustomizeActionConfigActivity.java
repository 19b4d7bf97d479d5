package com.zensadex.android.voicecontrolcommons.activity.customize.phrases;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

/**
 * Activity is used to configure word / phrase selection for an action. The activity basically sets
 * up the {@link com.zensadex.android.voicecontrolcommons.activity.customize.phrases.PhrasesFragment}
 * fragment and handles the home press.
 */
public class CustomizeActionConfigActivity
    extends ActionBarActivity
{

    /**
     * Adds the PhrasesFragment once; a recreated activity gets it back from the fragment manager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Add the phrases fragment
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PhrasesFragment()).commit();

        // setup ActionBar from support library
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean res;
        switch (item.getItemId())
        {
            // Home finishes this activity, so it returns to whatever screen started it; every
            // other item goes to the default handling.
            case android.R.id.home:
                finish();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }
}
