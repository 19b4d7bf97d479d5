/*
 * Edit screen for one substitution: it updates an existing row named by textUri, or inserts a new
 * one when textUri is null. onCreate needs a subclass to set textUri before it runs and to bind
 * textField and substitutionField during its setContentView call. On a fresh start it loads the
 * row's name and substitution, then attaches change watchers. Save validates and writes through
 * the content resolver, while cancel, up and back go through the discard check. Delete opens a
 * confirmation whose listener removes the row. The changed flag records edits since loading and
 * decides whether leaving needs confirmation.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.textsubstitutions;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.provider.textsubstitutions.TextSubstitutionsContract;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

/**
 * Activity that handles the modifications of different substitutions on the commons context
 *
 */
public class TextSubstitutionEditActivity extends ActionBarActivity {

	/**
	 * Both fields are bound by the subclass when the content view is set and are null before that.
	 */
	protected EditText textField;
	protected EditText substitutionField;

	protected Uri textUri = null;
	/**
	 * Set by TextChangeWatcher and reset to false only on a fresh start.
	 */
	protected boolean changed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);

		if (textUri != null) {
			setTitle(R.string.title_customize_substitution_edit);
		} else {
			setTitle(R.string.title_customize_substitution_create);
		}

		setContentView(R.layout.commons_customize_text_details);

		// On recreation the row is not queried again, so the restored field text and changed flag
		// are kept.
		if (savedInstanceState == null) {
			changed = false;

			if (textUri != null) {
				// Load original entity
				final String id = textUri.getLastPathSegment();
				final ContentResolver cResolver = getContentResolver();
				final Uri uri = TextSubstitutionsContract.getContentUri(this);

				Cursor cursor = cResolver.query(Uri.withAppendedPath(uri, id),
						new String[] { "name", "substitution" }, null, null, null);

				try {
					// If the row no longer exists, the fields stay empty.
					if (cursor.moveToNext()) {
						textField.setText(cursor.getString(0));
						substitutionField.setText(cursor.getString(1));
					}
				} finally {
					cursor.close();
				}
			}
		}

		// Watchers are attached after loading, so the initial setText calls do not mark the screen
		// as changed.
		textField.addTextChangedListener(new TextChangeWatcher(this));
		substitutionField.addTextChangedListener(new TextChangeWatcher(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.commons_customize_item_edit_menu, menu);
		// Delete applies only to an existing row, so it is hidden when creating.
		menu.findItem(R.id.optMenuDelete).setVisible(textUri != null);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		int itemId = item.getItemId();
		if (itemId == R.id.optMenuSave) {
			// On invalid input validateInput has already toasted and focused the field; the item
			// still counts as handled and the screen stays open.
			if (validateInput()) {
				final ContentResolver cResolver = getContentResolver();
				final ContentValues cValues = new ContentValues();

				cValues.put("name", textField.getText().toString());
				cValues.put("substitution", substitutionField.getText().toString());

				// An existing row is updated in place through its own URI; otherwise a new row is
				// inserted under the collection URI.
				if (textUri != null) {
					cResolver.update(textUri, cValues, null, null);
				} else {
					final Uri uri = TextSubstitutionsContract.getContentUri(this);
					cResolver.insert(uri, cValues);
				}

				Toast.makeText(this, R.string.message_customize_substitution_saved, Toast.LENGTH_LONG).show();
				finish();
			}
			handled = true;
		} else if (itemId == R.id.optMenuCancel || itemId == android.R.id.home) {
			confirmDiscardOrFinish();
			handled = true;
		} else if (itemId == R.id.optMenuDelete) {
			AndroidUtils.createConfirmDialog((Context) this, getString(R.string.title_warning), getString(R.string.message_customize_remove_current_substitution),
					(DialogInterface.OnClickListener) new DeleteSubstitutionListener(this), (DialogInterface.OnClickListener) null);
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * Checks in order that the name is not blank, that the substitution is not blank, and that no
	 * other row has the same trimmed, lower-cased name. It stops at the first failure, toasting
	 * and focusing the offending field.
	 */
	private boolean validateInput() {
		boolean valid = false;
		final String textValue = textField.getText().toString();
		final String replaceValue = substitutionField.getText().toString();

		if (VoiceTextUtils.isBlank(textValue)) {
			Toast.makeText(this, R.string.error_customize_substitution_text_required, Toast.LENGTH_LONG).show();
			textField.requestFocus();
		} else if (VoiceTextUtils.isBlank(replaceValue)) {
			Toast.makeText(this, R.string.error_customize_substitution_replace_required, Toast.LENGTH_LONG).show();
			substitutionField.requestFocus();
		} else {
			final ContentResolver cResolver = getContentResolver();

			String filter;
			String[] filterArgs;
			if (textUri != null) {
				// Editing excludes the row itself by _id, so saving an unchanged name passes,
				// while " Hello" still clashes with another row named "hello".
				filter = "LOWER(TRIM(name)) = LOWER(TRIM(?)) and _id != ?";
				filterArgs = new String[] { textValue, String.valueOf(textUri.getLastPathSegment()) };
			} else {
				filter = "LOWER(TRIM(name)) = LOWER(TRIM(?))";
				filterArgs = new String[] { textValue };
			}

			Cursor cursor = cResolver.query(TextSubstitutionsContract.getContentUri(this), new String[] { "_id" }, filter,
					filterArgs, null);
			if (cursor != null) {
				try {
					if (cursor.getCount() > 0) {
						Toast.makeText(this, R.string.error_customize_substitution_duplicated, Toast.LENGTH_LONG).show();
						textField.requestFocus();
					} else {
						valid = true;
					}
				} finally {
					cursor.close();
				}
			} else {
				// A null cursor means the duplicate check could not run, and the input is
				// accepted.
				valid = true;
			}
		}

		return valid;
	}

	@Override
	public void onBackPressed() {
		confirmDiscardOrFinish();
	}

	/**
	 * Asks before leaving only when edits were made; otherwise the screen closes at once.
	 */
	private void confirmDiscardOrFinish() {
		if (changed) {
			AndroidUtils.createConfirmDialog((Context) this, getString(R.string.title_warning), getString(R.string.message_customize_discard_changes),
					(DialogInterface.OnClickListener) new DiscardChangesListener(this), (DialogInterface.OnClickListener) null);
		} else {
			finish();
		}
	}
}
