/*
 * Tracks voice-command navigation and runs the actions matched from spoken input. The constructor
 * loads the enabled actions, keeps the "special" group for lookup by id, and pushes the rest, plus
 * quit and help, as the root menu. findParseResults submits one parse task per pattern of each
 * visible action to a thread pool. executeParseResult or executeActionById then runs the chosen
 * handler and passes its ActionResult to handleResult, which pushes or pops the parallel menu,
 * action-list, result and parse-result stacks. The prompt, hint, position, help and state
 * accessors read the tops of those stacks, and reset cuts them back to the root list.
 */
package com.zensadex.android.voicecontrolcommons.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.activity.support.DonatePayPalActivity;
import com.zensadex.android.voicecontrolcommons.activity.support.VotePlayStoreActivity;
import com.zensadex.android.voicecontrolcommons.e.NamedThreadFactory;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionHandler;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.handler.impl.special.MultipleResultAction;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.core.action.model.ActionParam;
import com.zensadex.android.voicecontrolcommons.parser.CommandInfo;
import com.zensadex.android.voicecontrolcommons.parser.CommandParser;
import com.zensadex.android.voicecontrolcommons.parser.ParsedPattern;
import com.zensadex.android.voicecontrolcommons.parser.PatternToken;
import com.zensadex.android.voicecontrolcommons.parser.TokenMatch;
import com.zensadex.android.voicecontrolcommons.util.ActionUtils;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.DebugLog;
import com.zensadex.android.voicecontrolcommons.util.SharedObjectCache;
import com.zensadex.android.voicecontrolcommons.util.StatisticsHelper;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;

/**
 * Main class used for managing actions. It holds parsing and executing of the actions.
 *
 * @see #findParseResults(String)
 * @see #handleResult(ActionResult, Action, ParseResult)
 */
public final class ActionManager {
	/** The currently open context */
	final Context context;
	/** Internal map used for generic actions lookup */
	final Map<String, Action> actionsById;
	/** Stack used for returning to a previous menu */
	final Stack<Collection<Action>> actionStack;
	/** Stack used for maintaining the menu calling order */
	final Stack<Action> menuStack;
	/** Stack used for storing incoming results and hints */
	final Stack<ActionResult> resultStack;
	/** Stack used for secondary parse results */
	final Stack<ParseResult> parseResultStack;
	/** Follow-up target of the last handled result */
	private ResultFollowUp lastResultTarget;
	/** Holder for the asynchronous result */
	private ParseResult asyncParseResult;
	/** The main command parser instance */
	final CommandParser parser;
	/** The main executor used for managing the computation of parse results */
	final ExecutorService executor;
	/** Second executor, created with the same thread factory */
	final ExecutorService asyncExecutor;
	/** The callback used for notifying the current caller */
	final ErrorCallback callback;
	/** The callback passed to the {@link ActionHandler}s for returning results */
	private final ActionCallback handlerCallback;

