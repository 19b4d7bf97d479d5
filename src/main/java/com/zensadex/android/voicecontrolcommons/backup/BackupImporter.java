/*
 * Restores customizations from an XML export into the app's shared preferences and content
 * providers. importFile opens a file and passes the stream to importStream, which walks the XML
 * with a single XmlPullParser. After the root tag has been seen, importStream hands that parser to
 * a section importer for each known section tag. Each section importer advances the parser itself
 * until its own section's end tag, then returns so the main loop continues from there. Imported
 * commands, aliases and substitutions replace existing rows whose names match after trimming and
 * lowercasing: the old row is deleted and the imported one inserted.
 */
package com.zensadex.android.voicecontrolcommons.backup;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Xml;

import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.provider.appaliases.AppAliasUris;
import com.zensadex.android.voicecontrolcommons.provider.contactaliases.AliasesContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.CommandsContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.PhrasesContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.RepliesContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.VariablesContract;
import com.zensadex.android.voicecontrolcommons.provider.textsubstitutions.TextSubstitutionsContract;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class BackupImporter {

	/**
	 * The context in which the KLets customizations will be restored.
	 */
	private final Context context;

	/**
	 * Taken from the context once in the constructor and used for every provider query, insert and
	 * delete below.
	 */
	private final ContentResolver contentResolver;


	public BackupImporter(Context context) {
		this.context = context;
		this.contentResolver = context.getContentResolver();
	}


	/**
	 * Import a file that contains KLets customization data
	 * 
	 * @param file
	 *            The file to import data from
	 * @throws IOException
	 *             if importing the file encounters an IO error
	 * @throws XmlPullParserException
	 *             if the file is not well-formed XML
	 */
	public final void importFile(File file) throws IOException, XmlPullParserException {
		// Starts as null so the finally block closes only a stream that was actually opened; an
		// IOException from close is ignored, so any exception from importStream still reaches the
		// caller.
		InputStream stream = null;
		try {
			stream = new FileInputStream(file);
			importStream(stream);
		}
		finally {
			if (stream != null) {
				try {
					stream.close();
				}
				catch (IOException e) {
					// Nothing to do
				}
			}
		}
	}


	/**
	 * Import a stream that contains KLets customization data
	 * 
	 * @param stream
	 *            The stream to import data from
	 * @throws IOException
	 *             if an IO error occurs reading the stream
	 * @throws XmlPullParserException
	 *             if the stream is not well-formed XML
	 * @throws IllegalArgumentException
	 *             if the data isn't a KLets export
	 */
	public final void importStream(InputStream stream) throws IOException, XmlPullParserException {
		XmlPullParser pp = Xml.newPullParser();
		pp.setInput(stream, "UTF-8");

		// Set by the root tag; a start tag seen before it throws. For example, a document whose
		// first element is <Foo> fails at once, while unknown tags after the root are skipped.
		boolean isKLetsFile = false;

		while (pp.getEventType() != XmlPullParser.END_DOCUMENT) {
			switch (pp.getEventType()) {
			case XmlPullParser.START_TAG:

				String tagName = pp.getName();
				if ("KLetsCustomizations".equals(tagName)) {
					isKLetsFile = true;
				}
				else if (!isKLetsFile){
					throw new IllegalArgumentException("The file isn't a valid KLets export");
				}
				else if ("CustomPhrases".equals(tagName)) {
					// Each section importer leaves the parser on its section's end tag, so the
					// pp.next() below moves past that tag.
					importCustomPhrases(pp);
				}
				else if ("CustomCommands".equals(tagName)) {
					importCustomCommands(pp);
				}
				else if ("ContactAliases".equals(tagName)) {
					importContactAliases(pp);
				}
				else if ("ApplicationAliases".equals(tagName)) {
					importApplicationAliases(pp);
				}
				else if ("TextSubstitutions".equals(tagName)) {
					importTextSubstitutions(pp);
				}
				break;
			}
			pp.next();
		}
	}


	/**
	 * Collects added, removed and modified phrases for each Action element and writes them to the
	 * "action_preferences" preferences under keys built from the actionId. Entries for the same
	 * phrase resolve in document order, with the later one winning. For example, "call home"
	 * listed under RemovedPhrases and then under AddedPhrases ends up only in the added list.
	 */
	private void importCustomPhrases(XmlPullParser pp) throws IOException, XmlPullParserException {
		String actionId = null;
		String phrase = null;
		String fromPhrase = null;
		String toPhrase = null;
		String type = null;

		Collection<String> addedPhrases = null;
		Collection<String> removedPhrases = null;

		Map<String, String> modifiedPhrases = null;

		while (pp.getEventType() != XmlPullParser.END_DOCUMENT) {
			switch (pp.getEventType()) {
			case XmlPullParser.START_TAG: {
				String tagName = pp.getName();
				if ("Action".equals(tagName)) {
					actionId = pp.getAttributeValue(null, "actionId");

					addedPhrases = new LinkedList<String>();
					removedPhrases = new LinkedList<String>();

					modifiedPhrases = new LinkedHashMap<String, String>();
				}
				else if ("AddedPhrases".equals(tagName) ||
						"RemovedPhrases".equals(tagName) ||
						"ModifiedPhrases".equals(tagName)) {

					type = tagName;
				}
				// Reset at every start tag, so phrase holds only text that follows the most recent
				// start tag; an empty <Phrase/> therefore yields null rather than earlier text.
				phrase = null;
				break;
			}
			case XmlPullParser.TEXT:
				phrase = pp.getText();
				break;
			case XmlPullParser.END_TAG: {
				String tagName = pp.getName();
				// From and To values are only kept inside ModifiedPhrases; the pair is recorded
				// when the enclosing Phrase element closes, so both must close before it.
				if ("From".equals(tagName)) {
					if ("ModifiedPhrases".equals(type)) {
						fromPhrase = phrase;
					}
				}
				else if ("To".equals(tagName)) {
					if ("ModifiedPhrases".equals(type)) {
						toPhrase = phrase;
					}
				}
				else if ("Phrase".equals(tagName)) {
					if ("ModifiedPhrases".equals(type)) {
						// Keyed by the original phrase, so a later modification of the same phrase
						// replaces the earlier target; the original is also dropped from the added
						// and removed lists.
						modifiedPhrases.put(fromPhrase, toPhrase);
						if (removedPhrases.contains(fromPhrase)) {
							removedPhrases.remove(fromPhrase);
						}

						if (addedPhrases.contains(fromPhrase)) {
							addedPhrases.remove(fromPhrase);
						}
					}
					else if ("AddedPhrases".equals(type)){

						// Duplicate additions are skipped; an addition also cancels any earlier
						// removal or modification of that phrase.
						if (!addedPhrases.contains(phrase)) {
							addedPhrases.add(phrase);
						}
						if (removedPhrases.contains(phrase)) {
							removedPhrases.remove(phrase);
						}
						if (modifiedPhrases.containsKey(phrase)) {
							modifiedPhrases.remove(phrase);
						}
					}
					else if ("RemovedPhrases".equals(type) && !removedPhrases.contains(phrase)){
						// Only reached for a phrase not already removed, because of the condition
						// above; a duplicate removal leaves all three collections untouched.
						removedPhrases.add(phrase);
						if (addedPhrases.contains(phrase)) {
							addedPhrases.remove(phrase);
						}
						if (modifiedPhrases.containsKey(phrase)) {
							modifiedPhrases.remove(phrase);
						}
					}
				}
				else if ("Action".equals(tagName)) {
					// Now, the data for a single action has been collected,
					// apply it
					SharedPreferences preferences = context.getSharedPreferences("action_preferences", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();

					// Each list is joined with newlines; modified pairs are first turned into
					// key-value strings by VoiceTextUtils.toKeyValueStrings. The action's three
					// keys are overwritten, not merged with what was stored before.
					editor.putString(actionId + ".added_commands", VoiceTextUtils.join(addedPhrases.toArray(new String[addedPhrases.size()]), "\n"));
					editor.putString(actionId + ".modified_commands", VoiceTextUtils.join(VoiceTextUtils.toKeyValueStrings(modifiedPhrases), "\n"));
					editor.putString(actionId + ".removed_commands", VoiceTextUtils.join(removedPhrases.toArray(new String[removedPhrases.size()]), "\n"));

					AndroidUtils.applyEditor(editor);

					// Reset the collected data for the next action
					addedPhrases = null;
					removedPhrases = null;
					modifiedPhrases = null;
				}
				else if ("CustomPhrases".equals(tagName)){
					// Returns on the section's end tag, leaving the parser there for the caller's
					// next().
					return;
				}
				break;
			}
			default:
				break;
			}
			pp.next();
		}
	}


	/**
	 * Builds one command per SimpleCommand or TaskCommand element. It collects the command's
	 * phrases, replies and variables while the element is open and writes them when it closes. The
	 * command row gets type 0 for SimpleCommand or 1 for TaskCommand. Its child rows point to it
	 * through command_id.
	 */
	private void importCustomCommands(XmlPullParser pp) throws IOException, XmlPullParserException {
		String name = null;
		String taskClass = null;
		String phrase = null;
		String reply = null;

		List<String> phrases = null;
		List<String> replies = null;
		List<Bundle> variables = null;
		while (pp.getEventType() != XmlPullParser.END_DOCUMENT) {
			switch (pp.getEventType()) {
			case XmlPullParser.START_TAG:
				String tagName = pp.getName();
				if ("SimpleCommand".equals(tagName)) {
					name = pp.getAttributeValue(null, "name");
				}
				else if ("TaskCommand".equals(tagName)) {
					name = pp.getAttributeValue(null, "name");
					taskClass = pp.getAttributeValue(null, "taskName");
					// The list is created when the TaskCommand starts and again at its Variables
					// tag; each Variable is appended to whichever list was created last.
					variables = new LinkedList<Bundle>();
				}
				else if ("Phrases".equals(tagName)) {
					phrases = new LinkedList<String>();
				}
				else if ("Replies".equals(tagName)) {
					replies = new LinkedList<String>();
				}
				else if ("Variables".equals(tagName)) {
					variables = new LinkedList<Bundle>();
				}
				else if ("Variable".equals(tagName)) {
					// Read at the start tag, the only event that carries the attributes.
					Bundle data = new Bundle();
					// Attributes are only available at the start tag, so each variable is copied
					// into a Bundle here and written once the command's new id exists.
					data.putString("name", pp.getAttributeValue(null, "name"));
					data.putString("type", pp.getAttributeValue(null, "type"));

					// Boolean.parseBoolean gives true only for "true" in any case; a missing
					// attribute or a value such as "yes" gives false.
					boolean disambiguate = Boolean.parseBoolean(pp.getAttributeValue(null, "handleMultipleValue"));
					data.putBoolean("handleMultipleValue", disambiguate);

					boolean mandatory = Boolean.parseBoolean(pp.getAttributeValue(null, "mandatory"));
					data.putBoolean("mandatory", mandatory);

					String queryText = pp.getAttributeValue(null, "queryText");
					if (queryText != null) {
						data.putString("queryText", queryText);
					}

					variables.add(data);
				}
				phrase = null;
				reply = null;
				break;
			case XmlPullParser.TEXT:
				// Both fields hold the same text; the end tag that follows decides whether it is
				// stored as a phrase or as a reply.
				phrase = pp.getText();
				reply = pp.getText();
				break;
			case XmlPullParser.END_TAG:
				tagName = pp.getName();
				if ("Phrase".equals(tagName)) {
					phrases.add(phrase);
				}
				else if ("Reply".equals(tagName)) {
					replies.add(reply);
				}
				else if ("SimpleCommand".equals(tagName)) {

					// Removing a same-named command first means importing the same export twice
					// replaces the command instead of creating a second one.
					deleteCommandByName(name);

					ContentValues values = new ContentValues();
					values.put("name", name);
					values.put("type", Integer.valueOf(0));

					Uri uri = contentResolver.insert(CommandsContract.getCommandsUri(context), values);
					// The new command's id is the last path segment of the URI returned by insert;
					// every phrase, reply and variable row stores it as command_id.
					String id = uri.getLastPathSegment();

					for (String p : phrases) {
						values = new ContentValues();
						values.put("command_id", id);
						values.put("phrase", p);
						contentResolver.insert(PhrasesContract.getPhrasesUri(context), values);
					}

					for (String r : replies) {
						values = new ContentValues();
						values.put("command_id", id);
						values.put("reply", r);
						contentResolver.insert(RepliesContract.getRepliesUri(context), values);
					}

					phrases = null;
					replies = null;
					name = null;
				}
				else if ("TaskCommand".equals(tagName)) {

					deleteCommandByName(name);

					ContentValues values = new ContentValues();
					values.put("name", name);
					values.put("task_name", taskClass);
					values.put("type", Integer.valueOf(1));

					Uri uri = contentResolver.insert(CommandsContract.getCommandsUri(context), values);
					String id = uri.getLastPathSegment();

					for (String p : phrases) {
						values = new ContentValues();
						values.put("command_id", id);
						values.put("phrase", p);
						contentResolver.insert(PhrasesContract.getPhrasesUri(context), values);
					}

					for (Bundle b : variables) {
						values = new ContentValues();
						values.put("command_id", id);
						values.put("name", b.getString("name"));
						values.put("type", b.getString("type"));

						boolean disambiguate = b.getBoolean("handleMultipleValue");
						// Booleans are stored as 1 or 0, and the handleMultipleValue attribute
						// feeds the disambiguate column.
						values.put("disambiguate", disambiguate ? 1 : 0);

						boolean mandatory = b.getBoolean("mandatory");
						values.put("mandatory", mandatory ? 1 : 0);

						// The query column is set only when the export had a queryText attribute;
						// otherwise no value is written for it.
						if (b.containsKey("queryText")) {
							values.put("query", b.getString("queryText"));
						}

						contentResolver.insert(VariablesContract.getVariablesUri(context), values);
					}

					variables = null;
					name = null;
					phrases = null;
				}
				else if ("CustomCommands".equals(tagName)){
					return;
				}
				break;
			default:
				break;
			}
			pp.next();
		}
	}


	/**
	 * Finds a command whose name matches after trimming and lowercasing, so " Lights " matches
	 * "lights". It deletes that command's replies, phrases and variables by command_id, then the
	 * command row itself. Only the first matching row is handled, and a null cursor means nothing
	 * is deleted.
	 */
	private void deleteCommandByName(String name) {
		Cursor cursor = contentResolver.query(
				CommandsContract.getCommandsUri(context),
				new String[] { "_id" },
				"LOWER(TRIM(name)) = LOWER(TRIM(?))",
				new String[] { name },
				null);
		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					// Delete this command and all the data associated with it
					long id = cursor.getLong(0);
					String idString = Long.toString(id);

					contentResolver.delete(RepliesContract.getRepliesUri(context),
							"command_id = ?",
							new String[] { idString });
					contentResolver.delete(PhrasesContract.getPhrasesUri(context),
							"command_id = ?",
							new String[] { idString });
					contentResolver.delete(VariablesContract.getVariablesUri(context),
							"command_id = ?",
							new String[] { idString });
					// The command row is deleted last, after its child rows, and is addressed by
					// appending its id to the commands URI.
					contentResolver.delete(Uri.withAppendedPath(CommandsContract.getCommandsUri(context), idString), null, null);
				}
			}
			finally {
				cursor.close();
			}
		}
	}


	/**
	 * Each ContactAlias start tag replaces any alias whose trimmed, lowercased name matches, then
	 * inserts the name with the exported contact lookup key. For example, an imported "mom"
	 * replaces a stored " Mom ". Everything is read at the start tag, so the element's content is
	 * never used.
	 */
	private void importContactAliases(XmlPullParser pp) throws IOException, XmlPullParserException {
		while (pp.getEventType() != XmlPullParser.END_DOCUMENT) {
			switch (pp.getEventType()) {
			case XmlPullParser.START_TAG: {
				final String tagName = pp.getName();
				if ("ContactAlias".equals(tagName)) {
					String name = pp.getAttributeValue(null, "name");
					String lookup = pp.getAttributeValue(null, "lookupKey");

					contentResolver.delete(AliasesContract.getAliasesUri(context),
							"LOWER(TRIM(name)) = LOWER(TRIM(?))",
							new String[] { name });

					ContentValues values = new ContentValues();
					values.put("name", name);
					values.put("contact_lookup_key", lookup);
					contentResolver.insert(AliasesContract.getAliasesUri(context), values);
				}
				break;
			}
			case XmlPullParser.END_TAG:
				// Only this section's end tag stops the loop; end tags of the individual alias
				// elements pass through.
				if ("ContactAliases".equals(pp.getName())) {
					// Finished
					return;
				}
				break;
			}
			pp.next();
		}
	}


	/**
	 * Same replace-by-name pattern as contact aliases: each ApplicationAlias deletes aliases
	 * matching its trimmed, lowercased name, then inserts the name with its launch URI string.
	 */
	private void importApplicationAliases(XmlPullParser pp) throws IOException, XmlPullParserException {
		while (pp.getEventType() != XmlPullParser.END_DOCUMENT) {
			switch (pp.getEventType()) {
			case XmlPullParser.START_TAG: {
				final String tagName = pp.getName();
				if ("ApplicationAlias".equals(tagName)) {
					String name = pp.getAttributeValue(null, "name");
					String launchUri = pp.getAttributeValue(null, "launchUri");

					contentResolver.delete(AppAliasUris.getContentUri(context),
							"LOWER(TRIM(name)) = LOWER(TRIM(?))",
							new String[] { name });

					ContentValues values = new ContentValues();
					values.put("name", name);
					values.put("launch_uri", launchUri);
					contentResolver.insert(AppAliasUris.getContentUri(context), values);
				}
				break;
			}
			case XmlPullParser.END_TAG:
				// Returns on the section's end tag so the caller's next() moves past it instead of
				// re-reading it.
				if ("ApplicationAliases".equals(pp.getName())) {
					// Finished
					return;
				}
				break;
			}
			pp.next();
		}
	}


	/**
	 * Same replace-by-name pattern: each TextSubstitution deletes substitutions whose trimmed,
	 * lowercased name matches, then inserts the name with its replacement text taken from the
	 * substitution attribute.
	 */
	private void importTextSubstitutions(XmlPullParser pp) throws IOException, XmlPullParserException {
		while (pp.getEventType() != XmlPullParser.END_DOCUMENT) {
			switch (pp.getEventType()) {
			case XmlPullParser.START_TAG: {
				final String tagName = pp.getName();
				if ("TextSubstitution".equals(tagName)) {
					String name = pp.getAttributeValue(null, "name");
					String substitution = pp.getAttributeValue(null, "substitution");

					contentResolver.delete(TextSubstitutionsContract.getContentUri(context),
							"LOWER(TRIM(name)) = LOWER(TRIM(?))",
							new String[] { name });

					ContentValues values = new ContentValues();
					values.put("name", name);
					values.put("substitution", substitution);
					contentResolver.insert(TextSubstitutionsContract.getContentUri(context), values);
				}
				break;
			}
			case XmlPullParser.END_TAG:
				// Ends the section when its end tag is reached, leaving the parser on that tag.
				if ("TextSubstitutions".equals(pp.getName())) {
					// Finished
					return;
				}
				break;
			}
			pp.next();
		}
	}
}
