/*
 * These tests check how ActionUtils builds the command catalogue and data types from several
 * sources. Each test first prepares one source: default preferences, the action_preferences file,
 * the custom-command content providers written through Ui.store, or a fake plug-in package with
 * its own Resources. It then loads the actions and indexes them by id with byId. Before each test,
 * SharedObjectCache is cleared so that objects cached by one test's loading do not carry into the
 * next. patterns flattens a command's parsed phrases to their text for array comparison.
 */
package com.zensadex.android.voicecontrolcommons.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Xml;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.Ui;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.core.action.model.ActionInfo;
import com.zensadex.android.voicecontrolcommons.core.action.model.ActionParam;
import com.zensadex.android.voicecontrolcommons.core.action.model.ActionParameter;
import com.zensadex.android.voicecontrolcommons.core.action.model.CommandAction;
import com.zensadex.android.voicecontrolcommons.parser.ParsedPattern;
import com.zensadex.android.voicecontrolcommons.parser.provider.alias.AppEntry;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.CommandsContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.PhrasesContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.VariablesContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The command catalogue as the engine loads it: the built-in commands and types, the disabled
 * commands, the user's phrase edits, the custom commands, and a plug-in's commands in its language.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandCatalogueTest {

	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void clearCache() {
		SharedObjectCache.clearCache();
	}

	/**
	 * A later action with an id already present replaces the earlier one, so duplicate ids
	 * collapse to one entry here.
	 */
	static Map<String, Action> byId(List<Action> actions) {
		Map<String, Action> byId = new HashMap<String, Action>();
		for (Action action : actions) {
			byId.put(action.id, action);
		}
		return byId;
	}

	/**
	 * Keeps the order of action.patterns, so an assertArrayEquals on the result also checks phrase
	 * order.
	 */
	static String[] patterns(Action action) {
		String[] patterns = new String[action.patterns.length];
		for (int i = 0; i < patterns.length; i++) {
			patterns[i] = action.patterns[i].pattern;
		}
		return patterns;
	}

	@Test
	public void theBuiltInCommandsLoadWithTheirParametersAndTypes() {
		// The types are keyed by label; a plug-in type appears under "package|id", as the plug-in
		// test checks.
		Map<String, Action> actions = byId(ActionUtils.loadActions(app, true));
		Map<String, AppEntry> types = new HashMap<String, AppEntry>();
		for (AppEntry type : ActionUtils.loadDataTypes(app)) {
			types.put(type.label, type);
		}

		// Exactly 25 built-in ids are expected; adding or removing a built-in command makes this
		// comparison fail until the set is updated.
		assertEquals(new HashSet<String>(Arrays.asList("call", "compose", "redial", "skype", "sendMessage",
				"replyLastMessage", "sendMail", "navigate", "closeNavigation", "listen", "startApplication", "tasker",
				"addEvent", "addNote", "time", "battery", "signal", "turboBoost", "quickGuide", "quit", "help", "back",
				"confirm", "repeat", "multipleResults")), actions.keySet());
		for (Action action : actions.values()) {
			assertNotNull(action.id, action.handler);
			// every phrase of the resource is a valid pattern, and every type has its provider
			assertEquals(action.id, action.aliases.length, action.patterns.length);
			// A command with no parameters has a null array, so an empty one stands in.
			for (ActionParam param : action.parameters != null ? action.parameters : new ActionParam[0]) {
				for (ActionParameter type : param.types) {
					// A type id with no loaded data type makes get return null, so the test fails
					// with a NullPointerException instead of the assertion message.
					assertNotNull(type.typeId, types.get(type.typeId).provider);
				}
			}
		}
		Action call = actions.get("call");
		assertEquals("Call", call.title);
		assertEquals("Phone", call.shortText.toString());
		assertEquals(R.drawable.ic_action_call, call.priority);
		assertEquals("CONTACT", call.parameters[0].id);
		assertEquals("Who do you want to call?", call.parameters[0].request);
		assertEquals("CONTACT_PHONE", call.parameters[0].types[0].typeId);
		// The CONTACT variable is the second token of the first phrase, which links the phrase to
		// parameter 0.
		assertEquals("CONTACT", call.patterns[0].tokens[1].variable);
		ActionParameter[] destination = actions.get("navigate").parameters[0].types;
		assertEquals("CONTACT_ADDRESS", destination[0].typeId);
		// Navigation accepts a contact's address first and falls back to free text second; the
		// order of types is checked.
		assertEquals("TEXT", destination[1].typeId);
		assertEquals("special", actions.get("multipleResults").groupId);
		assertTrue(types.get("CONTACT_PHONE").resolved);
		assertNull(types.get("RESULT_NUMBER").packageName);

		// The value is a semicolon-separated list of ids: "time;call" disables call, while
		// navigate, which is not listed, stays enabled.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("comandi_disabilitati", "time;call").commit();
		assertFalse(ActionUtils.isActionEnabled(app, call));
		assertTrue(ActionUtils.isActionEnabled(app, actions.get("navigate")));
	}

	@Test
	public void phraseEditsAndCustomCommandsJoinTheCatalogue() {
		// Edits are stored per command id with a suffix. Worked through: "tell me the time" is
		// removed, "what's the time" is rewritten as "what is the hour", and "clock please" is
		// appended. The result is the untouched, rewritten and added phrases in that order, with
		// three aliases to match.
		app.getSharedPreferences("action_preferences", 0).edit().putString("time.added_commands", "clock please")
				.putString("time.removed_commands", "tell me the time")
				.putString("time.modified_commands", "what's the time=what is the hour").commit();
		// Ui.store inserts a row from column-value pairs and returns its URI. The parsed row id
		// links the phrase and variable rows to this command.
		long volume = ContentUris.parseId(Ui.store(CommandsContract.getCommandsUri(app), "name", "volume", "type", 1, "task_name", "Volume"));
		// The [LEVEL] placeholder matches the variable row named LEVEL stored next.
		Ui.store(PhrasesContract.getPhrasesUri(app), "command_id", volume, "phrase", "set the volume to [LEVEL]");
		// The variable's type and query become the custom command's first parameter type and its
		// request text.
		Ui.store(VariablesContract.getVariablesUri(app), "command_id", volume, "name", "LEVEL", "type", "NUMBER", "query", "Which level?");

		Map<String, Action> actions = byId(ActionUtils.loadActions(app, true));

		Action time = actions.get("time");
		assertArrayEquals(new String[] { "what time is it", "what is the hour", "clock please" }, patterns(time));
		assertEquals(3, time.aliases.length);
		// Any of the three edit keys for "time" marks its phrases as customized.
		assertTrue(ActionUtils.hasCustomizedCommands(app, "time", time.aliases));
		// The only custom command stored appears under the id CustomCommand_Tasker as a
		// CommandAction, keeping its name as the title and its row id as commandId.
		CommandAction custom = (CommandAction) actions.get("CustomCommand_Tasker");
		assertEquals("volume", custom.title);
		assertEquals(volume, custom.commandId);
		assertEquals("Which level?", custom.parameters[0].request);
		assertEquals("NUMBER", custom.parameters[0].types[0].typeId);
		ParsedPattern phrase = custom.patterns[0];
		assertEquals("LEVEL", phrase.tokens[1].variable);
	}

	/** A plug-in's XML resource, read through a parser as the package manager hands it out. */
	static XmlResourceParser xml(String text) throws Exception {
		// Wraps a pull parser in a dynamic proxy that implements XmlResourceParser, the type
		// Resources.getXml returns.
		final XmlPullParser pull = Xml.newPullParser();
		// Namespace processing must be on so attributes can be read by namespace URI, for example
		// the a:id of the actions namespace.
		pull.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		pull.setInput(new StringReader(text));
		return (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(),
				new Class<?>[] { XmlResourceParser.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getAttributeResourceValue":
						// getAttributeResourceValue(namespace, name, default) returns 3 whenever
						// the attribute exists and the default otherwise. So
						// a:commands="@array/forecast" resolves to 3, which the fake Resources
						// report as an array holding "weather in [CITY]".
						return pull.getAttributeValue((String) args[0], (String) args[1]) != null ? 3 : args[2];
					case "setFeature":
					// Both calls become no-ops returning null, so they never reach the pull
					// parser.
					case "close":
						return null;
					default:
						// Every other call is forwarded by name and parameter types to
						// XmlPullParser; a method that XmlPullParser lacks makes getMethod throw.
						return XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(pull, args);
					}
				});
	}

	@Test
	public void aPluginsCommandsAndTypesJoinTheCatalogueInTheirLanguage() throws Exception {
		final String a = " xmlns:a=\"http://api.voicecontrolapp.com/actions\"";
		// Two actions share the command array: forecast is declared for Italian and English,
		// previsioni for Italian only.
		final String actions = "<actions" + a + " a:pluginSpecVersion=\"1.0\">"
				+ "<action a:id=\"forecast\" a:name=\"Forecast\" a:configIntent=\"org.example.weather.SETTINGS\""
				+ " a:languages=\"it,en\" a:icon=\"@drawable/icon\" a:commands=\"@array/forecast\">"
				+ "<param a:id=\"CITY\" a:request=\"Which city?\" a:type=\"city\"/></action>"
				+ "<action a:id=\"previsioni\" a:name=\"Previsioni\" a:languages=\"it\" a:commands=\"@array/forecast\"/>"
				+ "</actions>";
		// Data types use their own namespace URI with the d prefix.
		final String types = "<dataTypes xmlns:d=\"http://api.voicecontrolapp.com/data_types\" d:pluginSpecVersion=\"1.0\">"
				+ "<dataType d:id=\"city\" d:providerAuthority=\"org.example.weather.cities\" d:idField=\"_id\""
				+ " d:textField=\"name\"/></dataTypes>";
		Resources own = app.getResources();
		// Registers these Resources for the plug-in's package name, so lookups of that package's
		// resources use the overrides below.
		ShadowPackageManager.resources.put("org.example.weather",
				new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
					@Override
					public XmlResourceParser getXml(int id) {
						try {
							// Id 1 returns the actions XML and any other id the types XML,
							// matching the metadata values 1 and 2 set below.
							return xml(id == 1 ? actions : types);
						} catch (Exception e) {
							throw new AssertionError(e);
						}
					}

					@Override
					public String getResourceTypeName(int id) {
						// Every resource id reports type "array", so the command references are
						// read as string arrays.
						return "array";
					}

					@Override
					public String[] getStringArray(int id) {
						return new String[] { "weather in [CITY]" };
					}
				});
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "org.example.weather";
		plugin.applicationInfo = new ApplicationInfo();
		plugin.applicationInfo.packageName = plugin.packageName;
		plugin.applicationInfo.nonLocalizedLabel = "Weather";
		plugin.applicationInfo.metaData = new Bundle();
		// The two metadata entries hold the resource ids that lead to the actions and types XML.
		plugin.applicationInfo.metaData.putInt("voiceControlActions", 1);
		plugin.applicationInfo.metaData.putInt("voiceControlTypes", 2);
		ActivityInfo receiver = new ActivityInfo();
		receiver.packageName = plugin.packageName;
		receiver.name = plugin.packageName + ".Receiver";
		receiver.applicationInfo = plugin.applicationInfo;
		shadowOf(app.getPackageManager()).installPackage(plugin);
		// Besides the metadata, the package gets a receiver with an intent filter for the
		// execute-action intent as part of the plug-in setup.
		shadowOf(app.getPackageManager()).addOrUpdateReceiver(receiver);
		shadowOf(app.getPackageManager()).addIntentFilterForReceiver(new ComponentName(plugin.packageName, receiver.name),
				new IntentFilter("com.voicecontrolapp.klets.api.INTENT_EXECUTE_ACTION"));

		Map<String, Action> loaded = byId(ActionUtils.loadActions(app, true));

		// A plug-in action is keyed by its package and id joined with a dot. keyword keeps the
		// bare id, argument and groupId hold the package, and fallback holds the config intent
		// action.
		ActionInfo forecast = (ActionInfo) loaded.get("org.example.weather.forecast");
		assertEquals("forecast", forecast.keyword);
		assertEquals("org.example.weather", forecast.argument);
		assertEquals("org.example.weather.SETTINGS", forecast.fallback);
		assertEquals("org.example.weather", forecast.groupId);
		assertTrue(forecast.shortText.toString().contains("Weather"));
		assertEquals("city", forecast.parameters[0].types[0].typeId);
		assertEquals("CITY", forecast.patterns[0].tokens[1].variable);
		// the app speaks English: the Italian-only command stays out
		assertFalse(loaded.containsKey("org.example.weather.previsioni"));
		boolean cityType = false;
		for (AppEntry type : ActionUtils.loadDataTypes(app)) {
			// Plug-in data types are labelled package and id joined by "|".
			cityType |= "org.example.weather|city".equals(type.label);
		}
		assertTrue(cityType);
	}
}