	/**
	 * Constructor
	 *
	 * @param context The context from which to build the manager
	 * @param callback The callback used for notifying data to the caller
	 */
	public ActionManager(Context context, ErrorCallback callback) {
		// In handleResult the menu, action-list and result stacks are pushed together, while
		// parseResultStack only gains entries for CONTINUE and post-action results; actionStack
		// also holds one extra entry at the bottom, the root list pushed below.
		this.actionsById = new HashMap<String, Action>();
		this.actionStack = new Stack<Collection<Action>>();
		this.menuStack = new Stack<Action>();
		this.resultStack = new Stack<ActionResult>();
		this.parseResultStack = new Stack<ParseResult>();
		// lastResultTarget is read by getPositionText, and asyncParseResult is held from an ASYNC
		// result until handleResultAndClear consumes it.
		this.lastResultTarget = null;
		this.asyncParseResult = null;

		this.context = context;
		this.callback = callback;
		// The same listener instance is passed to every handler call, so handlers report back
		// through this manager.
		this.handlerCallback = new ActionListener(this);
		this.parser = new CommandParser(context, ActionUtils.loadDataTypes(context));

		// Both pools get one thread per available processor, and their threads take the priority
		// of the thread that builds the manager.
		final ThreadFactory factory = new NamedThreadFactory(Thread.currentThread().getPriority());
		final int processors = Runtime.getRuntime().availableProcessors();
		this.executor = Executors.newFixedThreadPool(processors, factory);
		this.asyncExecutor = Executors.newFixedThreadPool(processors, factory);

		// Each loaded action lands in one of three places: enabled actions outside the special
		// group stay in the root list, enabled special ones move to the id map, and disabled ones
		// are dropped.
		final List<Action> actionList = ActionUtils.loadActions(context, true);
		for (final Iterator<Action> iterator = actionList.iterator(); iterator.hasNext(); ) {
			final Action action = iterator.next();
			if (ActionUtils.isActionEnabled(context, action)) {
				// Special actions are kept only for lookup by id
				if (action.groupId != null && "special".equals(action.groupId)) {
					iterator.remove();
					actionsById.put(action.id, action);
				}
				// Enabled, non-special actions stay in the list and become the root menu.
				continue;
			}

			// Disabled actions are removed and are not registered by id either, so a disabled
			// special action cannot be looked up.
			iterator.remove();
		}

		// quit and help come from the id map; if either was missing or disabled, a null is
		// appended, which getVisibleActions skips.
		actionList.add(actionsById.get("quit"));
		actionList.add(actionsById.get("help"));

		// This root list sits at the bottom of actionStack, and reset and the BACK branch of
		// handleResult keep it there.
		this.actionStack.push(actionList);
		// Registering under a fixed cache key lets code that holds the shared cache reach this
		// manager.
		SharedObjectCache.getCache().put("ACTION_MANAGER_KEY", this);
	}

	/**
	 * Calculates the literal string length before an input index
	 *
	 * @param index The index up to which make the calculation
	 * @param result The parse result to use for the calculation
	 */
	static int literalLengthBefore(int index, ParseResult result) {
		// Sums the literal token lengths that come before the variable token at position index,
		// counting variables from zero. For tokens "turn", var, "on", var: index 0 gives 4, and
		// index 1 gives 4 + 2 = 6.
		int currentIndex = 0;
		int totalLength = 0;
		for (final TokenMatch match : result.parseResult.matches.matches) {
			// currentIndex counts the variables passed so far; once it exceeds index, the later
			// literals are not counted.
			if (currentIndex > index) {
				break;
			}
			else if (!match.token.literal) {
				currentIndex++;
				continue;
			}

			totalLength += match.token.text.length();
		}

		return totalLength;
	}

	/**
	 * Finds all the {@link ParseResult}s that match an input string
	 *
	 * @param input The input string
	 */
	final List<ParseResult> findParseResults(String input) {
		// The list is wrapped because the tasks run on pool threads and share it.
		final List<ParseResult> results = Collections.synchronizedList(new LinkedList<ParseResult>());
		final BlockingQueue<Future<?>> futures = new LinkedBlockingQueue<Future<?>>();
		// Only the actions visible on the current menu are parsed, with one task per pattern.
		for (final Action action : getVisibleActions()) {
			for (final ParsedPattern pattern : action.patterns) {
				final ParseTask task = new ParseTask(ActionManager.this, input, pattern, action, results, futures);
				try {
					// The queue is unbounded, so put does not block; if it is interrupted anyway,
					// that future is not queued and is not waited for below.
					futures.put(this.executor.submit(task));
				}
				catch (InterruptedException ex) {
					// Ignored
				}
			}
		}

		// Interruption and cancellation are ignored, so the list can be returned before every task
		// has finished. A task failure is rethrown unchecked. Polled, not iterated: the parse tasks
		// queue their builders while this loop runs.
		Future<?> future;
		while ((future = futures.poll()) != null) {
			try {
				future.get();
			}
            catch (final InterruptedException ex) {
                // Ignored
            }
            catch (final CancellationException ex) {
                // Ignored
            }
            catch (final ExecutionException ex) {
				throw new RuntimeException(ex);
			}
		}

		return results;
	}

	/** Finds the current action being handled on top of the stack */
	final Action currentAction() {
		// Returns null at the root menu, before any action has been pushed.
		return (this.menuStack.size() > 0) ? this.menuStack.peek() : null;
	}

	/** Gets the actions that are currently visibile inside the stack */
	private Collection<Action> getVisibleActions() {
		// peek needs a non-empty actionStack, which the root list pushed by the constructor
		// provides.
		final Collection<Action> items = actionStack.peek();
		final Collection<Action> visibleActions = new ArrayList<Action>(items.size());
		final Action currentAction = this.currentAction();
		for (final Action action : items) {
			//noinspection ConstantConditions
			if (action != null && action.handler.canContinue(action, currentAction)) {
				visibleActions.add(action);
			}
		}

		return visibleActions;
	}

