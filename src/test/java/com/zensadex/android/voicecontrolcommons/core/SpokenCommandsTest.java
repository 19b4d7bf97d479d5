/*
 * Builds a phone with contacts, music, a task list, one launchable app, a text substitution and
 * two custom commands. A single ActionManager then parses each phrase, and the test reads one
 * parameter's resolved value. The last part passes a multiple-result choice to handleResult, so
 * that "number 2" or a name can select from it.
 */
package com.zensadex.android.voicecontrolcommons.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.zensadex.android.voicecontrolcommons.Device;
import com.zensadex.android.voicecontrolcommons.PhoneData;
import com.zensadex.android.voicecontrolcommons.Ui;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.parser.provider.impl.ComponentInfo;
import com.zensadex.android.voicecontrolcommons.parser.provider.impl.ContactInfo;
import com.zensadex.android.voicecontrolcommons.parser.provider.impl.MediaInfo;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.CommandsContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.PhrasesContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.VariablesContract;
import com.zensadex.android.voicecontrolcommons.provider.textsubstitutions.TextSubstitutionsContract;
import com.zensadex.android.voicecontrolcommons.util.SharedObjectCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Spoken phrases parsed the way the session parses them, against the whole catalogue: each gives
 * its command with the value of its [PARAM], resolved from the phone's data.
 */
@RunWith(RobolectricTestRunner.class)
public class SpokenCommandsTest {

	final Application app = RuntimeEnvironment.getApplication();

	/** The value of the parameter in a match of the command with all its values resolved. */
	static Object value(ActionManager manager, String text, String actionId, String param) {
		for (ParseResult result : manager.findParseResults(text)) {
			// Skips confirmed matches and matches without the parameter, so the first unconfirmed
			// match that carries it decides. If none qualifies, the AssertionError names the
			// phrase, the command and the parameter.
			if (result.action.id.equals(actionId) && !result.parseResult.confirmed
					&& result.parseResult.variables.containsKey(param)) {
				// defaultValue holds the resolved object, whose type depends on the parameter: a
				// list of contacts, a string, a component, a media collection, a date or a number.
				return result.parseResult.variables.get(param).defaultValue;
			}
		}
		throw new AssertionError("'" + text + "' gives no " + actionId + " with its " + param);
	}

	/** A custom Tasker command with one phrase and its variable of the given type. */
	void customCommand(String phrase, String variable, String type) {
		// The command row uses the variable name as both its name and its task name, with type 1
		// as given. Its id, parsed from the returned row URI, links the phrase row and the
		// variable row to it.
		long id = ContentUris.parseId(Ui.store(CommandsContract.getCommandsUri(app), "name", variable, "type", 1, "task_name", variable));
		Ui.store(PhrasesContract.getPhrasesUri(app), "command_id", id, "phrase", phrase);
		Ui.store(VariablesContract.getVariablesUri(app), "command_id", id, "name", variable, "type", type);
	}

	@Test
	public void spokenPhrasesGiveTheirCommandsWithTheirValues() {
		// Clears the shared cache, so the manager does not reuse objects cached by an earlier
		// test.
		SharedObjectCache.clearCache();
		PhoneData.contacts().contact(1, "Mario Rossi", Phone.CONTENT_ITEM_TYPE, "555 1234")
				.contact(2, "Anna Bianchi", Phone.CONTENT_ITEM_TYPE, "555 9876");
		PhoneData.music();
		PhoneData.register("net.dinglisch.android.tasker", "tasks (name, project_name)")
				.row("tasks", "name", "Go home", "project_name", "Car");
		// Installs a launcher entry labelled Calculator, the name the open command must match.
		Device.install("com.example.calculator", Intent.ACTION_MAIN, null, Intent.CATEGORY_LAUNCHER).nonLocalizedLabel = "Calculator";
		Ui.store(TextSubstitutionsContract.getContentUri(app), "name", "omw", "substitution", "on my way");
		customCommand("set the volume to [LEVEL]", "LEVEL", "NUMBER");
		customCommand("wake me up [WHEN]", "WHEN", "TIME");

		ActionManager manager = new ActionManager(app, null);

		assertEquals("555 1234", ((List<ContactInfo>) value(manager, "call mario rossi", "call", "CONTACT")).get(0).number);
		// The spoken digits resolve to digits separated by single spaces, one digit per spoken
		// word.
		assertEquals("5 5 5 1 2 3 4", value(manager, "dial five five five one two three four", "compose", "NUMBER"));
		assertEquals("com.example.calculator", ((ComponentInfo) value(manager, "open calculator", "startApplication",
				"APPLICATION")).packageName);
		assertEquals("yesterday", ((Collection<MediaInfo>) value(manager, "play the song yesterday", "listen", "SONG"))
				.iterator().next().name);
		assertEquals("Go home", value(manager, "run the task go home", "tasker", "TASK_NAME"));
		// "omw" comes back as "on my way", so the text substitution is applied to the message
		// value.
		assertEquals("on my way", value(manager, "send a message to anna saying omw", "sendMessage", "MESSAGE"));
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Tomorrow at 17:00:00. This set call leaves the current millisecond in place, so both
		// sides are divided by 1000 before comparing.
		tomorrow.set(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH), 17, 0, 0);
		assertEquals(tomorrow.getTimeInMillis() / 1000,
				((Date) value(manager, "add an event dentist on tomorrow at 5 pm", "addEvent", "DATE")).getTime() / 1000);
		// The custom NUMBER variable turns "seven" into the long 7.
		assertEquals(7L, value(manager, "set the volume to seven", "CustomCommand_Tasker", "LEVEL"));
		long in10Minutes = ((Date) value(manager, "wake me up in 10 minutes", "CustomCommand_Tasker", "WHEN")).getTime()
				- System.currentTimeMillis();
		// The offset is measured after parsing, and the one-minute window absorbs the time taken:
		// 599,000 ms passes, while 540,000 ms fails.
		assertTrue(in10Minutes > 9 * 60000 && in10Minutes <= 10 * 60000);

		// several results: the user picks one by its number or its name
		ActionResult first = new ActionResult(ResultStatus.OK, ResultFollowUp.BACK);
		ActionResult second = new ActionResult(ResultStatus.OK, ResultFollowUp.BACK);
		ActionResult multiple = new ActionResult(ResultStatus.MULTIPLE, ResultFollowUp.THIS);
		multiple.followUps = Arrays.asList("Mario Rossi", "Anna Bianchi");
		multiple.nextResults = Arrays.asList(first, second);
		// Passing a MULTIPLE result with two names and two results to handleResult makes them
		// available to the multipleResults command.
		manager.handleResult(multiple, manager.actionsById.get("call"), null);
		// Both the number 2 and the name "anna bianchi" must resolve to the second result.
		assertEquals(second, value(manager, "number 2", "multipleResults", "RESULT_NUMBER"));
		assertEquals(second, value(manager, "anna bianchi", "multipleResults", "RESULT_NAME"));
	}
}
