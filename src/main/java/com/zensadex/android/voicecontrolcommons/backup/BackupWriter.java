/*
 * Exports the user's customizations to an XML file: custom phrases on actions, custom commands
 * with their phrases, replies and variables, contact aliases, application aliases and text
 * substitutions. writeBackup opens the file, writes a KLetsCustomizations root element with
 * version 1 and calls the five section writers in a fixed order. Each section writer opens its
 * section element only when the first item is written and closes it only if something was written,
 * so empty sections are left out. When uris is set, each writer handles only the uris whose
 * authority matches its own provider, and it writes at most the first row of each. Otherwise every
 * row is written. Two static helpers supply a share intent and a fixed backup location.
 */
package com.zensadex.android.voicecontrolcommons.backup;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.util.Xml;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.provider.appaliases.AppAliasUris;
import com.zensadex.android.voicecontrolcommons.provider.contactaliases.AliasesContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.CommandsContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.PhrasesContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.RepliesContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.VariablesContract;
import com.zensadex.android.voicecontrolcommons.provider.share.CustomizationsProvider;
import com.zensadex.android.voicecontrolcommons.provider.textsubstitutions.TextSubstitutionsContract;
import com.zensadex.android.voicecontrolcommons.util.ActionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

public final class BackupWriter {

	private final Context context;
	private final ContentResolver resolver;

	/**
	 * A null value means a full backup. A non-null value filters every section. With an empty
	 * array, nothing is selected, so the file holds only the root element.
	 */
	private Uri[] uris = null;

	/**
	 * Builds an ACTION_SEND intent whose stream extra is the CustomizationsProvider content URI.
	 * The read-permission flag lets the receiving app open that URI without holding its own
	 * permission.
	 */
	public static Intent createShareIntent(Context context) {
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("application/kxml");
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		shareIntent.putExtra(Intent.EXTRA_STREAM, CustomizationsProvider.getContentUri(context));
		return shareIntent;
	}

	/**
	 * The folder is not created here. writeBackup creates missing parent folders before it opens
	 * the file.
	 */
	public static File getBackupFile() {
		File folder = Environment.getExternalStoragePublicDirectory("KLets_Shares");
		return new File(folder, "KLets_Customizations.kxml");
	}

	public BackupWriter(Context context) {
		this.context = context;
		this.resolver = context.getContentResolver();
	}

	/**
	 * Each uri selects one item. Its authority decides which section handles it, and uris with no
	 * matching authority are ignored.
	 */
	public BackupWriter(Context context, Uri[] uris) {
		this(context);
		this.uris = uris;
	}