	/** Returns <code>true</code> when an action requires confirmation, <code>false</code> otherwise */
	public final boolean needsConfirmation(ParseResult result) {
		final Action action = result.action;
		final boolean needsConfirmation;
        // Nothing is confirmed while a confirmation is already on top, which stops confirmations
        // from nesting.
        if (action == null || isConfirming()) {
            needsConfirmation = false;
        }
        else {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            final String nonRequireString = preferences.getString("non_richiedere_confirm", null);
            // The preference holds action ids separated by semicolons. A missing or blank value
            // means every action asks; with "quit;help", the help action skips confirmation and
            // any other id still asks.
            needsConfirmation = VoiceTextUtils.isBlank(nonRequireString) || !Arrays.asList(nonRequireString.split(";")).contains(action.id);
        }

		return needsConfirmation;
	}

	/** Confirms a parse result calling the appropriate callbacks */
	public final void confirmParseResult(ParseResult result, final Runnable successCallback, final Runnable failureCallback) {
		// The spoken prompt is the confirmation string formatted with the result's text-to-speech
		// text.
		askConfirmation(context.getString(R.string.speak_confirm, result.ttsText), successCallback, failureCallback);
	}

	/** Asks for user confirmation with an arbitrary string */
	public final void askConfirmation(String prompt, final Runnable successCallback, final Runnable failureCallback) {
		// The success and failure runnables are wrapped in handlers and carried on the result, for
		// the CONFIRM branch of handleResult to store.
		final ActionResult result = new ActionResult(ResultStatus.CONFIRM, ResultFollowUp.PARENT, prompt);
		result.successAction = new BackActionHandler(ActionManager.this, successCallback);
		result.failureAction = new OkActionHandler(ActionManager.this, failureCallback);
		// There is no parsed command here, so null is passed as the parse result and nothing
		// reaches parseResultStack.
		handleResult(result, this.actionsById.get("confirm"), null);
	}

