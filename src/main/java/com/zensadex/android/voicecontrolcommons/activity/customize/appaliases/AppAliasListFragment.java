package com.zensadex.android.voicecontrolcommons.activity.customize.appaliases;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ao;
import android.support.v4.app.as;
import android.support.v4.widget.ak;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.activity.customize.ActionModeProvider;
import com.zensadex.android.voicecontrolcommons.provider.appaliases.AppAliasUris;

/**
 * List of app aliases with a multi-select action mode. actionMode is non-null exactly while that
 * mode runs. The long-click listener, the action mode callback and the dialogs all read and clear
 * it through these package-private fields.
 */
public class AppAliasListFragment extends ao implements as, ActionModeProvider {

    static final String TAG = AppAliasListFragment.class.getSimpleName();

    ListView listView;

    /**
     * Kept across recreation through the subclass's saved state. When it is true at view creation,
     * the action mode is started again.
     */
    protected boolean actionModeEnabled = false;

    protected ActionMode actionMode = null;

    private ak adapter = null;

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AppAliasLongClickListener(this);

    ActionMode.Callback actionModeCallback = new AppAliasActionModeCallback(this);

    // Fragment creation: this fragment contributes to the options menu
    @Override
    public void a(Bundle bundle) {
        super.a(bundle);
        c(true);
    }

    // View created: sets up the list and restores the action mode if it was active
    @Override
    public void a(View view, Bundle bundle) {
        super.a(view, bundle);
        a(b(R.string.message_customize_alias_list_empty));
        this.listView = o();
        this.listView.setOnItemLongClickListener(itemLongClickListener);
        // Multiple choice must be on before the mode restarts, so items can be checked again after
        // recreation.
        if (actionModeEnabled) {
            this.listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            this.actionMode = ((ActionBarActivity) D).startSupportActionMode(actionModeCallback);
        } else {
            this.listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        }
    }

    @Override
    public final void a(Menu menu, MenuInflater inflater) {
        super.a(menu, inflater);
        inflater.inflate(R.menu.commons_customize_add_item_menu, menu);
    }

    @Override
    public final boolean a(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.optMenuAdd) {
            // Ends any running selection before opening the editor, so no stale mode remains when
            // the user comes back.
            if (actionMode != null) {
                actionMode.finish();
            }
            Intent intent = new Intent(D, AppAliasDetailActivity_.class);
            a(intent);
        } else {
            result = super.a(item);
        }
        return result;
    }

    // Activity created: starts the loader and attaches the list adapter
    @Override
    @TargetApi(11)
    public final void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        h().a(null, this);
        String[] from = {"name"};
        int[] to = {android.R.id.text1};
        // From Honeycomb on, the activated layout highlights checked rows. Older versions fall
        // back to a checkbox row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            adapter = new ak(D, android.R.layout.simple_list_item_activated_1, from, to);
        } else {
            adapter = new ak(D, android.R.layout.simple_list_item_checked, from, to);
        }
        a(adapter);
        super.a(false, false);
    }

    // Creates the loader for the alias list
    @Override
    public final android.support.v4.a.j<Cursor> a() {
        // The ids from clicks and from getCheckedItemIds are appended to the alias content URI, so
        // "_id" must be the alias row id.
        String[] projection = {"_id", "name"};
        return new android.support.v4.a.d(D, AppAliasUris.getContentUri(D), projection);
    }

    // Loader finished: shows the loaded aliases
    @Override
    public final void a(Object data) {
        Cursor cursor = (Cursor) data;
        adapter.swapCursor(cursor);
        super.a(true, false);
    }

    // Loader reset
    @Override
    public final void b() {
        adapter.swapCursor(null);
    }

    // List item click: opens the alias, or ends the action mode when nothing is checked any more
    @Override
    public final void a(ListView list, View createView, int position, long id) {
        super.a(list, createView, position, id);
        // With no action mode, a click opens the alias for editing. During selection, a click only
        // toggles the check, and unchecking the last item ends the mode.
        if (actionMode == null) {
            Intent intent = new Intent(D, AppAliasDetailActivity_.class);
            // For example, id 7 gives the alias content URI with "/7" appended, which the detail
            // activity reads from "ALIAS_URI".
            intent.putExtra("ALIAS_URI", Uri.withAppendedPath(AppAliasUris.getContentUri(D), Long.toString(id)));
            a(intent);
        } else if (listView.getCheckedItemIds().length == 0) {
            actionMode.finish();
        }
    }
    
    @Override
    public final void finishActionMode(boolean deselectAll) {
        // With deselectAll false this does nothing, even while a mode runs.
        if (deselectAll && actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public final ActionMode getActionMode() {
        return actionMode;
    }

}