	/**
	 * The file is opened with append set to false, so an existing backup is overwritten. If any
	 * writer throws part-way, the exception propagates and the file is left holding whatever was
	 * written so far.
	 */
	public final void writeBackup(File backupFile) throws IOException {

		// prepare the file
		final XmlSerializer serializer = Xml.newSerializer();
		FileOutputStream fos = null;
		try {
			// The result of mkdirs is ignored. If the folder still cannot be created, the
			// FileOutputStream constructor fails with an IOException instead.
			backupFile.getParentFile().mkdirs();
			fos = new FileOutputStream(backupFile, false);

			// prepare the XML file
			serializer.setOutput(fos, "UTF-8");
			// startDocument writes the declaration with UTF-8 encoding and standalone set to true.
			// Indentation is enabled before the first tag so that the whole tree is indented.
			serializer.startDocument(null, true);
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

			// write the configuration details
			serializer.startTag(null, "KLetsCustomizations");
			serializer.attribute(null, "version", "1");

			// write the data
			writeCustomPhrases(serializer);
			// Every section writer closes its own section element before it returns, so the
			// sections come out as siblings directly under the root.
			writeCustomCommands(serializer);
			writeContactAliases(serializer);
			writeApplicationAliases(serializer);
			writeTextSubstitutions(serializer);

			// finish serailization
			serializer.endTag(null, "KLetsCustomizations");
			serializer.endDocument();
			// The serializer is flushed before the stream, so buffered XML reaches the stream
			// before it is flushed and closed.
			serializer.flush();
			fos.flush();
		} finally {
			// close the streams
			if (fos != null) {
				try {
					// A failure to close is swallowed, so only exceptions from writing reach the
					// caller.
					fos.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Writes all custom phrases to the serializer. Each action with custom
	 * phrases will be written as Action element with the custom added,
	 * modified, and removed phrases as sub-elements. If uris are set, only the
	 * actions selected by them (and their sub-actions) are written.
	 * 
	 * @param serializer
	 * @throws IOException
	 */
	private void writeCustomPhrases(XmlSerializer serializer) throws IOException {
		// This flag is captured once and applies to every uri processed below.
		final boolean filtered = (uris != null);
		boolean hasCustomPhrases = false;

		// load all actions
		final List<Action> actionsList = ActionUtils.loadActions(context, false);
		// The array form is what findActionById searches. The full list is walked directly in the
		// unfiltered branch.
		final Action[] topActions = actionsList.toArray(new Action[actionsList.size()]);
		// the ids of the actions that have already been written
		final Set<String> startedSet = new HashSet<String>();

		if (filtered) {
			// filter the uris using 'action.uri'
			for (Uri uri : uris) {
				// Only uris with the literal authority "action.uri" select actions, and the last
				// path segment is used as the action id.
				if (uri.getAuthority().equals("action.uri")) {
					Action action = ActionUtils.findActionById(uri.getLastPathSegment(), topActions);
					// forced is true here, so the selected action is written even when it has no
					// customizations, and so is every sub-action beneath it.
					hasCustomPhrases |= writeAction(serializer, hasCustomPhrases, true, action, startedSet);
				}
			}
		} else {
			// walk all actions
			for (Action action : actionsList) {
				// forced is false here, so only actions for which hasCustomizedCommands reports
				// customizations are written, at any depth.
				hasCustomPhrases |= writeAction(serializer, hasCustomPhrases, false, action, startedSet);
			}
		}

		// The CustomPhrases element is opened lazily inside writeAction, so it is closed only when
		// some action was actually written.
		if (hasCustomPhrases) {
			serializer.endTag(null, "CustomPhrases");
		}
	}

	// writes an action and its sub-actions; returns whether the CustomPhrases element has been started
	private boolean writeAction(final XmlSerializer serializer, boolean hasCustomPhrases, final boolean forced,
			final Action action, final Collection<String> startedSet) throws IOException {
		final String actionId = action.id;
		// An action that has already been written is skipped, but its sub-actions are still
		// visited below, because the recursion sits outside this check.
		if (forced || ActionUtils.hasCustomizedCommands(context, actionId, action.aliases)) {
			if (!startedSet.contains(actionId)) {
				final Collection<String> addedPhrases = ActionUtils.getAddedCommands(context, actionId, action.aliases);
				final Map<String, String> modifiedPhrases = ActionUtils.getModifiedCommands(context, actionId, action.aliases);
				final Collection<String> removedPhrases = ActionUtils.getRemovedCommands(context, actionId, action.aliases);

				// The flag passed in tells whether an earlier call already opened CustomPhrases.
				// This keeps the element opened exactly once across all calls.
				if (!hasCustomPhrases) {
					serializer.startTag(null, "CustomPhrases");
				}
				serializer.startTag(null, "Action");
				serializer.attribute(null, "actionId", actionId);

				// The three lists are written in the order added, removed, modified. Each list's
				// wrapper element is opened at its first entry, so an empty list produces no
				// wrapper.
				boolean wroteAddedPhrases = false;
				for (String addedPhrase : addedPhrases) {
					if (!wroteAddedPhrases) {
						serializer.startTag(null, "AddedPhrases");
						wroteAddedPhrases = true;
					}
					serializer.startTag(null, "Phrase");
					serializer.text(addedPhrase);
					serializer.endTag(null, "Phrase");
				}
				if (wroteAddedPhrases) {
					serializer.endTag(null, "AddedPhrases");
				}
				boolean wroteRemovedPhrases = false;
				for (String removedPhrase : removedPhrases) {
					if (!wroteRemovedPhrases) {
						serializer.startTag(null, "RemovedPhrases");
						wroteRemovedPhrases = true;
					}
					serializer.startTag(null, "Phrase");
					serializer.text(removedPhrase);
					serializer.endTag(null, "Phrase");
				}
				if (wroteRemovedPhrases) {
					serializer.endTag(null, "RemovedPhrases");
				}
				boolean wroteModifiedPhrases = false;
				// Each map entry becomes a Phrase holding the key as From and the value as To.
				for (Map.Entry<String, String> modifiedPhrase : modifiedPhrases.entrySet()) {
					if (!wroteModifiedPhrases) {
						serializer.startTag(null, "ModifiedPhrases");
						wroteModifiedPhrases = true;
					}
					serializer.startTag(null, "Phrase");
					serializer.startTag(null, "From");
					serializer.text(modifiedPhrase.getKey());
					serializer.endTag(null, "From");
					serializer.startTag(null, "To");
					serializer.text(modifiedPhrase.getValue());
					serializer.endTag(null, "To");
					serializer.endTag(null, "Phrase");
				}
				if (wroteModifiedPhrases) {
					serializer.endTag(null, "ModifiedPhrases");
				}

				serializer.endTag(null, "Action");
				// The id is recorded only after the action element has been closed, so a repeat
				// visit skips the whole block.
				startedSet.add(actionId);
				hasCustomPhrases = true;
			}
		}
		if (action.subActions != null) {
			for (Action subAction : action.subActions) {
				// The updated flag is passed down so that a sub-action does not reopen
				// CustomPhrases, and OR-ing the result keeps it true once it has been set.
				hasCustomPhrases |= writeAction(serializer, hasCustomPhrases, forced, subAction, startedSet);
			}
		}

		return hasCustomPhrases;
	}

	private void writeCustomCommands(XmlSerializer serializer) throws IOException {

		// write the custom commands
		boolean wroteOne = false;
		// In the filtered path, each matching uri is queried as it is and only its first row is
		// used. A null cursor or an empty result is skipped without changing wroteOne.
		if (uris != null) {
			// create a backup filtered by uris
			for (Uri uri : uris) {
				// check for custom commands provider
				if (uri.getAuthority().equals(context.getString(R.string.custom_commands_provider_authorities))) {
					Cursor cursor = null;
					try {
						cursor = resolver.query(uri, null, null, null, null);
						if (cursor != null && cursor.moveToNext()) {
							writeCustomCommand(serializer, cursor, wroteOne);
							// wroteOne becomes true only after the first row has been written.
							// This makes writeCustomCommand open the CustomCommands element
							// exactly once.
							wroteOne = true;
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			}
		} else {
			// create a full backup
			Cursor cursor = null;
			try {
				cursor = resolver.query(CommandsContract.getCommandsUri(context), null, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						// In the full path, every row of the commands table is written into the
						// same CustomCommands element.
						writeCustomCommand(serializer, cursor, wroteOne);
						wroteOne = true;
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		if (wroteOne) {
			serializer.endTag(null, "CustomCommands");
		}
	}

	/**
	 * The caller passes false only for its first row. The section element is opened here, but the
	 * caller is the one that closes it.
	 */
	private void writeCustomCommand(XmlSerializer serializer, Cursor cursor, boolean wroteOne) throws IOException {

		if (!wroteOne) {
			serializer.startTag(null, "CustomCommands");
		}
		// The row's _ID is the key used to look up the command's phrases, replies and variables in
		// their own tables through the command_id selection.
		final int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
		final int type = cursor.getInt(cursor.getColumnIndex("type"));
		final String name = cursor.getString(cursor.getColumnIndex("name"));
		final String taskName = cursor.getString(cursor.getColumnIndex("task_name"));

		// type 0 is a simple command, type 1 a task command
		final String elementName;
		// Any type other than 0 gets a TaskCommand element. Only type 1 adds taskName and
		// variables, though, so a type 2 row would produce a TaskCommand holding only its phrases.
		if (type == 0) {
			elementName = "SimpleCommand";
		} else {
			elementName = "TaskCommand";
		}
		serializer.startTag(null, elementName);
		serializer.attribute(null, "name", name);
		if (type == 1) {
			serializer.attribute(null, "taskName", taskName);
		}

		// write the phrases for the command
		serializer.startTag(null, "Phrases");
		final Cursor phrasesCursor = resolver.query(PhrasesContract.getPhrasesUri(context), new String[] { "phrase" },
				"command_id = ?", new String[] { Long.toString(id) }, null);
		try {
			while (phrasesCursor.moveToNext()) {
				serializer.startTag(null, "Phrase");
				serializer.text(phrasesCursor.getString(0));
				serializer.endTag(null, "Phrase");
			}
		} finally {
			phrasesCursor.close();
		}
		serializer.endTag(null, "Phrases");

		if (type == 0) {
			// get the replies
			serializer.startTag(null, "Replies");
			final Cursor repliesCursor = resolver.query(RepliesContract.getRepliesUri(context), new String[] { "reply" },
					"command_id = ?", new String[] { Long.toString(id) }, null);
			try {
				while (repliesCursor.moveToNext()) {
					serializer.startTag(null, "Reply");
					serializer.text(repliesCursor.getString(0));
					serializer.endTag(null, "Reply");
				}
			} finally {
				repliesCursor.close();
			}
			serializer.endTag(null, "Replies");
		}
		if (type == 1) {
			// get the variables
			final Cursor variablesCursor = resolver.query(VariablesContract.getVariablesUri(context), new String[] { "name", "type",
					"disambiguate", "mandatory", "query" },
					"command_id = ?", new String[] { Long.toString(id) }, null);
			try {
				boolean wroteVariables = false;
				while (variablesCursor.moveToNext()) {
					if (!wroteVariables) {
						serializer.startTag(null, "Variables");
						wroteVariables = true;
					}
					serializer.startTag(null, "Variable");
					serializer.attribute(null, "name", variablesCursor.getString(0));
					serializer.attribute(null, "type", variablesCursor.getString(1));
					// The disambiguate column is exported under the name handleMultipleValue. Any
					// integer above zero becomes "true", so 0 gives "false" and 1 or 2 give
					// "true".
					serializer.attribute(null, "handleMultipleValue", Boolean.toString(variablesCursor.getInt(2) > 0));
					serializer.attribute(null, "mandatory", Boolean.toString(variablesCursor.getInt(3) > 0));
					// When the query column is null, the queryText attribute is left out entirely
					// rather than written empty.
					if (variablesCursor.getString(4) != null) {
						serializer.attribute(null, "queryText", variablesCursor.getString(4));
					}
					serializer.endTag(null, "Variable");
				}
				if (wroteVariables) {
					serializer.endTag(null, "Variables");
				}
			} finally {
				variablesCursor.close();
			}
		}
		serializer.endTag(null, elementName);
	}

	private void writeContactAliases(XmlSerializer serializer) throws IOException {

		// write the contact aliases
		boolean wroteFirst = false;
		// This follows the same pattern as the custom commands section. A uri is handled only if
		// its authority equals the contact aliases provider's authority string, and at most its
		// first row is written.
		if (uris != null) {
			// create a backup filtered by uris
			for (Uri uri : uris) {
				// check for contact aliases provider
				if (uri.getAuthority().equals(context.getString(R.string.contact_aliases_provider_authorities))) {
					Cursor cursor = null;
					try {
						cursor = resolver.query(uri, null, null, null, null);
						if (cursor != null && cursor.moveToNext()) {
							writeContactAlias(serializer, cursor, wroteFirst);
							wroteFirst = true;
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			}
		} else {
			// create a full backup
			Cursor cursor = null;
			try {
				cursor = resolver.query(AliasesContract.getAliasesUri(context), null, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						writeContactAlias(serializer, cursor, wroteFirst);
						wroteFirst = true;
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		// Like every other section, this one is closed only if at least one alias was written.
		if (wroteFirst) {
			serializer.endTag(null, "ContactAliases");
		}
	}

	/**
	 * The element opens only on the first row. Each alias becomes an empty ContactAlias element
	 * whose attributes come from the name and contact_lookup_key columns.
	 */
	private static void writeContactAlias(XmlSerializer serializer, Cursor cursor, boolean wroteFirst) throws IOException {
		if (!wroteFirst) {
			serializer.startTag(null, "ContactAliases");
		}

		final String name = cursor.getString(cursor.getColumnIndex("name"));
		final String lookupKey = cursor.getString(cursor.getColumnIndex("contact_lookup_key"));

		serializer.startTag(null, "ContactAlias");
		serializer.attribute(null, "name", name);
		serializer.attribute(null, "lookupKey", lookupKey);
		serializer.endTag(null, "ContactAlias");
	}

	private void writeApplicationAliases(XmlSerializer serializer) throws IOException {

		// write the application aliases
		boolean wroteFirst = false;
		// A uri is handled only if its authority equals the application aliases provider's
		// authority string. The full backup instead reads every row from
		// AppAliasUris.getContentUri.
		if (uris != null) {
			// create a backup filtered by uris
			for (Uri uri : uris) {
				// check for application aliases provider
				if (uri.getAuthority().equals(context.getString(R.string.app_aliases_provider_authorities))) {
					Cursor cursor = null;
					try {
						cursor = resolver.query(uri, null, null, null, null);
						if (cursor != null && cursor.moveToNext()) {
							writeApplicationAlias(serializer, cursor, wroteFirst);
							wroteFirst = true;
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			}
		} else {
			// create a full backup
			Cursor cursor = null;
			try {
				cursor = resolver.query(AppAliasUris.getContentUri(context), null, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						writeApplicationAlias(serializer, cursor, wroteFirst);
						wroteFirst = true;
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		if (wroteFirst) {
			serializer.endTag(null, "ApplicationAliases");
		}
	}

	/**
	 * Each row becomes an ApplicationAlias element whose attributes come from the name and
	 * launch_uri columns. The section opens on the first row and is closed by the caller.
	 */
	private static void writeApplicationAlias(XmlSerializer serializer, Cursor cursor, boolean wroteFirst) throws IOException {
		if (!wroteFirst) {
			serializer.startTag(null, "ApplicationAliases");
		}

		final String name = cursor.getString(cursor.getColumnIndex("name"));
		final String launchUri = cursor.getString(cursor.getColumnIndex("launch_uri"));

		serializer.startTag(null, "ApplicationAlias");
		serializer.attribute(null, "name", name);
		serializer.attribute(null, "launchUri", launchUri);
		serializer.endTag(null, "ApplicationAlias");
	}

	private void writeTextSubstitutions(XmlSerializer serializer) throws IOException {
		// write the text substitutions
		boolean wroteFirst = false;
		// Text substitutions are written last. They follow the same filtering rule, keyed on the
		// text substitutions provider's authority string.
		if (uris != null) {
			// create a backup filtered by uris
			for (Uri uri : uris) {
				// check for text substitutions provider
				if (uri.getAuthority().equals(context.getString(R.string.text_substitutions_provider_authorities))) {
					Cursor cursor = null;
					try {
						cursor = resolver.query(uri, null, null, null, null);
						if (cursor != null && cursor.moveToNext()) {
							writeTextSubstitution(serializer, cursor, wroteFirst);
							wroteFirst = true;
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			}
		} else {
			// create a full backup
			Cursor cursor = null;
			try {
				cursor = resolver.query(TextSubstitutionsContract.getContentUri(context), null, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						writeTextSubstitution(serializer, cursor, wroteFirst);
						wroteFirst = true;
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		// If no substitution was written, the section is left out entirely.
		if (wroteFirst) {
			serializer.endTag(null, "TextSubstitutions");
		}
	}

	/**
	 * Each row becomes a TextSubstitution element whose name and substitution attributes are
	 * copied straight from the columns of the same names.
	 */
	private static void writeTextSubstitution(XmlSerializer serializer, Cursor cursor, boolean wroteFirst) throws IOException {
		if (!wroteFirst) {
			serializer.startTag(null, "TextSubstitutions");
		}

		final String name = cursor.getString(cursor.getColumnIndex("name"));
		final String substitution = cursor.getString(cursor.getColumnIndex("substitution"));

		serializer.startTag(null, "TextSubstitution");
		serializer.attribute(null, "name", name);
		serializer.attribute(null, "substitution", substitution);
		serializer.endTag(null, "TextSubstitution");
	}
}