    /**
     * Executes the action linked to a {@link ParseResult}
     *
     * @param result The parse result to be used for the calculation
     */
	public final synchronized void executeParseResult(final ParseResult result) {
		// Synchronized with executeActionById, handleResultAndClear and the async checks, so
		// handler runs and stack changes do not interleave.
		DebugLog.debug("action_manager", "Executing parsed result: %1$s", result);

		// Send tracking event
		final Action action = result.action;
		if (StatisticsHelper.isStatisticsEnabled(this.context)) {
			StatisticsHelper.sendTrackingEvent(this.context, "action", "execution", action.id, new LinkedHashMap<String, String>());
		}

		// The debug entry stays set until clearDebugAction below, so if the handler throws, it
		// still names the action that was running.
		saveDebugAction("execute - " + action.title);
		// The last argument is the parent menu action. With menuStack [A, B], executing B passes A
		// (the entry below itself), and executing C passes B. With only [B], executing B passes
		// null.
		final ActionResult handlerResult = action.handler.handle(
				action,
				result.parseResult.variables,
				this.handlerCallback,
				(this.currentAction() == action) ? ((this.menuStack.size() > 1) ? this.menuStack.get(this.menuStack.size() - 2) : null) : this.currentAction()
		);

        // Check if ask for votes
		if (handlerResult != null) {
			// Tracks the successful executions
			if (StatisticsHelper.isStatisticsEnabled(this.context) && handlerResult.result == ResultStatus.OK) {
				StatisticsHelper.sendCustomMetrics(this.context, "action", "execution", action.id, new int[]{StatisticsHelper.notificationId});
			}

            final Context context = this.context;
            if (handlerResult.result == ResultStatus.OK) {
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // Each OK result raises the counter until it passes 20. Starting from 0, the 21st
                // OK result stores 21, and from the 22nd OK result on, the prompt branch is
                // checked instead.
                long playStoreCheckedTimes = preferences.getLong("play_store_vote_time_checked", 0L);
                if (playStoreCheckedTimes > 20L) {
                    final long nowTime = System.currentTimeMillis();
                    final long waitTime = preferences.getLong("play_store_vote_wait_for_ask", 0L);
                    // The asked flag makes the prompt appear at most once; the wait-for-ask time
                    // defaults to 0, so without a stored value only the flag gates it.
                    if (!preferences.getBoolean("play_store_vote_asked", false) && nowTime >= waitTime) {
                        final Intent resultIntent = new Intent(context, VotePlayStoreActivity.class);
                        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same pending intent
                        // slot on each build.
                        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        final String text = context.getString(R.string.title_notification_like);
                        final Notification notification = new Notification(
                                AndroidUtils.getNotificationIconRes(),
                                text,
                                System.currentTimeMillis()
                        );

                        final String message = context.getString(R.string.message_notification_like_play_store);
                        notification.setLatestEventInfo(context, context.getString(R.string.app_name), message, pendingIntent);
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(8, notification);

                        // Setting the asked flag here is what keeps this notification from being
                        // posted again.
                        final SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("play_store_vote_asked", true);
                        AndroidUtils.applyEditor(editor);
                    }
                }
                else {
                    final SharedPreferences.Editor editor = preferences.edit();
                    // The pre-increment stores the counter plus one, e.g. 5 becomes 6.
                    editor.putLong("play_store_vote_time_checked", ++playStoreCheckedTimes);
                    AndroidUtils.applyEditor(editor);
                }

                // Check for donations
                long payPalCheckedTimes = preferences.getLong("pay_pal_donate_time_checked", 0L);
                if (payPalCheckedTimes > 40L) {
                    final long nowTime = System.currentTimeMillis();
                    final long waitTime = preferences.getLong("pay_pal_donate_wait_for_ask", 0L);
                    if (!preferences.getBoolean("pay_pal_donate_asked", false) && nowTime >= waitTime) {
                        final Intent resultIntent = new Intent(context, DonatePayPalActivity.class);
                        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        final String text = context.getString(R.string.title_notification_donate);
                        final Notification notification = new Notification(
                                AndroidUtils.getNotificationIconRes(),
                                text,
                                System.currentTimeMillis()
                        );

                        final String message = context.getString(R.string.message_notification_donate_pay_pal);
                        notification.setLatestEventInfo(context, context.getString(R.string.app_name), message, pendingIntent);
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(10, notification);

                        final SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("pay_pal_donate_asked", true);
                        AndroidUtils.applyEditor(editor);
                    }
                }
                else {
                    final SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("pay_pal_donate_time_checked", ++payPalCheckedTimes);
                    AndroidUtils.applyEditor(editor);
                }
            }
		}

		// handleResult runs even for a null result, so the stacks and lastResultTarget stay
		// unchanged in that case.
		handleResult(handlerResult, action, result);
		clearDebugAction();
	}

	/**
	 * Executes an action explicitly specifying its id
	 *
	 * @param id The id of the action to execute
	 */
	public final synchronized ParseResult executeActionById(String id) {
		DebugLog.debug("action_manager", "Executing explicit action: %1$s", id);
		// Only actions visible on the current menu can be run by id.
		for (final Action action : this.getVisibleActions()) {
			if (id.equals(action.id)) {
				// An empty CommandInfo means the handler receives no spoken variables.
				final CommandInfo info = new CommandInfo();
				final ParseResult result = new ParseResult(info, action);
				saveDebugAction("execute - " + action.title);
				// Unlike executeParseResult, the parent passed here is always the current top of
				// menuStack, even when it is this same action.
				final ActionResult handlerResult = action.handler.handle(
						action,
						result.parseResult.variables,
						this.handlerCallback,
						this.currentAction());

				// Statistics are sent after the handler runs here, so they can include the result
				// type when there is one.
				if (StatisticsHelper.isStatisticsEnabled(this.context)) {
					final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
					if (handlerResult != null) {
						params.put("Result Type", handlerResult.result.toString());
					}
					StatisticsHelper.sendTrackingEvent(this.context, "action", "execution", action.id, params);
				}

				handleResult(handlerResult, action, result);
				clearDebugAction();
				return result;
			}
		}

		// Ids that are unknown or not visible on the current menu end here.
		throw new IllegalArgumentException(String.format("No action found for id '%s'", id));
	}

	/** Gets the action description associated for the given action id */
	public final String getActionDescription(String id) {
		for (final Action action : this.getVisibleActions()) {
			if (id.equals(action.id)) {
				return action.title;
			}
		}

		// Returns null for ids that are unknown or not visible on the current menu.
		return null;
	}

