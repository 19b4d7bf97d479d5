/*
 * Lists text substitutions from the substitutions content provider and lets the user open one, add
 * one, or select several. A cursor loader started in onActivityCreated feeds a SimpleCursorAdapter
 * that shows each row's name. A plain click opens the detail activity with the row URI, while a
 * long click starts an action mode whose callback shares or deletes the checked rows. The
 * actionMode and actionModeEnabled fields are shared with the listener classes: a non-null
 * actionMode means selection is active, and actionModeEnabled is kept across state saving so the
 * mode is restarted when the view is rebuilt.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.textsubstitutions;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.app.LoaderManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.activity.customize.ActionModeProvider;
import com.zensadex.android.voicecontrolcommons.provider.textsubstitutions.TextSubstitutionsContract;

/**
 * Fragment to show a text substitution list on commons context
 */
public class SubstitutionListFragment extends ListFragment implements LoaderManager.LoaderCallbacks, ActionModeProvider {

	static final String TAG = SubstitutionListFragment.class.getSimpleName();

	/**
	 * True from onCreateActionMode until onDestroyActionMode; onViewCreated reads it to decide
	 * whether to restart the mode.
	 */
	protected boolean actionModeEnabled = false;
	protected ActionMode actionMode = null;
	/**
	 * Cached in onViewCreated; the listener classes read checked ids through it, so it is null
	 * before the view exists.
	 */
	ListView listView;

	private SimpleCursorAdapter adapter = null;
	private AdapterView.OnItemLongClickListener longClickListener = new ListItemLongClickListener(this);
	ActionMode.Callback actionModeCallback = new ActionModeCallback(this);

	/**
	 * swapCursor leaves the old cursor open, and the loader, which owns it, closes it.
	 */
	@Override
	public void onLoadFinished(Loader cursorLoader, Object obj) {
		final Cursor cursor = (Cursor) obj;
		adapter.swapCursor(cursor);
		// Reveals the list that onActivityCreated hid until the first data arrived.
		setListShownNoAnimation(true);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setEmptyText(getString(R.string.message_customize_substitution_list_empty));
		listView = getListView();
		listView.setOnItemLongClickListener(longClickListener);

		// A rebuilt view after a save with an open mode gets multiple choice and a fresh action
		// mode with the same callback.
		if (actionModeEnabled) {
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			actionMode = ((ActionBarActivity) getActivity()).startSupportActionMode(actionModeCallback);
		} else {
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.commons_customize_add_item_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		// Adding finishes any open mode first, so the selection does not linger behind the new
		// screen.
		if (item.getItemId() == R.id.optMenuAdd) {
			// Check to finish any action mode
			if (actionMode != null) {
				actionMode.finish();
			}

			// We are going to create a new entry
			final Intent intent = new Intent(getActivity(), TextSubstitutionDetailActivity_.class);
			startActivity(intent);

			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Loader id 0 is the only loader here; onCreateLoader does not look at the id.
		getLoaderManager().initLoader(0, null, this);
		final String[] from = new String[] { "name" };
		final int[] to = new int[] { android.R.id.text1 };

		int layout;
		// The activated layout highlights selected rows on Honeycomb and later; older versions use
		// a checked-text row instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			layout = android.R.layout.simple_list_item_activated_1;
		} else {
			layout = android.R.layout.simple_list_item_checked;
		}

		// Created with a null cursor that onLoadFinished supplies later; flags 0 registers no
		// content observer, leaving updates to the loader.
		adapter = new SimpleCursorAdapter(getActivity(), layout, null, from, to, 0);
		setListAdapter(adapter);
		setListShownNoAnimation(false);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The cursor adapter requires _id, and it is also the source of the ids used for clicks
		// and checked rows.
		final String[] projection = { "_id", "name" };
		final Uri uri = TextSubstitutionsContract.getContentUri(getActivity());
		return new CursorLoader(getActivity(), uri, projection, null, null, null);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Drops the adapter's reference to the cursor the loader is about to close.
		adapter.swapCursor(null);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		// With no mode open, a click opens the row for editing; in a mode, clicks toggle checks,
		// and unchecking the last row ends the mode.
		if (actionMode == null) {
			// In case there's no active mode then we open the substitution
			// detail to make changes on current substitution
			final Intent intent = new Intent(getActivity(), TextSubstitutionDetailActivity_.class);
			final Uri uri = TextSubstitutionsContract.getContentUri(getActivity());
			// The key must match what the detail activity's injectExtras reads; id 12 yields the
			// content URI with /12 appended.
			intent.putExtra("TEXT_URI", Uri.withAppendedPath(uri, Long.toString(id)));
			startActivity(intent);
		} else if (this.listView.getCheckedItemIds().length == 0) {
			actionMode.finish();
		}
	}

	/**
	 * Finishes any active action mode when called with true
	 */
	@Override
	public void onHiddenChanged(boolean hasFocus) {
		if (hasFocus) {
			if (actionMode != null) {
				actionMode.finish();
			}
		}
	}

	@Override
	public ActionMode getActionMode() {
		// Lets whatever holds this fragment as an ActionModeProvider reach the open mode; null
		// when none is open.
		return actionMode;
	}

}
