/*
 * Robolectric tests for the custom commands tab and its two editors, CommandDetailSimpleActivity_
 * and CommandDetailTaskerActivity_. Commands are either created from the tab's add option or
 * written to the providers up front, then edited by typing into phrase and reply rows and saved
 * from the options menu. The tests read back the commands, phrases, replies and variables tables
 * to check what a save or delete wrote. type reaches rows by index in their list, and tasker
 * prepares a CommandDetailTaskerActivity_ with a name, a task and one phrase so the variable tests
 * start from the same state.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.Ui;
import com.zensadex.android.voicecontrolcommons.activity.customize.CustomizeActivity;
import com.zensadex.android.voicecontrolcommons.activity.customize.CustomizeActivity_;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.CommandsContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.PhrasesContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.RepliesContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.VariablesContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomCommandsTabTest {

	/**
	 * Used to build the provider URIs, read string resources and query the content resolver.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** Types into a row of a phrase or reply list; the editor renumbers the rows' fields, so it goes by position. */
	private static void type(Activity editor, int list, int row, String text) {
		((EditText) ((ViewGroup) ((ViewGroup) editor.findViewById(list)).getChildAt(row)).getChildAt(0)).setText(text);
	}

	@Test
	public void aSimpleCommandIsAddedFromTheTabAndDeletedFromItsEditor() throws Exception {
		CustomizeActivity customize = Robolectric.setupActivity(CustomizeActivity_.class);
		Ui.tab(customize, 1, 0);
		Ui.menu(customize, R.id.optMenuAdd);
		// Item 0 of the type dialog is taken as the simple command, which is why the next activity
		// expected is the simple editor.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		CommandDetailSimpleActivity_ editor = Ui.next(customize, CommandDetailSimpleActivity_.class);
		((EditText) editor.findViewById(R.id.txtName)).setText("greet");
		type(editor, R.id.lstActivationPhrases, 0, "hello there");
		type(editor, R.id.lstReplies, 0, "hi");
		Ui.menu(editor, R.id.optMenuSave);

		// The save counts as accepted only if the editor finishes; the three reads that follow
		// check that one save wrote the command, its phrase and its reply to three separate
		// providers.
		assertTrue(editor.isFinishing());
		assertEquals("greet", Ui.stored(CommandsContract.getCommandsUri(context), "name"));
		assertEquals("hello there", Ui.stored(PhrasesContract.getPhrasesUri(context), "phrase"));
		assertEquals("hi", Ui.stored(RepliesContract.getRepliesUri(context), "reply"));

		// The tab now lists one command, so tapping row 0 reopens it, and the editor has to load
		// the saved name back.
		editor = Ui.open(customize, Ui.tab(customize, 1, 1).getListView(), 0, CommandDetailSimpleActivity_.class);
		assertEquals("greet", ((EditText) editor.findViewById(R.id.txtName)).getText().toString());
		Ui.delete(editor);

		// After deletion each table is expected to give an empty string, so removing the command
		// also removes its phrases and replies.
		assertEquals("", Ui.stored(CommandsContract.getCommandsUri(context), "name"));
		assertEquals("", Ui.stored(PhrasesContract.getPhrasesUri(context), "phrase"));
		assertEquals("", Ui.stored(RepliesContract.getRepliesUri(context), "reply"));
		Ui.tab(customize, 1, 0);
	}

	/** Opens the Tasker editor with a name, a chosen task and one phrase. */
	private CommandDetailTaskerActivity_ tasker(String phrase) {
		// The editor is started on its own, without the customize screen.
		CommandDetailTaskerActivity_ editor = Robolectric.setupActivity(CommandDetailTaskerActivity_.class);
		((EditText) editor.findViewById(R.id.txtName)).setText("lights");
		// Request code 0 with RESULT_OK acts as a finished task picker; the data URI "LightsOn" is
		// what is later saved as task_name.
		editor.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.parse("LightsOn")));
		type(editor, R.id.lstActivationPhrases, 0, phrase);
		return editor;
	}

	@Test
	public void aTaskerCommandIsSavedWithTheVariableAddedInItsDialog() throws Exception {
		CommandDetailTaskerActivity_ editor = tasker("lights in [ROOM]");
		// The new variable button shows a DialogFragment, and the main looper must be idled before
		// the fragment can be found under the tag "dialog".
		editor.findViewById(R.id.btnNewVar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
		((EditText) dialog.findViewById(R.id.txtName)).setText("room");
		// The variable is typed as "room", yet the test expects it stored as "ROOM", the bracketed
		// name used in the phrase.
		Ui.press(dialog, DialogInterface.BUTTON_POSITIVE);
		Ui.menu(editor, R.id.optMenuSave);

		// The latest toast is passed as the failure message, so a refused save shows its reason.
		assertTrue(ShadowToast.getTextOfLatestToast(), editor.isFinishing());
		ContentResolver resolver = context.getContentResolver();
		Cursor command = resolver.query(CommandsContract.getCommandsUri(context), new String[] { "type", "task_name" }, null, null, null);
		assertTrue(command.moveToFirst());
		// Type and task name are joined so one assertion checks both; type 1 is the task command,
		// against the type 0 stored for the simple command in the last test.
		assertEquals("1 LightsOn", command.getInt(0) + " " + command.getString(1));
		command.close();
		assertEquals("lights in [ROOM]", Ui.stored(PhrasesContract.getPhrasesUri(context), "phrase"));
		assertEquals("ROOM", Ui.stored(VariablesContract.getVariablesUri(context), "name"));
	}

	@Test
	public void aPhraseNamingNoVariableIsRefused() throws Exception {
		CommandDetailTaskerActivity_ editor = tasker("lights in [ROOM]");
		// No variable was added, so the phrase's [ROOM] names nothing and the save must be
		// refused.
		Ui.menu(editor, R.id.optMenuSave);

		assertFalse(editor.isFinishing());
		// The message takes the whole phrase and the bare variable name, without brackets, as its
		// two format arguments.
		assertEquals(context.getString(R.string.error_customize_command_tasker_phrase_wrong_var, "lights in [ROOM]", "ROOM"),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPhraseClearedInTheEditorIsDeletedOnSave() throws Exception {
		// The id of the new command is the last segment of the returned URI and links the two
		// phrases and the reply below to it.
		String command = Ui.store(CommandsContract.getCommandsUri(context), "name", "greet", "type", 0).getLastPathSegment();
		Ui.store(PhrasesContract.getPhrasesUri(context), "command_id", command, "phrase", "hello there");
		Ui.store(PhrasesContract.getPhrasesUri(context), "command_id", command, "phrase", "good morning");
		Ui.store(RepliesContract.getRepliesUri(context), "command_id", command, "reply", "hi");
		CustomizeActivity customize = Robolectric.setupActivity(CustomizeActivity_.class);
		CommandDetailSimpleActivity_ editor = Ui.open(customize, Ui.tab(customize, 1, 1).getListView(), 0, CommandDetailSimpleActivity_.class);
		// Row 1 is the second phrase, "good morning"; clearing it must delete that phrase on save
		// while row 0 stays.
		type(editor, R.id.lstActivationPhrases, 1, "");
		Ui.menu(editor, R.id.optMenuSave);

		assertTrue(editor.isFinishing());
		// Only "hello there" is expected to remain among the stored phrases.
		assertEquals("hello there", Ui.stored(PhrasesContract.getPhrasesUri(context), "phrase"));
	}
}