    /**
     * Handles an {@link ActionResult}
     *
     * @param result Result object to be processed
     * @param action Action associated to the result
     * @param parseResult {@link ParseResult} returned by the parser during the result generation (only for conditional results)
     */
	final void handleResult(final ActionResult result, final Action action, final ParseResult parseResult) {
		DebugLog.verbose("action_manager", "Handling result for action '%s': %s", action, result);
		// A null result changes no state; only the stacks are logged.
		if (result != null) {
			// A result with a post action is stacked as-is, with its parse result, and
			// lastResultTarget is left untouched.
			if (result.postAction != null) {
				DebugLog.debug("action_manager", "Found PostAction. Handling delayed");
				this.menuStack.push(action);
				this.actionStack.push(new ArrayList<Action>(0));
				this.resultStack.push(result);
                this.parseResultStack.push(parseResult);
			}
			else {
				// The focus is recorded before any branch, so getPositionText sees it even when no
				// branch pushes anything.
				this.lastResultTarget = result.focus;

				// Enumerate the result item
				if (this.currentAction() != null && this.currentAction() == action && this.currentResult() != null && this.currentResult().result == ResultStatus.ASYNC) {
					DebugLog.debug("action_manager", "Removing previous async result");
					this.menuStack.pop();
					this.actionStack.pop();
					this.resultStack.pop();
				}
                else if (this.currentAction() != null && this.currentAction() == action && this.currentResult() != null && this.currentResult().result == ResultStatus.CONTINUE) {
                    DebugLog.debug("action_manager", "Removing previous continue result");
                    this.menuStack.pop();
                    this.actionStack.pop();
                    this.resultStack.pop();
                    this.parseResultStack.pop();
                }

				// Status branches are checked before focus branches, so for MULTIPLE, CONFIRM,
				// ASYNC and CONTINUE results the focus is recorded but does not steer navigation.
				if (result.result == ResultStatus.MULTIPLE) {
					DebugLog.debug("action_manager", "Adding '%s' to menu stack.", this.actionsById.get("multipleResults"));
					DebugLog.debug("action_manager", "Adding result to stack: %1$s", result);
					// The alternatives are registered with the multiple-results action before its
					// menu is pushed, so it can read them when it is chosen.
					MultipleResultAction.registerResults(result.followUps, result.nextResults, this.context);
					final List<Action> list = new ArrayList<Action>();
					list.add(this.actionsById.get("quit"));
					list.add(this.actionsById.get("help"));
					list.add(this.actionsById.get("back"));
					// While disambiguating, only quit, help, back and the multiple-results action
					// are reachable.
					list.add(this.actionsById.get("multipleResults"));

					this.menuStack.push(this.actionsById.get("multipleResults"));
					this.actionStack.push(list);
					this.resultStack.push(result);
				}
				else if (result.result == ResultStatus.CONFIRM) {
					DebugLog.debug("action_manager", "Adding '%s' to menu stack.", this.actionsById.get("confirm"));
					DebugLog.debug("action_manager", "Adding result to stack: %1$s", result);
					final Map<String, Object> cache = SharedObjectCache.getCache();
					// The handlers are kept in the shared cache under fixed keys, so a later
					// confirmation replaces the ones stored earlier.
					cache.put("positivePostAction", result.successAction);
					cache.put("negativePostAction", result.failureAction);

					final List<Action> list = new ArrayList<Action>();
					list.add(this.actionsById.get("confirm"));
					list.add(this.actionsById.get("repeat"));
					list.add(this.actionsById.get("quit"));
					list.add(this.actionsById.get("help"));

					this.menuStack.push(this.actionsById.get("confirm"));
					this.actionStack.push(list);
					this.resultStack.push(result);
				}
				else if (result.result == ResultStatus.ASYNC) {
					DebugLog.debug("action_manager", "Appending ASYNC result");
					// Kept so that handleResultAndClear can pass this parse result back in when
					// the asynchronous result arrives.
					this.asyncParseResult = parseResult;
					this.menuStack.push(action);
					this.actionStack.push(new ArrayList<Action>(0));
					this.resultStack.push(result);
				}
                else if (result.result == ResultStatus.CONTINUE) {
                    DebugLog.debug("action_manager", "Adding '%s' to menu stack.", action);
                    DebugLog.debug("action_manager", "Adding result to stack: %1$s", result);

                    // A CONTINUE menu offers only back, quit and help, and its parse result
                    // becomes readable through getCurrentParseResult.
                    final List<Action> list = new ArrayList<Action>();
                    list.add(this.actionsById.get("back"));
                    list.add(this.actionsById.get("quit"));
                    list.add(this.actionsById.get("help"));
                    this.menuStack.push(action);
                    this.actionStack.push(list);
                    this.resultStack.push(result);
                    this.parseResultStack.push(parseResult);
                }
				else if (result.focus == ResultFollowUp.PARENT) {
					DebugLog.debug("action_manager", "Adding temporary '%s' to menu stack.", action);
					DebugLog.debug("action_manager", "Adding temporary result to stack: %1$s", result);
					this.menuStack.push(action);
					this.actionStack.push(new ArrayList<Action>(0));
					this.resultStack.push(result);
				}
				else if (result.focus == ResultFollowUp.THIS && action.subActions != null) {
					DebugLog.debug("action_manager", "Adding '%s' to menu stack.", action);
					DebugLog.debug("action_manager", "Adding result to stack: %1$s", result);
					final List<Action> list = new ArrayList<Action>(Arrays.asList(action.subActions));
					list.add(this.actionsById.get("quit"));
					list.add(this.actionsById.get("help"));
					list.add(this.actionsById.get("back"));
					this.menuStack.push(action);
					this.actionStack.push(list);
					this.resultStack.push(result);
				}
				else if (result.focus == ResultFollowUp.BACK) {
					DebugLog.debug("action_manager", "Going back in the stack");
					// The top and the entry below it are read before popping, because isBlocking
					// needs both.
					final Action currentAction = (this.menuStack.size() > 0) ? this.menuStack.peek() : null;
					final Action previousAction = (this.menuStack.size() >= 2) ? this.menuStack.get(this.menuStack.size() - 2) : null;
					// Stack.pop throws EmptyStackException on an empty stack, so a BACK result
					// needs at least one stacked result.
					final ActionResult currentResult = this.resultStack.pop();
					// Only a CONTINUE result paired a parse result, so only then is
					// parseResultStack popped.
					if (currentResult.result == ResultStatus.CONTINUE) {
						this.parseResultStack.pop();
					}

					// A blocking handler keeps its menu and action list; only its result is
					// removed.
					if (currentAction == null || !currentAction.handler.isBlocking(currentAction, previousAction)) {
						if (this.menuStack.size() > 0) {
							DebugLog.debug("action_manager", "Removing latest menu stack element.");
							this.menuStack.pop();
						}

						// The size check keeps the root list at the bottom.
						if (this.actionStack.size() > 1) {
							DebugLog.debug("action_manager", "Removing actions from stack.");
							this.actionStack.pop();
						}
					}
				}
				else if (result.focus == ResultFollowUp.NONE) {
					// Like PARENT, this pushes an empty action list, so no action is visible while
					// it is on top.
					DebugLog.debug("action_manager", "Appending NONE result to quit");
					this.menuStack.push(action);
					this.actionStack.push(new ArrayList<Action>(0));
					this.resultStack.push(result);
				}
			}
		}

		// The stacks are logged after every call, including null results.
		this.logStacks();
	}

