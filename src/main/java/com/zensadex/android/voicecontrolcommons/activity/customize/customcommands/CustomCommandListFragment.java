/*
 * Lists stored custom commands from the commands content URI, loading them through a CursorLoader
 * into an ActionIconAdapter, and lets the user add, open, share or delete them. A single tap opens
 * the detail activity that matches the command's stored type. A long press starts a multi-select
 * action mode whose state is held in actionMode and inActionMode, which CommandLongClickListener,
 * CommandActionModeCallback and its listeners also read and write. The options menu adds a command
 * by first closing any running mode and then asking for the command type.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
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
import com.zensadex.android.voicecontrolcommons.provider.customcommands.CommandsContract;

public class CustomCommandListFragment extends android.support.v4.app.ListFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks, ActionModeProvider{

	final static String TAG = CustomCommandListFragment.class.getSimpleName();
	
	ListView listView;
	
	/**
	 * This survives view recreation, so onViewCreated can reopen the action mode;
	 * CommandActionModeCallback sets and clears it.
	 */
	protected boolean inActionMode = false;
	/**
	 * Non-null only while the contextual mode runs; taps and long presses test it to choose
	 * between opening a command and selecting rows.
	 */
	protected ActionMode actionMode = null;
	
	private ActionIconAdapter adapter = null;
	private AdapterView.OnItemLongClickListener longClickListener = new CommandLongClickListener(this);
	
	ActionMode.Callback actionModeCallback = new CommandActionModeCallback(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		this.setEmptyText(this.getString(R.string.message_customize_command_list_empty));
		// The list is cached here because the long-click, delete and share classes read listView
		// directly.
		this.listView = this.getListView();
		this.listView.setOnItemLongClickListener(longClickListener);
		
		// Rebuilds multi-select and the action mode if the fragment was in action mode before its
		// view was destroyed.
		if (inActionMode) {
			this.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			this.actionMode = ((ActionBarActivity) getActivity()).startSupportActionMode(actionModeCallback);
		} else {
			this.listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		}
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.commons_customize_add_item_menu, menu);
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false; 
		if (item.getItemId() == R.id.optMenuAdd) {
			// Ends any selection first, so the add flow starts with no rows checked.
			if (actionMode != null) {
				actionMode.finish();
			}

			 String[] types = { 
					 getString(R.string.custom_command_type_simple),
					 getString(R.string.custom_command_type_tasker) };
			 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			 builder.setTitle(R.string.custom_command_select_type);
			 builder.setItems(types, new CommandTypeClickListener(this));
			 builder.setCancelable(true);
			 builder.show();
			
			consumed = true;
		} else {
			consumed =  super.onOptionsItemSelected(item);
		}
		return consumed;
	}
	
	@TargetApi(11)
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts or reconnects loader 0; onLoadFinished swaps its cursor into the adapter.
		getLoaderManager().initLoader(0, null, this);

		// Maps the name column to the row text and the type column to the row's image view.
		String[] from = new String [] { "name", "type" };
		int[] to = new int [] { android.R.id.text1, R.id.imageView1 };
		adapter = new ActionIconAdapter(
				this, 
				getActivity(), 
				from, 
				to);
		setListAdapter(adapter);
		// Shows the progress state until the first cursor arrives in onLoadFinished.
		setListShownNoAnimation(false);
	}

	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The _id column is included because the cursor adapter uses it as the row id, which
		// getCheckedItemIds and onListItemClick then receive.
		String[] PROJECTION = new String [] { "_id", "name", "type" };
		return new CursorLoader(
				getActivity(), 
				CommandsContract.getCommandsUri(getActivity()), 
				PROJECTION, null, null, null);
	}

	@Override
	public final void onLoadFinished(Loader cursorLoader, Object data) {
		Cursor cursor = (Cursor) data;
		adapter.swapCursor(cursor);
        setListShownNoAnimation(true);
	}

	@Override
	public final void onLoaderReset(Loader loader) {
		// Drops the adapter's cursor reference when the loader resets.
		adapter.swapCursor(null);
	}
	
	@Override
	public final void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Outside action mode a tap opens the command; inside it, the tap only changes the
		// selection.
		if (actionMode == null) {
			Cursor c = getActivity().getContentResolver().query(
					ContentUris.withAppendedId(CommandsContract.getCommandsUri(getActivity()), id), 
					new String[] { "type" }, 
					null, 
					null, 
					null);
			if (c == null) {
				return;
			}
			
			int type = 0;
			
			try {
				// A missing cursor or an empty result leaves the tap with no effect, and the
				// finally block closes the cursor on both paths.
				if (!c.moveToFirst()) {
					return;
				}
				type = c.getInt(0);
			} finally {
				c.close();
			}
			
			// type 0 is a simple command, type 1 a Tasker command
			if (type == 0) {
				Intent i = new Intent(getActivity(), CommandDetailSimpleActivity_.class);
				// The command's row URI is the commands URI with the id appended, for example
				// ending in /5 for id 5, and is passed as COMMAND_URI.
				i.putExtra("COMMAND_URI", ContentUris.withAppendedId(CommandsContract.getCommandsUri(getActivity()), id));
				startActivity(i);
			} else if (type == 1) {
				Intent i = new Intent(getActivity(), CommandDetailTaskerActivity_.class);
				i.putExtra("COMMAND_URI", ContentUris.withAppendedId(CommandsContract.getCommandsUri(getActivity()), id));
				startActivity(i);				
			} 
		} else {
			// Unchecking the last selected row ends the mode.
			if (listView.getCheckedItemIds().length == 0) {
				actionMode.finish();
			}
		}
	}

	@Override
	public final void onHiddenChanged(boolean fromBackground) {
		// The mode ends when the framework passes true here, meaning the fragment has become
		// hidden.
		if (fromBackground && actionMode != null) {
			actionMode.finish();
		}
	}

	@Override
	public final ActionMode getActionMode() {
		// Returns the running mode, or null, through ActionModeProvider.
		return actionMode;
	}
}
