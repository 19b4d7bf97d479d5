/*
 * Exercises four command paths against the Robolectric application. A custom command's stored
 * reply is spoken. A Tasker custom command broadcasts its task with its variables and finishes
 * when the task-complete broadcast arrives. A plug-in command is answered through an ordered
 * broadcast to the plug-in's receiver, and the quick guide lists the titles of built-in commands.
 * Custom commands are built as rows in the customize providers, linked by the command row's id;
 * the plug-in is built as an installed package with a content provider and a receiver.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;

import com.zensadex.android.voicecontrolcommons.PhoneData;
import com.zensadex.android.voicecontrolcommons.Ui;
import com.zensadex.android.voicecontrolcommons.core.ActionManager;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.handler.impl.special.PluginActionV1_0;
import com.zensadex.android.voicecontrolcommons.core.action.model.ActionInfo;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;
import com.zensadex.android.voicecontrolcommons.parser.provider.Result;
import com.zensadex.android.voicecontrolcommons.parser.provider.impl.PluginProviderV1_0;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.CommandsContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.PhrasesContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.RepliesContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.VariablesContract;
import com.zensadex.android.voicecontrolcommons.util.SharedObjectCache;

import net.dinglisch.android.tasker.TaskerIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * A custom command's reply, a custom command's Tasker task, a plug-in's command and data type, the
 * quick guide.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomCommandsTest {

	/**
	 * Prefix shared by the plug-in API's broadcast action and extra names, as the receiver below
	 * reads and writes them.
	 */
	static final String API = "com.voicecontrolapp.klets.api.";

	@Test
	public void aCustomCommandAnswersWithItsReply() {
		Context context = RuntimeEnvironment.getApplication();
		// a custom command as the customize screens store it: its row, then the rows naming it
		long greeting = ContentUris.parseId(Ui.store(CommandsContract.getCommandsUri(context), "name", "greeting", "type", 0));
		Ui.store(PhrasesContract.getPhrasesUri(context), "command_id", greeting, "phrase", "good morning");
		Ui.store(RepliesContract.getRepliesUri(context), "command_id", greeting, "reply", "Good morning to you");

		assertEquals("Good morning to you", new Commands().say("CustomCommand_Simple").message);
	}

	@Test
	public void aCustomTaskerCommandRunsItsTaskWithItsVariables() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// This row differs from the reply command by type 1 and a task_name, which the Tasker
		// broadcast below must carry.
		long lights = ContentUris.parseId(Ui.store(CommandsContract.getCommandsUri(context), "name", "lights", "type", 1,
				"task_name", "Home lights"));
		Ui.store(PhrasesContract.getPhrasesUri(context), "command_id", lights, "phrase", "lights in the [ROOM]");
		// The variable's name matches the [ROOM] placeholder in the phrase, and its spoken value
		// reaches Tasker as a local variable.
		Ui.store(VariablesContract.getVariablesUri(context), "command_id", lights, "name", "ROOM", "type", "TEXT",
				"query", "Which room?", "mandatory", 1, "disambiguate", 0);
		Commands commands = new Commands();
		commands.installTasker();

		// ASYNC means the command returns before the task finishes; its final result comes from
		// commands.next() after the completion broadcast.
		assertEquals(ResultStatus.ASYNC, commands.say("CustomCommand_Tasker", "ROOM", "kitchen").result);

		Intent run = shadowOf(commands.app).getBroadcastIntents().get(0);
		assertEquals("Home lights", run.getStringExtra(TaskerIntent.EXTRA_TASK_NAME));
		// The spoken ROOM value arrives under %room, in lower case with Tasker's % prefix, inside
		// the local-variables bundle.
		assertEquals("kitchen", run.getBundleExtra(TaskerIntent.EXTRA_LOCAL_VARIABLES).getString("%room"));
		// The completion broadcast names the task in the Uri's scheme-specific part and reports
		// success; only after it does commands.next() yield OK.
		context.sendBroadcast(new Intent(TaskerIntent.ACTION_TASK_COMPLETE, Uri.fromParts("task", "Home lights", null))
				.putExtra("success", true));
		assertEquals(ResultStatus.OK, commands.next().result);
	}

	@Test
	public void aPluginsAnswerIsSpoken() throws Exception {
		Commands commands = new Commands();
		// the plug-in: its package with its cities data type, and its receiver of the command
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "org.example.weather";
		ProviderInfo cities = new ProviderInfo();
		cities.authority = "org.example.weather.cities";
		cities.packageName = plugin.packageName;
		// The provider is listed on the package, so the plug-in's data type can be found through
		// the package manager.
		plugin.providers = new ProviderInfo[] { cities };
		shadowOf(commands.app.getPackageManager()).installPackage(plugin);
		// PhoneData backs that authority with a cities table holding one row, keyed IT-RM and
		// named Rome.
		PhoneData.register(cities.authority, "cities (_id, name)").row("cities", "_id", "IT-RM", "name", "Rome");
		// The receiver is registered through the plug-in's package context. It answers with
		// setResultCode and getResultExtras, which reach the sender only on an ordered broadcast.
		commands.app.createPackageContext(plugin.packageName, 0).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle parameters = intent.getBundleExtra(API + "EXTRA_PARAMETERS");
				setResultCode(0);
				// The answer appends the CITY parameter's own string form, which the assertion
				// below expects to be the key IT-RM in brackets, not the name Rome.
				getResultExtras(true).putString(API + "EXTRA_MESSAGE", "Sunny in " + parameters.get("CITY"));
			}
		}, new IntentFilter(API + "INTENT_EXECUTE_ACTION"));
		// its command and its data type, as the catalogue loads them from its XML
		ActionInfo forecast = new ActionInfo();
		forecast.id = plugin.packageName + ".forecast";
		forecast.keyword = "forecast";
		forecast.argument = plugin.packageName;
		// The spoken rome is resolved through the plug-in's provider, and the key, name and value
		// of its result fill the VariableSpec below.
		Result<?> city = new PluginProviderV1_0(commands.app, "city", plugin.packageName, cities.authority, "_id", "name")
				.resolve("rome");

		// handle is given the Commands object, and commands.next() then yields the message the
		// receiver put in its result extras.
		ActionResult result = new PluginActionV1_0(commands.app).handle(forecast, Collections.singletonMap("CITY",
				new VariableSpec("rome", city.key, city.name, city.value, null, null, "city", 0, false)), commands, null);

		assertEquals(ResultStatus.ASYNC, result.result);
		assertEquals("Sunny in [IT-RM]", commands.next().message);
	}

	@Test
	public void theQuickGuideSpeaksTheCommands() {
		Commands commands = new Commands();
		// An ActionManager is placed in the shared cache under ACTION_MANAGER_KEY before the quick
		// guide is asked for.
		SharedObjectCache.getCache().put("ACTION_MANAGER_KEY", new ActionManager(commands.app, null));

		String guide = commands.say("quickGuide").message;

		// Passing the guide as the assertion message shows the whole text on failure. Each checked
		// command must appear as its title followed by a colon and a space.
		assertTrue(guide, guide.contains(commands.action("call").title + ": ") && guide.contains(commands.action("navigate").title + ": "));
	}
}