	/** Gets the current top action result */
	final ActionResult currentResult() {
		return (!this.resultStack.isEmpty()) ? this.resultStack.peek() : null;
	}

	/** Gets the message for the current top result */
	public final String getCurrentPrompt() {
		final ActionResult result = this.currentResult();
		return (result != null) ? result.message : null;
	}

	/** Returns the Text representing the current stack position */
	public final String getPositionText() {
		// No position is reported while a confirmation or a disambiguation is on top.
		if (this.isConfirming() || this.isMultiple()) {
			return null;
		}
		else if (this.menuStack.isEmpty() && this.lastResultTarget != null && this.lastResultTarget != ResultFollowUp.PARENT) {
			final String menuName = this.context.getString(R.string.menu_principale);
			return this.context.getString(R.string.posizione_corrente, menuName);
		}
		else if (!this.menuStack.isEmpty()){
			final Action currentAction = this.menuStack.peek();
			final Action previousAction = (this.menuStack.size() >= 2) ? this.menuStack.get(this.menuStack.size() - 2) : null;
			// Otherwise the top action's handler id is returned, except for the multiple-results
			// and confirm actions.
			if (currentAction != this.actionsById.get("multipleResults") && currentAction != this.actionsById.get("confirm")) {
				return currentAction.handler.getId();
			}
		}

		return null;
	}

