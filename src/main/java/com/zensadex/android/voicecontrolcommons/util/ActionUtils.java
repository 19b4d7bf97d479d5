/*
 * Builds the app's list of voice actions and data types from XML resources, installed plugin
 * packages and the custom-commands content provider, and helps run intents that more than one
 * activity can handle. loadActions reads the built-in action XML, then appends plugin actions and,
 * when patterns are built, user-defined commands. Every command list passes through the user's
 * stored removals, edits and additions before CommandParser turns each command into a
 * ParsedPattern against the action's parameters. loadDataTypes does the same for data types,
 * creating each provider by reflection. resolveIntent and resolveIntentOptions either run a single
 * match through the given IntentHandler or return a MULTIPLE result whose choices each carry a
 * post-action.
 */
package com.zensadex.android.voicecontrolcommons.util;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionHandler;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.handler.impl.special.MultipleResultAction;
import com.zensadex.android.voicecontrolcommons.core.action.handler.impl.special.PluginActionV1_0;
import com.zensadex.android.voicecontrolcommons.core.action.handler.impl.special.SimpleCommandAction;
import com.zensadex.android.voicecontrolcommons.core.action.handler.impl.special.TaskerCommandAction;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.core.action.model.ActionInfo;
import com.zensadex.android.voicecontrolcommons.core.action.model.ActionParam;
import com.zensadex.android.voicecontrolcommons.core.action.model.ActionParameter;
import com.zensadex.android.voicecontrolcommons.core.action.model.CommandAction;
import com.zensadex.android.voicecontrolcommons.parser.CommandParser;
import com.zensadex.android.voicecontrolcommons.parser.ParsedPattern;
import com.zensadex.android.voicecontrolcommons.parser.provider.ResultProvider;
import com.zensadex.android.voicecontrolcommons.parser.provider.alias.AppEntry;
import com.zensadex.android.voicecontrolcommons.parser.provider.impl.PluginProviderV1_0;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.CommandsContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.PhrasesContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.VariablesContract;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Pattern;

/**
 * Loads an action configuration. This will parse the XML and contruct the action
 * objects. The interpretation of the argumens is left to the action itself.
 */
public final class ActionUtils {

	/**
	 * Matches one bracketed segment and captures what is inside it, so in "call [contact] now"
	 * group 1 is contact; empty brackets do not match because the class needs at least one
	 * character other than the closing bracket.
	 */
	public static final Pattern PARAM_PATTERN = Pattern.compile("\\[([^\\]]+)\\]");

	/**
	 * Reads the user's matching threshold from the default shared preferences, and falls back to
	 * 80 when no value was ever stored.
	 */
	public static int getMatchingThreshold(final Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt("matching_threshold", 80);
	}

	/**
	 * Code point of the underscore, which toConstantCase keeps unchanged along with letters.
	 */
	private static final int ENTRY_PREFIX_CHAR = "_".codePointAt(0);

	/**
	 * Works one code point at a time, so supplementary characters are never split. Whitespace
	 * becomes an underscore, lower-case letters are upper-cased with the given locale, and
	 * upper-case letters and underscores are kept; everything else, digits included, is dropped.
	 * For "Hello, World!" the comma and exclamation mark vanish and the space becomes an
	 * underscore, giving HELLO_WORLD.
	 */
	public static String toConstantCase(String s, final Locale locale) {
		boolean modified = false;
		StringBuilder sb = new StringBuilder(s.length() * 2);
		for (int offset = 0; offset < s.length();) {
			int code = s.codePointAt(offset);

			if (Character.isWhitespace(code)) {
				modified = true;
				sb.append("_");
			} else if (Character.isLetter(code) || ENTRY_PREFIX_CHAR == code) {
				char[] chars = Character.toChars(code);
				if (Character.isLowerCase(code)) {
					modified = true;
					String str = new String(chars);
					// One code point may upper-case to several characters, so the conversion goes
					// through a String rather than a single char.
					sb.append(str.toUpperCase(locale));
				} else {
					// uppercase letters and underscores as is
					sb.append(chars);
				}
			} else {
				// any other character is dropped
				modified = true;
			}

			offset += Character.charCount(code);
		}

		// modified records whether any code point was changed or dropped; when none was, the input
		// instance itself is returned without a copy.
		s = modified ? sb.toString() : s;
		return s;
	}

