/*
 * Feeds small XML customization exports to BackupImporter from an in-memory stream, then reads
 * back the app's content providers to check what was stored. The cases cover a task command next
 * to text substitutions, a task command's variables, and replacing a contact alias by name. They
 * also cover refusing a file whose root element is not KLetsCustomizations.
 */
package com.zensadex.android.voicecontrolcommons.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;

import com.zensadex.android.voicecontrolcommons.Ui;
import com.zensadex.android.voicecontrolcommons.provider.contactaliases.AliasesContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.CommandsContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.VariablesContract;
import com.zensadex.android.voicecontrolcommons.provider.textsubstitutions.TextSubstitutionsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class BackupImporterTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private void importText(String xml) throws Exception {
		// Encodes the XML as UTF-8 and passes it to importStream as a byte stream, so no file is
		// involved.
		new BackupImporter(context).importStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void aTaskerCommandWithoutVariablesImportsWithTheRestOfTheFile() throws Exception {
		importText("<KLetsCustomizations version=\"1\"><CustomCommands>"
				+ "<TaskCommand name=\"lights\" taskName=\"LightsOn\"><Phrases><Phrase>lights on</Phrase></Phrases></TaskCommand>"
				+ "</CustomCommands><TextSubstitutions><TextSubstitution name=\"mom\" substitution=\"mother\" /></TextSubstitutions>"
				+ "</KLetsCustomizations>");

		// The stored substitution shows that the import continued past a task command that has no
		// Variables element.
		assertEquals("lights", Ui.stored(CommandsContract.getCommandsUri(context), "name"));
		assertEquals("mom", Ui.stored(TextSubstitutionsContract.getContentUri(context), "name"));
	}

	@Test
	public void aTaskerCommandsVariablesKeepTheirNameTypeAndFlags() throws Exception {
		importText("<KLetsCustomizations version=\"1\"><CustomCommands>"
				+ "<TaskCommand name=\"lights\" taskName=\"LightsOn\"><Phrases><Phrase>lights in %room</Phrase></Phrases>"
				+ "<Variables><Variable name=\"%room\" type=\"TEXT\" handleMultipleValue=\"false\" mandatory=\"true\"></Variable></Variables>"
				+ "</TaskCommand></CustomCommands></KLetsCustomizations>");

		assertEquals("%room", Ui.stored(VariablesContract.getVariablesUri(context), "name"));
		assertEquals("TEXT", Ui.stored(VariablesContract.getVariablesUri(context), "type"));
		// A true mandatory attribute reads back as "1" from the variables table;
		// handleMultipleValue is not asserted.
		assertEquals("1", Ui.stored(VariablesContract.getVariablesUri(context), "mandatory"));
	}

	@Test
	public void anItemWithTheSameNameIsReplacedNotDuplicated() throws Exception {
		// The stored alias is "Mum" with key "old", while the import names " mum" with a leading
		// space and lower case. The test therefore expects names to match after trimming and
		// ignoring case.
		Ui.store(AliasesContract.getAliasesUri(context), "name", "Mum", "contact_lookup_key", "old");

		importText("<KLetsCustomizations version=\"1\"><ContactAliases>"
				+ "<ContactAlias name=\" mum\" lookupKey=\"new\" /></ContactAliases></KLetsCustomizations>");

		Cursor cursor = context.getContentResolver().query(AliasesContract.getAliasesUri(context),
				new String[] { "contact_lookup_key" }, null, null, null);
		// Exactly one row, holding the new key, shows that the old alias was replaced rather than
		// a second one added.
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("new", cursor.getString(0));
		cursor.close();
	}

	@Test
	public void aFileThatIsNotACustomizationExportIsRefused() throws Exception {
		try {
			// The root element is Other, so the file is refused even though its TextSubstitutions
			// section is well formed.
			importText("<Other><TextSubstitutions><TextSubstitution name=\"mom\" substitution=\"mother\" /></TextSubstitutions></Other>");
			fail("imported a foreign file");
		} catch (IllegalArgumentException expected) {
			// An empty string from Ui.stored means the substitution was not written before the
			// exception.
			assertEquals("", Ui.stored(TextSubstitutionsContract.getContentUri(context), "name"));
		}
	}
}