	/** Indicates if the current top result is a continue result */
	public final boolean isCurrentContinue() {
		final ActionResult result = this.currentResult();
		return (result != null && result.result == ResultStatus.CONTINUE);
	}

	/** Indicates if the result stack is waiting for an asynchronous callback */
	public final synchronized boolean isAsync() {
		final ActionResult result = this.currentResult();
		return (result != null && result.result == ResultStatus.ASYNC);
	}

	/** Indicates if the asynchronous top result has its dismissed flag set */
	public final synchronized boolean isAsyncRunning() {
		// The async check comes first because it guarantees currentResult is non-null before
		// dismissed is read.
		return this.isAsync() && this.currentResult().dismissed;
	}

	/** Gets the help items for the currently visibile items in the stack */
	public final Collection<CharSequence> getHelpItems(boolean isAccessibilityEnabled) {
		// A TreeMap keyed by title returns the items sorted by title; the hint entry uses the
		// empty key, so it sorts first, and a later visible action with the same title replaces an
		// earlier one.
		final Map<String, CharSequence> helpMap = new TreeMap<String, CharSequence>();
		final Map<String, String> parameterValues = new HashMap<String, String>();
		final ActionResult result = this.currentResult();
		// The hint names a parameter of the current action, and that parameter's display text, or
		// its id, is shown.
		if (result != null && result.hint != null && this.currentAction() != null) {
			for (final ActionParam param : this.currentAction().parameters) {
				if (param.id.equals(result.hint)) {
                    if (!VoiceTextUtils.isBlank(param.displayText)) {
                        helpMap.put("", param.displayText);
                    }
                    else {
                        helpMap.put("", param.id);
                    }

					break;
				}
			}
		}

		for (final Action action : this.getVisibleActions()) {
			// Actions without a title are left out of the help.
			if (action.title != null) {
				// Use displayText first
				if (action.displayText != null) {
					// Without accessibility, the display text is used as-is, so any styling it
					// carries is kept.
					if (!isAccessibilityEnabled) {
						helpMap.put(action.title, action.displayText);
					}
					else if (!VoiceTextUtils.isBlank(action.title)) {
						// Flattened for speech: "Call\n- [name]" becomes "Call; name". Newlines
						// turn into "; ", and brackets and "- " are removed.
						final String text = action.displayText.toString().replace("\n", "; ").replace("[", "").replace("]", "").replace("- ", "").trim();
						// An empty text, or one equal to the title, gets the short title-only
						// form.
						if (text.length() == 0 || action.title.equalsIgnoreCase(text)) {
							helpMap.put(action.title, this.context.getString(R.string.action_help_action_simple, action.title));
						}
						else {
							helpMap.put(action.title, this.context.getString(R.string.action_help_action_complex, action.title, text));
						}
					}
				}
				else {
					// The map is reused across actions, so it is cleared before each action's
					// parameters are added.
					parameterValues.clear();
					final SpannableStringBuilder totalBuilder = new SpannableStringBuilder();
					if (action.parameters != null) {
						for (final ActionParam param : action.parameters) {
							parameterValues.put(param.id, (param.displayText != null) ? param.displayText : param.id);
						}
					}

					// Each pattern is quoted, with literals capitalized and variables shown as
					// their parameter's display text in brackets, and patterns are joined by ", ".
					// For example, a literal "call" and a contact variable gives "Call [Name]"
					// inside quotes.
					for (int i = 0; i < action.patterns.length; i++) {
						final ParsedPattern pattern = action.patterns[i];
						totalBuilder.append("\"");
						for (int j = 0; j < pattern.tokens.length; j++) {
							final PatternToken token = pattern.tokens[j];
							if (token.literal) {
								totalBuilder.append(VoiceTextUtils.capitalize(token.text));
								// The bold span covers the literal just appended, measured by the
								// token's original text length.
								totalBuilder.setSpan(new StyleSpan(Typeface.BOLD), totalBuilder.length() - token.text.length(), totalBuilder.length(), 0);
							}
							else {
								totalBuilder.append("[").append(parameterValues.get(token.variable)).append("]");
							}

							if (j < pattern.tokens.length - 1) {
								totalBuilder.append(" ");
							}
						}

						totalBuilder.append("\"");
						if (i < action.patterns.length - 1) {
							totalBuilder.append(", ");
						}
					}

					// Accessibility mode applies the same flattening and short-form rule as the
					// display-text case above.
					if (!isAccessibilityEnabled) {
						helpMap.put(action.title, totalBuilder);
					}
					else if (!VoiceTextUtils.isBlank(action.title)) {
						final String text = totalBuilder.toString().replace("\n", "; ").replace("[", "").replace("]", "").replace("- ", "").trim();
						if (text.length() == 0 || action.title.equalsIgnoreCase(text)) {
							helpMap.put(action.title, this.context.getString(R.string.action_help_action_simple, action.title));
						}
						else {
							helpMap.put(action.title, this.context.getString(R.string.action_help_action_complex, action.title, text));
						}
					}
				}
			}
		}

		return helpMap.values();
	}