	/**
	 * Each type element names a handler class that must have a public constructor taking a Context
	 * and a String, and it is created with the context and the type id. Any failure in the
	 * built-in part, such as a missing class or constructor, is rethrown as a RuntimeException, so
	 * no partial list is returned.
	 */
	public static List<AppEntry> loadDataTypes(final Context context) {
		try {
			final List<AppEntry> dataTypes = new LinkedList<AppEntry>();

			final XmlResourceParser parser = context.getResources().getXml(R.xml.config_types);
			try {
			final Resources res = context.getResources();
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equals("type")) {
						final String id = parser.getAttributeValue(null, "id");
						final String handlerClass = parser.getAttributeValue(null, "handler");
						final String multipleValue = parser.getAttributeValue(null, "multipleValue");
						final String name = getAttributeString(res, parser, null, "name");

						@SuppressWarnings("unchecked")
						final Constructor<ResultProvider> constructor = (Constructor<ResultProvider>) Class
								.forName(handlerClass).getConstructor(Context.class, String.class);

						// The AppEntry fields are reused here: label holds the type id,
						// packageName holds the resolved name, and resolved holds the parsed
						// multipleValue flag, which is false when that attribute is absent.
						final AppEntry dataType = new AppEntry();
						dataType.label = id;
						dataType.packageName = name;
						dataType.resolved = Boolean.parseBoolean(multipleValue);
						dataType.provider = constructor.newInstance(context, id);
						dataTypes.add(dataType);
					}
				}
				eventType = parser.next();
			}
			} finally {
				// Closing in finally releases the parser even when a constructor throws partway
				// through the document.
				parser.close();
			}

			// Plugin types are appended after all the built-in ones, so the built-in types keep
			// their positions at the front of the list.
			loadPluginDataTypes(context, dataTypes);

			return dataTypes;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Queries the broadcast receivers for the plugin execute intent and reads the XML that each
	 * receiver's app names in its voiceControlTypes meta-data. A receiver that declares a
	 * permission this app lacks is skipped with a warning. Any exception for one receiver is
	 * logged, and the remaining plugins still load. Entries are produced only when the dataTypes
	 * tag carries pluginSpecVersion 1.0 in the data_types namespace.
	 */
	private static void loadPluginDataTypes(final Context context, final List<AppEntry> dataTypes) {

		final Intent intent = new Intent("com.voicecontrolapp.klets.api.INTENT_EXECUTE_ACTION");
		final PackageManager packageManager = context.getPackageManager();
		final List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent,
				PackageManager.GET_META_DATA);
		for (final ResolveInfo info : receivers) {
			try {

				final String packageName = info.activityInfo.packageName;
				final String permission = info.activityInfo.permission;
				if (permission != null) {
					if (packageManager.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_DENIED) {
						Log.w("PluginSystem", String.format("Ignoring plugin '%s' due permission '%s' not holded by KLets.", info, permission));
						continue;
					}
				}
				if (packageName != null) {
					final ApplicationInfo appInfo = info.activityInfo.applicationInfo;
					// voiceControlTypes points at an XML resource inside the plugin package, so it
					// is read with that package's ApplicationInfo rather than with this app's
					// resources.
					if (appInfo.metaData.containsKey("voiceControlTypes")) {
						final int typesRefId = appInfo.metaData.getInt("voiceControlTypes");
						final XmlResourceParser configurationParser = packageManager.getXml(packageName, typesRefId, appInfo);

						try {
							// Namespace processing must be on, because every attribute below is
							// looked up by its namespace URI.
							configurationParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);

							// search the closest tag which defines the plugin
							// spec version.
							String version = null;
							// The scan calls next in the same step that reads the version, which
							// leaves the parser just past the dataTypes start tag. If that tag is
							// missing, version stays null and nothing is read.
							while (version == null && configurationParser.getEventType() != XmlPullParser.END_DOCUMENT) {
								if (configurationParser.getEventType() == XmlPullParser.START_TAG) {
									if ("dataTypes".equals(configurationParser.getName())) {
										version = configurationParser.getAttributeValue(
												"http://api.voicecontrolapp.com/data_types", "pluginSpecVersion");
									}
								}
								configurationParser.next();
							}

							if (version != null) {
								// Any other version string is ignored without a message, and that
								// plugin then contributes no types.
								if ("1.0".equals(version)) {
									try {
										int eventType = configurationParser.getEventType();
										while (eventType != XmlPullParser.END_DOCUMENT) {
											if (eventType == XmlPullParser.START_TAG) {
												if (configurationParser.getName().equals("dataType")) {
													final String id = configurationParser.getAttributeValue(
															"http://api.voicecontrolapp.com/data_types", "id");
													final String providerAuth = configurationParser.getAttributeValue(
															"http://api.voicecontrolapp.com/data_types",
															"providerAuthority");
													final String providerIdField = configurationParser
															.getAttributeValue("http://api.voicecontrolapp.com/data_types",
																	"idField");
													final String providerTextField = configurationParser
															.getAttributeValue("http://api.voicecontrolapp.com/data_types",
																	"textField");

													// Each plugin type gets its own PluginProviderV1_0,
													// given the plugin package, the content provider
													// authority, and the id and text column names
													// declared in the XML.
													final PluginProviderV1_0 provider = new PluginProviderV1_0(
															context, id, packageName, providerAuth, providerIdField,
															providerTextField);

													final AppEntry dataType = new AppEntry();
													// The label joins the package and the id with a bar,
													// so two plugins that reuse an id, such as
													// pkg.a|song and pkg.b|song, stay distinct.
													dataType.label = packageName + "|" + id;
													dataType.packageName = null;
													dataType.provider = provider;
													dataTypes.add(dataType);
												}
											}
											eventType = configurationParser.next();
										}
									} catch (Exception e) {
										// The wrapped exception is caught and logged by the
										// per-receiver handler below; any types this plugin added
										// before the failure stay in the list.
										throw new RuntimeException(e);
									}
								}
							}
						} finally {
							configurationParser.close();
						}

					}
				}
			} catch (Exception e) {
				Log.w("PluginSystem", String.format("Error while loading a data type for '%s'", info), e);
			}
		}
	}

	/**
	 * When buildPatterns is false, no handlers are created, no patterns are parsed and custom
	 * commands are skipped, so the result only describes the actions. When it is true, each
	 * handler class needs a public constructor taking a Context, and an action whose commands all
	 * fail to parse is left out. Actions that do not support the app language are dropped in both
	 * cases. Any error in the built-in XML aborts the whole call with a RuntimeException that
	 * names the action being read.
	 */
	public static List<Action> loadActions(final Context context, final boolean buildPatterns) {
		final List<Action> actionList = new LinkedList<Action>();

		// Declared outside the try so the error message can name the action in progress; it is
		// reset to null after each action end tag.
		String lastActionId = null;
		try {
			final XmlResourceParser parser = context.getResources().getXml(R.xml.config_actions);
			try {
			final Resources res = context.getResources();

			int eventType = parser.getEventType();

			// paramList keeps the declaration order for the parameters array, while params indexes
			// the same objects by id for CommandParser; both describe only the action that is
			// currently open.
			final LinkedList<ActionParam> paramList = new LinkedList<ActionParam>();
			final LinkedList<ActionParameter> typeList = new LinkedList<ActionParameter>();
			Map<String, ActionParam> params = new HashMap<String, ActionParam>();

			// sub-actions support
			final Stack<Action> actionStack = new Stack<Action>();
			final Stack<String[]> actionPatternsStack = new Stack<String[]>();
			final Stack<LinkedList<ActionParam>> actionParamListStack = new Stack<LinkedList<ActionParam>>();
			final Stack<Map<String, ActionParam>> actionParamsStack = new Stack<Map<String, ActionParam>>();
			final Stack<List<Action>> actionListsStack = new Stack<List<Action>>();

			// Holds the param being read across parser events, so its nested type elements can be
			// attached when its end tag arrives.
			ActionParam param = null;

			// Group fields are copied into every action that starts while a group element is open,
			// and they are cleared when the group closes.
			String groupId = null;
			CharSequence groupName = null;
			CharSequence groupSummary = null;

			Action action = null;
			String[] patterns = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					final String tag = parser.getName();
					if (tag.equals("action")) {
						lastActionId = getAttributeString(res, parser, null, "id");

						final String id = lastActionId;
						final String name = getAttributeString(res, parser, null, "name");
						final CharSequence help = getAttributeText(res, parser, null, "help");
						final CharSequence hint = getAttributeText(res, parser, null, "hint");
						final String handlerClass = getAttributeString(res, parser, null, "handler");
						// languages is a comma-separated list that is split without trimming; a
						// missing languages attribute makes this line throw, which aborts the
						// whole load.
						final String[] languages = getAttributeString(res, parser, null, "languages").split(",");
						// The icon resource id is stored in priority below; it is 0 when the icon
						// attribute is absent.
						final int icon = parser.getAttributeResourceValue(null, "icon", 0);
						final int commandsRefId = parser.getAttributeResourceValue(null, "commands", 0);

						// A missing commands attribute leaves the id at 0, and
						// getCommandsFromResource then throws, which aborts the load.
						patterns = getCommandsFromResource(res, commandsRefId);

						action = new Action();
						action.id = id;
						action.languages = languages;
						action.title = name;
						action.displayText = help;
						action.displayHint = hint;
						action.priority = icon;
						action.groupId = groupId;
						action.shortText = groupName;
						action.description = groupSummary;

						// Handlers are created only when patterns are built; otherwise the handler
						// field stays unset.
						if (buildPatterns) {
							action.handler = (ActionHandler) Class.forName(handlerClass).getConstructor(Context.class)
									.newInstance(context);
						}
					} else if (tag.equals("group")) {
						groupId = getAttributeString(res, parser, null, "id");
						groupName = getAttributeText(res, parser, null, "name");
						groupSummary = getAttributeText(res, parser, null, "summary");
					} else if (tag.equals("subActions")) {
						// The parent's state is pushed and then reset, so sub-action elements
						// start from an empty parameter set. Copies are pushed because paramList
						// and params are cleared and reused for the children.
						actionStack.push(action);
						action = null;

						actionPatternsStack.push(patterns);
						patterns = null;

						actionParamListStack.push(new LinkedList<ActionParam>(paramList));
						paramList.clear();

						actionParamsStack.push(new HashMap<String, ActionParam>(params));
						params.clear();

						actionListsStack.push(new LinkedList<Action>());

					}
					// parameter definition
					else if (tag.equals("param")) {
						// Each param starts with a fresh type list. A type attribute gives it a
						// single type with priority 0, and any nested type elements replace that
						// type at the param's end tag.
						param = new ActionParam();
						typeList.clear();
						param.id = getAttributeString(res, parser, null, "id");
						param.sample = getAttributeString(res, parser, null, "sample");
						param.displayText = getAttributeString(res, parser, null, "help");
						param.request = getAttributeString(res, parser, null, "request");
						param.format = getAttributeString(res, parser, null, "notValid");
						final String type = getAttributeString(res, parser, null, "type");
						if (type != null) {
							final ActionParameter dt = new ActionParameter();
							dt.typeId = type;
							dt.priority = 0;
							param.types = new ActionParameter[] { dt };
						}

						paramList.add(param);
						params.put(param.id, param);
					}
					// parameter's type
					else if (tag.equals("type")) {
						// A nested type element adds a type with its priority attribute, or 0 when
						// that attribute is absent; the type belongs to the most recently opened
						// param.
						final ActionParameter dt = new ActionParameter();
						dt.typeId = getAttributeString(res, parser, null, "name");
						dt.priority = parser.getAttributeIntValue(null, "priority", 0);
						typeList.add(dt);
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					final String tag = parser.getName();
					if (tag.equals("param")) {
						// An empty typeList keeps the single type taken from the type attribute,
						// or no types if that attribute was absent.
						if (!typeList.isEmpty()) {
							param.types = typeList.toArray(new ActionParameter[typeList.size()]);
						}
					}
					// save action
					else if (tag.equals("action")) {
						// An action that does not support the app language is logged and dropped,
						// but the shared state below is reset in either case.
						if (isLanguageSupported(context, action.languages)) {
							if (paramList.size() > 0) {
								action.parameters = paramList.toArray(new ActionParam[paramList.size()]);
							}

							// aliases keeps the commands as declared in resources, while the
							// patterns below are built from the user-customised list.
							action.aliases = patterns;

							if (buildPatterns) {
								// originalPatterns is used only by the log message, to say whether
								// a failed command came from the user's additions or edits.
								final List<String> originalPatterns = Arrays.asList(patterns);
								// Applies the user's stored removals, edits and additions for this
								// action id. For example, originals {open, launch} with launch
								// removed and run added give {open, run}.
								patterns = getEffectiveCommands(context, lastActionId, patterns);

								final List<ParsedPattern> parsedList = new ArrayList<ParsedPattern>(patterns.length);
								for (final String pattern : patterns) {
									// A null result means the pattern could not be parsed against
									// params, and the command is skipped with a warning instead of
									// failing the whole action.
									final ParsedPattern parsed = CommandParser.parsePattern(context, pattern, params);
									if (parsed != null) {
										parsedList.add(parsed);
									} else {
										Log.w("ActionUtls", String.format(
												"%1$s: null pattern for command '%2$s'. (is custom? %3$b)", lastActionId,
												pattern, !originalPatterns.contains(pattern)));
									}
								}
								action.patterns = parsedList.toArray(new ParsedPattern[parsedList.size()]);
							}

							// do not insert actions without matching patterns
							if (buildPatterns && action.patterns.length <= 0) {
								Log.w("ActionUtls",
										String.format("%1$s: no pattern for action. Skipping.", lastActionId));
							} else {
								// Inside a subActions element, finished actions go to the
								// innermost child list instead of the top-level result.
								if (!actionListsStack.isEmpty()) {
									actionListsStack.peek().add(action);
								} else {
									actionList.add(action);
								}
							}
						} else {
							Log.w("ActionUtls",
									String.format("%1$s: no language support for action. Skipping.", lastActionId));
						}
						// Clearing this state stops the next action from inheriting this action's
						// parameters, commands or id.
						paramList.clear();
						params.clear();
						patterns = null;
						lastActionId = null;
						action = null;
					} else if (tag.equals("group")) {
						groupId = null;
						groupName = null;
						groupSummary = null;
					} else if (tag.equals("subActions")) {
						// Restores the parent's state saved at the start tag, so the parent's own
						// end tag saves it with its own parameters and commands. lastActionId is
						// restored as well, so messages name the parent again.
						action = actionStack.pop();
						patterns = actionPatternsStack.pop();
						paramList.clear();
						paramList.addAll(actionParamListStack.pop());
						params.clear();
						params.putAll(actionParamsStack.pop());
						lastActionId = action.id;

						final List<Action> list = actionListsStack.pop();
						// subActions stays unset when every child was dropped for its language or
						// its patterns.
						if (list.size() > 0) {
							action.subActions = list.toArray(new Action[list.size()]);
						}
					}
				}
				eventType = parser.next();
			}
			} finally {
				parser.close();
			}
		} catch (Exception e) {
			// Plugins and custom commands are never loaded when the built-in XML fails, because
			// the exception leaves the method here.
			throw new RuntimeException(String.format("Error while loading action '%s'.", lastActionId), e);
		}

		// Plugin actions follow the built-in ones, and custom commands come last.
		loadPluginActions(context, buildPatterns, actionList);
		loadCustomCommands(context, buildPatterns, actionList);

		return actionList;
	}

	/**
	 * Runs only when patterns are built, and turns each row of the custom-commands provider into a
	 * CommandAction. Type 0 commands use the shared SimpleCommandAction handler with no
	 * parameters. Type 1 commands first load their variables as parameters and use the other
	 * shared handler. Any other type is read but not added.
	 */
	private static void loadCustomCommands(Context context, boolean buildPatterns, List<Action> actionList) {

		if (buildPatterns) {
			final SimpleCommandAction simpleAction = new SimpleCommandAction(context);
			final TaskerCommandAction taskerAction = new TaskerCommandAction(context);
			// variables and phrases are reused for every command; the arrays built from them below
			// are snapshots, so clearing them for the next command does not change actions already
			// added.
			final Map<String, ActionParam> variables = new HashMap<String, ActionParam>();
			final List<ParsedPattern> phrases = new LinkedList<ParsedPattern>();

			final ContentResolver resolver = context.getContentResolver();
			final Cursor commandsCursor = resolver.query(CommandsContract.getCommandsUri(context), new String[] {
					"_id", "name", "type" },
					null, null, null);
			try {
				while (commandsCursor.moveToNext()) {
					variables.clear();
					phrases.clear();

					final long commandId = commandsCursor.getLong(0);
					final String commandName = commandsCursor.getString(1);
					final int commandType = commandsCursor.getInt(2);

					// type 1: Tasker command with variables
					if (commandType == 1) {
						final Cursor variablesCursor = resolver.query(VariablesContract.getVariablesUri(context),
								new String[] { "name", "type", "query" },
								"command_id = ?", new String[] { Long.toString(commandId) },
								null);

						try {
							while (variablesCursor.moveToNext()) {
								final ActionParam param = new ActionParam();
								param.id = variablesCursor.getString(0);
								param.request = variablesCursor.getString(2);
								param.displayText = context.getString(R.string.label_variable_name,
										variablesCursor.getString(0));
								param.types = new ActionParameter[1];

								param.types[0] = new ActionParameter();
								param.types[0].typeId = variablesCursor.getString(1);
								param.types[0].priority = 0;

								variables.put(param.id, param);
							}
						} finally {
							variablesCursor.close();
						}
					}

					// Phrases are loaded for every command type; for type 0 they are parsed
					// against an empty variable map, and any phrase that fails to parse is logged
					// and skipped.
					final Cursor phrasesCursor = resolver.query(PhrasesContract.getPhrasesUri(context),
							new String[] { "phrase" },
							"command_id = ?", new String[] { Long.toString(commandId) },
							null);
					try {
						while (phrasesCursor.moveToNext()) {
							final String pattern = phrasesCursor.getString(0);
							final ParsedPattern parsed = CommandParser.parsePattern(context, pattern, variables);
							if (parsed != null) {
								phrases.add(parsed);
							} else {
								Log.w("ActionUtils",
										String.format("%1$s: null pattern for phrase '%2$s'.", commandName, pattern));
							}
						}
					} finally {
						phrasesCursor.close();
					}

					// actual action
					CommandAction action = null;
					if (commandType == 0) {
						action = new CommandAction();
						action.id = "CustomCommand_Simple";
						action.handler = simpleAction;
					} else if (commandType == 1) {
						action = new CommandAction();
						action.handler = taskerAction;
						action.id = "CustomCommand_Tasker";
						// The parameter order follows the HashMap's iteration order, not the order
						// of the variable rows.
						action.parameters = variables.values().toArray(new ActionParam[variables.size()]);
					}

					if (action != null) {
						action.commandId = commandId;
						action.title = commandName;

						// A command with no parsable phrase is still added, with an empty patterns
						// array; built-in and plugin actions are skipped in that case.
						action.patterns = phrases.toArray(new ParsedPattern[phrases.size()]);
						action.aliases = null;
						action.groupId = null;
						// The wildcard language makes custom commands pass isLanguageSupported for
						// any app language.
						action.languages = new String[] { "*" };
						actionList.add(action);
					}

				}
			} finally {
				commandsCursor.close();
			}
		}

	}

	/**
	 * Uses the same receiver query and permission filter as loadPluginDataTypes, but reads
	 * voiceControlActions in the actions namespace and parses only pluginSpecVersion 1.0. Each
	 * action becomes an ActionInfo whose id is the plugin package, a dot and the declared id, and
	 * it gets a new PluginActionV1_0 when patterns are built. An exception skips the rest of that
	 * plugin, while actions it already added remain in the list.
	 */
	private static void loadPluginActions(final Context context, final boolean buildPatterns,
			final List<Action> actionList) {
		final Intent intent = new Intent("com.voicecontrolapp.klets.api.INTENT_EXECUTE_ACTION");
		final PackageManager packageManager = context.getPackageManager();
		final List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent,
				PackageManager.GET_META_DATA);
		String actionId = null;
		for (ResolveInfo info : receivers) {
			try {
				final String packageName = info.activityInfo.packageName;
				final String permission = info.activityInfo.permission;

				if (permission != null) {
					if (packageManager.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_DENIED) {
						Log.w("PluginSystem", String.format("Ignoring plugin '%s' due permission '%s' not holded by KLets.", info, permission));
						continue;
					}
				}

				if (packageName != null) {
					final ApplicationInfo appInfo = info.activityInfo.applicationInfo;
					if (appInfo.metaData.containsKey("voiceControlActions")) {
						// Attributes that reference resources are resolved against the plugin's
						// own Resources, not against this app's.
						final Resources res = packageManager.getResourcesForApplication(appInfo);
						final int actionsRefId = appInfo.metaData.getInt("voiceControlActions");
						final XmlResourceParser configurationParser = packageManager.getXml(packageName, actionsRefId,
								appInfo);

						try {
							configurationParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);

							// search the closest tag which defines the plugin
							// spec version.
							String version = null;
							// As with data types, this leaves the parser just past the actions
							// start tag, or exhausts the document when no such tag exists.
							while (version == null && configurationParser.getEventType() != XmlPullParser.END_DOCUMENT) {
								if (configurationParser.getEventType() == XmlPullParser.START_TAG) {
									if ("actions".equals(configurationParser.getName())) {
										version = configurationParser.getAttributeValue(
												"http://api.voicecontrolapp.com/actions", "pluginSpecVersion");
									}
								}
								configurationParser.next();
							}

							if (version != null) {
								if ("1.0".equals(version)) {

									// Plugin actions cannot nest here, so one parameter list and
									// one map are reused and reset after each action end tag.
									final LinkedList<ActionParam> paramList = new LinkedList<ActionParam>();
									final Map<String, ActionParam> params = new HashMap<String, ActionParam>();
									ActionInfo newAction = null;

									String[] actionCommands = null;
									while (configurationParser.getEventType() != XmlPullParser.END_DOCUMENT) {

										if (configurationParser.getEventType() == XmlPullParser.START_TAG) {
											final String tag = configurationParser.getName();
											if (tag.equals("action")) {
												// For a plugin package pkg.demo that declares the id
												// play, the action id is pkg.demo.play; this
												// prefixed id is also the key for the user's command
												// customisations.
												actionId = appInfo.packageName
														+ "."
														+ getAttributeString(res, configurationParser,
																"http://api.voicecontrolapp.com/actions", "id");

												final String id = getAttributeString(res, configurationParser,
														"http://api.voicecontrolapp.com/actions", "id");
												final String name = getAttributeString(res, configurationParser,
														"http://api.voicecontrolapp.com/actions", "name");
												final int icon = configurationParser.getAttributeResourceValue(
														"http://api.voicecontrolapp.com/actions", "icon", 0);
												final CharSequence help = getAttributeText(res, configurationParser,
														"http://api.voicecontrolapp.com/actions", "help");
												final CharSequence hint = getAttributeText(res, configurationParser,
														"http://api.voicecontrolapp.com/actions", "hint");
												final String configIntent = getAttributeString(res, configurationParser,
														"http://api.voicecontrolapp.com/actions", "configIntent");
												final String[] languages = getAttributeString(res, configurationParser,
														"http://api.voicecontrolapp.com/actions", "languages")
														.split(",");

												final int commandsRefId = configurationParser
														.getAttributeResourceValue("http://api.voicecontrolapp.com/actions",
																"commands", 0);

												actionCommands = getCommandsFromResource(res, commandsRefId);

												// keyword keeps the raw declared id, argument keeps
												// the plugin package and fallback keeps the
												// configIntent attribute. The action is grouped
												// under the package name, with a label built from
												// the plugin app's label.
												newAction = new ActionInfo();
												newAction.keyword = id;
												newAction.argument = appInfo.packageName;
												newAction.id = actionId;
												newAction.languages = languages;
												newAction.title = name;
												newAction.displayText = help;
												newAction.displayHint = hint;
												newAction.priority = icon;
												newAction.fallback = configIntent;
												newAction.groupId = appInfo.packageName;
												newAction.shortText = context.getString(R.string.group_plugin_prefix,
														appInfo.loadLabel(packageManager));

												if (buildPatterns) {
													newAction.handler = new PluginActionV1_0(context);
												}
											} else if (tag.equals("param")) {
												// parameter definition
												final ActionParam param = new ActionParam();
												param.id = getAttributeString(res, configurationParser,
														"http://api.voicecontrolapp.com/actions", "id");
												param.sample = getAttributeString(res, configurationParser,
														"http://api.voicecontrolapp.com/actions", "sample");
												param.displayText = getAttributeString(res, configurationParser,
														"http://api.voicecontrolapp.com/actions", "help");
												param.request = getAttributeString(res, configurationParser,
														"http://api.voicecontrolapp.com/actions", "request");
												param.format = getAttributeString(res, configurationParser,
														"http://api.voicecontrolapp.com/actions", "notValid");

												final String type = getAttributeString(res, configurationParser,
														"http://api.voicecontrolapp.com/actions", "type");

												// Every plugin param has exactly one type, with
												// priority 0, taken from its type attribute; nested
												// type elements are not read here.
												final ActionParameter dt = new ActionParameter();
												dt.typeId = type;
												dt.priority = 0;

												param.types = new ActionParameter[] { dt };
												paramList.add(param);
												params.put(param.id, param);
											}
										} else if (configurationParser.getEventType() == XmlPullParser.END_TAG) {
											if (configurationParser.getName().equals("action")) {
												// check language support and
												// save
												if (isLanguageSupported(context, newAction.languages)) {
													if (paramList.size() > 0) {
														newAction.parameters = paramList.toArray(new ActionParam[paramList
																.size()]);
													}

													newAction.aliases = actionCommands;

													if (buildPatterns) {
														final List<String> originalPatterns = Arrays
																.asList(actionCommands);
														actionCommands = getEffectiveCommands(context, actionId,
																actionCommands);

														final List<ParsedPattern> parsedList = new ArrayList<ParsedPattern>(
																actionCommands.length);
														for (final String pattern : actionCommands) {
															final ParsedPattern parsed = CommandParser.parsePattern(
																	context, pattern, params);
															if (parsed != null) {
																parsedList.add(parsed);
															} else {
																Log.w("ActionUtls",
																		String.format(
																				"%1$s: null pattern for command '%2$s'. (is custom? %3$b)",
																				actionId, pattern,
																				!originalPatterns.contains(pattern)));
															}
														}
														newAction.patterns = parsedList.toArray(new ParsedPattern[parsedList
																.size()]);
													}

													// The same rule as for built-in actions applies:
													// with buildPatterns, an action whose commands all
													// failed to parse is skipped.
													if (buildPatterns && newAction.patterns.length <= 0) {
														Log.w("ActionUtls",
																String.format(
																		"%1$s: no pattern for action. Skipping.",
																		actionId));
													} else {
														actionList.add(newAction);
													}
												} else {
													Log.w("ActionUtls",
															String.format(
																	"%1$s: no language support for action. Skipping.",
																	actionId));
												}

												paramList.clear();
												params.clear();
												actionId = null;
												actionCommands = null;
												newAction = null;
											}
										}

										configurationParser.next();
									}
								}
							}
						} finally {
							configurationParser.close();
						}
					}
				}
			} catch (Exception e) {
				Log.w("PluginSystem", String.format("Error while loading a plugin for '%s'", info), e);
			}
		}
	}

	/**
	 * A string-array resource yields its items, a string resource is split into lines by
	 * VoiceTextUtils, and any other resource type throws IllegalArgumentException. An id of 0, or
	 * one unknown to res, makes getResourceTypeName throw before any branch runs.
	 */
	private static final String[] getCommandsFromResource(final Resources res, final int commandsRefId) {
		final String commandsRefType = res.getResourceTypeName(commandsRefId);
		final String[] commands;
		if ("array".equals(commandsRefType)) {
			commands = res.getStringArray(commandsRefId);
		} else if ("string".equals(commandsRefType)) {
			final String str = res.getString(commandsRefId);
			commands = VoiceTextUtils.splitLines(str);
		} else {
			throw new IllegalArgumentException("Unknown resource type for commands: " + commandsRefType);
		}
		return commands;
	}

	private static boolean isLanguageSupported(final Context context, final String[] languages) {
		final boolean result;
		// languages counts as a wildcard only when it is exactly the single entry "*"; a "*" mixed
		// with other entries matches nothing.
		if (languages.length != 1 || !"*".equals(languages[0])) {
			final Locale appLocale = AndroidUtils.getAppLocale(context);
			final String language = appLocale.getLanguage();
			boolean found = false;

			// Entries are compared with the locale's language code, ignoring case and without
			// trimming, so {"en","it"} with an Italian app locale returns true.
			for (final String lan : languages) {
				if (lan.equalsIgnoreCase(language)) {
					found = true;
					break;
				}
			}
			result = found;
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Sorts a copy of the actions with ActionComparator, leaving the input list untouched, and
	 * buckets them by groupId in a LinkedHashMap. Groups appear in the order their first action
	 * appears after sorting, and actions keep that sorted order inside each group. Actions without
	 * a groupId go under standardActions.
	 */
	public static Map<String, List<Action>> groupActionsByGroup(final List<Action> actions) {
		final List<Action> ungroupedActions = new ArrayList<Action>(actions);
		Collections.sort(ungroupedActions, new ActionComparator());

		final Map<String, List<Action>> groupedActions = new LinkedHashMap<String, List<Action>>();
		for (final Action action : ungroupedActions) {
			final String group;
			if (action.groupId != null) {
				group = action.groupId;
			} else {
				group = "standardActions";
			}

			List<Action> groupActions = groupedActions.get(group);
			if (groupActions == null) {
				groupActions = new LinkedList<Action>();
				groupedActions.put(group, groupActions);
			}
			groupActions.add(action);
		}

		return groupedActions;
	}

	/**
	 * Returns null when the attribute is absent. A value starting with @ is a resource reference
	 * and is resolved to the referenced string; it is kept raw if the resource id reads as 0.
	 */
	private static String getAttributeString(Resources res, XmlResourceParser parser, String namespace, String name) {
		String value = parser.getAttributeValue(namespace, name);
		if (value != null && value.startsWith("@")) {
			final int refId = parser.getAttributeResourceValue(namespace, name, 0);
			if (refId != 0) {
				value = res.getString(refId);
			}
		}
		return value;
	}

	/**
	 * Works like getAttributeString but resolves references with getText, so styled text in the
	 * resource keeps its spans.
	 */
	private static CharSequence getAttributeText(Resources res, XmlResourceParser parser, String namespace, String name) {
		final String rawValue = parser.getAttributeValue(namespace, name);
		CharSequence value = rawValue;
		if (value != null && rawValue.startsWith("@")) {
			final int refId = parser.getAttributeResourceValue(namespace, name, 0);
			if (refId != 0) {
				value = res.getText(refId);
			}
		}
		return value;
	}

	/**
	 * Runs the intent with the remembered preferred activity or the system
	 * default one; otherwise lets the user choose among the matching activities.
	 */
	public static ActionResult resolveIntent(Context context, Intent intent, IntentHandler handler) {
		final PackageManager packageManager = context.getPackageManager();

		// key identifying this kind of intent in the preferences
		final StringBuilder keyBuilder = new StringBuilder();
		if (intent.getAction() != null) {
			keyBuilder.append(intent.getAction());
			keyBuilder.append("#");
		}
		if (intent.getCategories() != null) {
			final List<String> categories = new ArrayList<String>(intent.getCategories());
			// Categories are sorted so the key does not depend on the order in which the category
			// set is iterated.
			Collections.sort(categories);
			for (final String category : categories) {
				keyBuilder.append(category);
				keyBuilder.append("#");
			}
		}
		final Uri data = intent.getData();
		final String type = intent.resolveType(context);
		if (type != null) {
			keyBuilder.append(type);
			keyBuilder.append("#");
		}
		if (data != null && data.getScheme() != null && !"file".equals(data.getScheme())
				&& !"content".equals(data.getScheme())) {
			keyBuilder.append(data.getScheme());
			keyBuilder.append("#");
		}
		final String intentKey = keyBuilder.toString();
		final String packageNameKey = intentKey + ".preferredIntent_packageName";
		final String activityNameKey = intentKey + ".preferredIntent_name";

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String preferredPackage = prefs.getString(packageNameKey, null);
		final String preferredActivity = prefs.getString(activityNameKey, null);
		// A remembered choice is applied by making the intent explicit. If that activity no longer
		// resolves, the component and both stored keys are removed, and resolution continues as if
		// nothing had been stored.
		if (preferredPackage != null && preferredActivity != null) {
			intent.setComponent(new ComponentName(preferredPackage, preferredActivity));
			// the preferred activity is gone: forget it
			if (packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
				intent.setComponent(null);
				final SharedPreferences.Editor editor = prefs.edit();
				editor.remove(packageNameKey);
				editor.remove(activityNameKey);
				AndroidUtils.applyEditor(editor);
			}
		}

		// With a valid remembered component, the query returns only that activity, so the intent
		// is run directly.
		final List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		ActionResult result;
		if (activities.size() == 1) {
			result = handler.handleIntent(intent);
		} else {
			final Collection<String> labels = new ArrayList<String>(activities.size());
			final List<ActionResult> choices = new ArrayList<ActionResult>(activities.size());
			// If the system's resolved activity is one of the candidates, the intent is made
			// explicit for it and run at once, before any choice is offered.
			final ResolveInfo defaultInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (defaultInfo != null) {
				final ActivityInfo defaultActivity = defaultInfo.activityInfo;
				for (final ResolveInfo candidate : activities) {
					final ActivityInfo activity = candidate.activityInfo;
					if (activity.packageName.equals(defaultActivity.packageName)
							&& activity.name.equals(defaultActivity.name)) {
						intent.setComponent(new ComponentName(activity.packageName, activity.name));
						return handler.handleIntent(intent);
					}

					// The label comes from the activity's own label resource and falls back to the
					// application label; a candidate with no label at all is not offered.
					CharSequence label = null;
					if (activity.labelRes != 0) {
						label = packageManager.getText(activity.packageName, activity.labelRes,
								activity.applicationInfo);
					}
					if (label == null) {
						label = packageManager.getApplicationLabel(activity.applicationInfo);
					}
					if (label != null) {
						labels.add(label.toString());
						// Each choice is an OK result whose AppChoiceHandler post-action is given
						// this activity, the intent, the handler and both preference keys.
						final ActionResult choice = new ActionResult(ResultStatus.OK, ResultFollowUp.BACK);
						choice.postAction = new AppChoiceHandler(context, packageNameKey, activity,
								activityNameKey, intent, handler);
						choices.add(choice);
					}
				}

				// When only one candidate has a label, its post-action runs without asking the
				// user.
				if (choices.size() == 1) {
					return choices.get(0).postAction.createResult();
				}
				if (choices.size() == 0) {
					return new ActionResult(ResultStatus.ERROR, ResultFollowUp.NONE,
							context.getString(R.string.errore_activity_not_found));
				}

				final String title = context.getString(R.string.action_multiple_results_results_applications,
						Integer.valueOf(labels.size()));
				// Otherwise a MULTIPLE result lists the labels; nextResults and followUps line up
				// by index, so the n-th label selects the n-th choice.
				result = new ActionResult(ResultStatus.MULTIPLE, ResultFollowUp.THIS,
						MultipleResultAction.buildResultsMessage(context, title, labels));
				result.hint = title;
				result.nextResults = choices;
				result.followUps = labels;
				return result;
			}
			// Reached when resolveActivity returns null, so no choice list can be built.
			result = new ActionResult(ResultStatus.ERROR, ResultFollowUp.NONE,
					context.getString(R.string.errore_activity_not_found));
		}
		return result;
	}

	/**
	 * Runs the only option directly, otherwise lets the user choose one.
	 */
	public static ActionResult resolveIntentOptions(Context context, Collection<ResolvedAction> options,
			IntentHandler handler) {
		ActionResult result;
		// Exactly one option runs its intent through the handler at once. Any other count, zero
		// included, builds a MULTIPLE result whose choices follow the collection's iteration
		// order, each labelled with its spokenName and carrying a PreferredAppHandler for that
		// option.
		if (options.size() == 1) {
			result = handler.handleIntent(options.iterator().next().intent);
		} else {
			final Collection<String> labels = new ArrayList<String>(options.size());
			final List<ActionResult> choices = new ArrayList<ActionResult>(options.size());
			for (final ResolvedAction option : options) {
				labels.add(option.spokenName);
				final ActionResult choice = new ActionResult(ResultStatus.OK, ResultFollowUp.BACK);
				choice.postAction = new PreferredAppHandler(context, option, handler);
				choices.add(choice);
			}
			final String title = context.getString(R.string.action_multiple_results_results_applications,
					Integer.valueOf(labels.size()));
			result = new ActionResult(ResultStatus.MULTIPLE, ResultFollowUp.THIS,
					MultipleResultAction.buildResultsMessage(context, title, labels));
			result.hint = title;
			result.nextResults = choices;
			result.followUps = labels;
		}
		return result;
	}

	/**
	 * The disabled list is a semicolon-separated string of action ids stored under
	 * comandi_disabilitati; an action is enabled unless its id exactly equals one of the entries.
	 */
	public static boolean isActionEnabled(Context context, Action action) {
		final String disabled = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("comandi_disabilitati", "");
		return disabled == null || !Arrays.asList(disabled.split(";")).contains(action.id);
	}

	/**
	 * Linear search that returns the first action with an equal id, or null when none matches.
	 */
	public static Action findActionById(String id, Action[] actions) {
		for (final Action action : actions) {
			if (action.id.equals(id)) {
				return action;
			}
		}
		return null;
	}

	/**
	 * True when any stored removal, edit or addition for actionId still applies to the given
	 * commands, using the same filtering that getEffectiveCommands uses.
	 */
	public static boolean hasCustomizedCommands(Context context, String actionId, String[] commands) {
		final List<String> removed = getRemovedCommands(context, actionId, commands);
		final Map<String, String> modified = getModifiedCommands(context, actionId, commands);
		final List<String> added = getAddedCommands(context, actionId, commands);
		return !removed.isEmpty() || !modified.isEmpty() || !added.isEmpty();
	}

	/**
	 * Applies the user's removed, modified and added commands to the original ones.
	 */
	private static String[] getEffectiveCommands(Context context, String actionId, String[] commands) {
		final LinkedList<String> effective = new LinkedList<String>();
		final List<String> removed = getRemovedCommands(context, actionId, commands);
		final Map<String, String> modified = getModifiedCommands(context, actionId, commands);
		final List<String> added = getAddedCommands(context, actionId, commands);
		// Originals keep their order: removed ones are dropped and edited ones are replaced by
		// their new text, trimmed; additions are appended untrimmed. For originals {open app,
		// launch app}, with launch app removed, open app edited to start app and run app added,
		// the result is {start app, run app}.
		for (String command : commands) {
			if (!removed.contains(command)) {
				if (modified.containsKey(command)) {
					command = modified.get(command);
				}
				effective.add(command.trim());
			}
		}
		effective.addAll(added);
		return effective.toArray(new String[effective.size()]);
	}

	/**
	 * Reads the stored additions for actionId from action_preferences, one per line, and drops any
	 * that equal an original so they are not duplicated.
	 */
	public static List<String> getAddedCommands(Context context, String actionId, String[] commands) {
		final List<String> original = Arrays.asList(commands);
		final SharedPreferences prefs = context.getSharedPreferences("action_preferences", Context.MODE_PRIVATE);
		final List<String> added = new LinkedList<String>(Arrays.asList(VoiceTextUtils.splitLines(prefs.getString(
				actionId + ".added_commands", ""))));
		final Iterator<String> iterator = added.iterator();
		while (iterator.hasNext()) {
			if (original.contains(iterator.next())) {
				iterator.remove();
			}
		}
		// modified entries whose original command no longer exists count as added
		for (final Map.Entry<String, String> entry : VoiceTextUtils.parseKeyValues(
				VoiceTextUtils.splitLines(prefs.getString(actionId + ".modified_commands", ""))).entrySet()) {
			if (!original.contains(entry.getKey())) {
				added.add(entry.getValue());
			}
		}
		return added;
	}

	/**
	 * Parses the stored edits for actionId as key-value lines and keeps only those whose key is
	 * still one of the given commands; edits of vanished originals are reported by
	 * getAddedCommands instead.
	 */
	public static Map<String, String> getModifiedCommands(Context context, String actionId, String[] commands) {
		final SharedPreferences prefs = context.getSharedPreferences("action_preferences", Context.MODE_PRIVATE);
		final List<String> original = Arrays.asList(commands);
		final Map<String, String> modified = VoiceTextUtils.parseKeyValues(VoiceTextUtils.splitLines(prefs.getString(
				actionId + ".modified_commands", "")));
		final Iterator<Map.Entry<String, String>> iterator = modified.entrySet().iterator();
		while (iterator.hasNext()) {
			if (!original.contains(iterator.next().getKey())) {
				iterator.remove();
			}
		}
		return modified;
	}

	/**
	 * Keeps only the stored removals for actionId that still name one of the given commands, so
	 * removals of commands that are no longer declared have no effect.
	 */
	public static List<String> getRemovedCommands(Context context, String actionId, String[] commands) {
		final List<String> original = Arrays.asList(commands);
		final SharedPreferences prefs = context.getSharedPreferences("action_preferences", Context.MODE_PRIVATE);
		final LinkedList<String> removed = new LinkedList<String>(Arrays.asList(VoiceTextUtils.splitLines(prefs
				.getString(actionId + ".removed_commands", ""))));
		final Iterator<String> iterator = removed.iterator();
		while (iterator.hasNext()) {
			if (!original.contains(iterator.next())) {
				iterator.remove();
			}
		}
		return removed;
	}
}
