package com.zensadex.android.voicecontrolcommons.activity.customize.contactaliases;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.a.d;
import android.support.v4.a.j;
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
import com.zensadex.android.voicecontrolcommons.provider.contactaliases.AliasesContract;

/**
 * List of contact aliases with a multi-select action mode for delete and share. actionModeEnabled
 * records whether that mode must be restarted when the view is recreated.
 */
public class AliasListFragment extends ao implements as,
        ActionModeProvider {
    static final String TAG = AliasListFragment.class.getSimpleName();
    
    protected boolean actionModeEnabled = false;

    protected ActionMode actionMode = null;
    private ak adapter = null;
    ListView listView;
    private AdapterView.OnItemLongClickListener longClickListener = new AliasItemLongClickListener(this);
    ActionMode.Callback actionModeCallback = new AliasActionModeCallback(this);

    @Override
    public final void a(Object loader) {
        Cursor data = (Cursor) loader;
        adapter.swapCursor(data);
        super.a(true, false);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        this.c(true);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        this.a(this.b(R.string.message_customize_alias_list_empty));
        this.listView = o();
        listView.setOnItemLongClickListener(longClickListener);
        
        // Restarts the action mode after recreation if it was active before. The cast requires D
        // to be an ActionBarActivity.
        if(this.actionModeEnabled) {
            listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            this.actionMode = ((ActionBarActivity)this.D).startSupportActionMode(actionModeCallback);
        } else {
            listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        }
    }
    
    @Override
    public final void a(Menu menu, MenuInflater inflater) {
        super.a(menu, inflater);
        inflater.inflate(R.menu.commons_customize_add_item_menu, menu);
    }

    @Override
    public final boolean a(MenuItem item) {
        // Ends any active action mode, then opens the detail screen without an ALIAS_URI extra.
        if(item.getItemId() == R.id.optMenuAdd) {
            if(this.actionMode != null) {
                this.actionMode.finish();
            }
            final Intent intent = new Intent(D, ContactAliasDetailActivity_.class);
            a(intent);
            return true;
        }
        return super.a(item);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public final void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        this.h().a(null, this);

        String[] uiBindFrom = {"name"};
        int[] uiBindTo = {android.R.id.text1};

        // The activated layout exists only from Honeycomb on, so older releases use the checked
        // layout instead.
        int layout = android.R.layout.simple_list_item_checked;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            layout = android.R.layout.simple_list_item_activated_1;
        }
        this.adapter = new ak(D, layout, uiBindFrom, uiBindTo);
        a(this.adapter);
        super.a(false, false);
    }

    @Override
    public final j<Cursor> a() {
        // "_id" supplies the row ids that clicks and getCheckedItemIds turn into alias URIs.
        // "name" is the column bound to text1.
        String[] projection = {
                "_id",
                "name",
        };

        return new d(D, AliasesContract
                .getAliasesUri(D), projection);
    }

    @Override
    public final void b() {
        adapter.swapCursor(null);
    }

    @Override
    public final void a(ListView l, View v, int position, long id) {
        super.a(l, v, position, id);
        // Without an action mode, a click opens that alias. In action mode, a click only toggles
        // the check, and the mode ends once nothing is left checked.
        if (actionMode == null) {
            final Intent intent = new Intent(D, ContactAliasDetailActivity_.class);
            // For id 7, this is the aliases URI with "/7" appended.
            final Uri aliasUri = Uri.withAppendedPath(
                    AliasesContract.getAliasesUri(D),
                    Long.toString(id));
            intent.putExtra("ALIAS_URI", aliasUri);
            this.a(intent);
        } else if(this.listView.getCheckedItemIds().length == 0) {
            this.actionMode.finish();
        }
    }

    @Override
    public final void finishActionMode(boolean reset) {
        if (reset && actionMode != null) {
            actionMode.finish();
        }        
    }

    @Override
    public final ActionMode getActionMode() {
        return actionMode;
    }
}