	private synchronized void saveDebugAction(String action) {
		// The last action name is kept in a separate private preferences file under
		// "debug.action".
		final SharedPreferences preferences = this.context.getSharedPreferences("debugInfo", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString("debug.action", action);
		AndroidUtils.applyEditor(editor);
	}

	private synchronized void clearDebugAction() {
		final SharedPreferences preferences = this.context.getSharedPreferences("debugInfo", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		// Called only after a handler returns normally, so the entry survives when a handler
		// throws.
		editor.remove("debug.action");
		AndroidUtils.applyEditor(editor);
	}

	/** Returns the current hint that the stack has received */
	public final String getCurrentHint() {
		// The hint comes from the top result, whatever its status.
		return (!this.resultStack.isEmpty()) ? this.resultStack.peek().hint : null;
	}

	/** Returns the parse result on top of the secondary stack (if any) */
	public final ParseResult getCurrentParseResult() {
		return (!this.parseResultStack.isEmpty()) ? this.parseResultStack.peek() : null;
	}

	/** Handles a result together with the stored asynchronous parse result, then notifies the callback */
	final synchronized void handleResultAndClear(final Action action, final ActionResult result) {
		// The stored parse result is passed in, then dropped so it cannot be reused by a later
		// result.
		this.handleResult(result, action, this.asyncParseResult);
		this.asyncParseResult = null;
		// The caller is told of success only after the stacks have been updated.
		this.callback.onSuccess();
	}

	/** Returns <code>true</code> when an action is asking for the disambiguation process, <code>false</code> otherwise */
	public final boolean isMultiple() {
		final ActionResult result = this.currentResult();
		return result != null && result.result == ResultStatus.MULTIPLE;
	}

	/** Returns <code>true</code> when the action stack is asking for the confirmation process, <code>false</code> otherwise */
	public final boolean isConfirming() {
		final ActionResult result = this.currentResult();
		return result != null && result.result == ResultStatus.CONFIRM;
	}

	/** Resets the currently navigated history */
	public final void reset() {
		DebugLog.debug("action_manager", "Resetting action manager");
		// The root action list stays at the bottom.
		this.actionStack.setSize(1);
		this.menuStack.clear();
		this.resultStack.clear();
        this.parseResultStack.clear();
		this.logStacks();
		// With lastResultTarget cleared, getPositionText returns null until a new result arrives.
		this.lastResultTarget = null;
		this.asyncParseResult = null;
	}

	/** Prints the current stack items to the buffer */
	final void logStacks() {
		// Debug output only; it lists each stack from bottom to top.
		DebugLog.debug("action_manager", String.format("Current menu items: %1$s", this.menuStack.size()));
		for (final Action action : this.menuStack) {
			DebugLog.debug("action_manager", " -------- %1$s", action);
		}

		DebugLog.debug("action_manager", String.format("Current results stack: %1$s", resultStack.size()));
		for (final ActionResult result : this.resultStack) {
			DebugLog.debug("action_manager", " -------- %1$s", result);
        }

        DebugLog.debug("action_manager", String.format("Current extra parse result stack : %1$s", this.parseResultStack.size()));
        for (final ParseResult parseResult : this.parseResultStack) {
            DebugLog.debug("action_manager", " -------- %1$s", parseResult);
        }
	}
}
