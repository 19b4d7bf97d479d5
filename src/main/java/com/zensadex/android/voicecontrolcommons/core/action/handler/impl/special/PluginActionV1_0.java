/*
 * Runs an action provided by a separate plugin app through broadcasts. executeAsync creates a
 * one-shot PendingIntent and registers a receiver for it. It then sends the plugin an ordered
 * broadcast carrying the action keyword, the arguments, the cached choices and that PendingIntent,
 * and returns an ASYNC result at once. handlePluginResult turns a plugin result code into a
 * callback result or an error. The receiver and the PendingIntent fields hold the state of the
 * latest execution, and unregisterAndCancel releases that state.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl.special;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.zensadex.android.voicecontrolcommons.core.SpeechHandler;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.BaseActionHandler;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.core.action.model.ActionInfo;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.DebugLog;
import com.zensadex.android.voicecontrolcommons.util.SharedObjectCache;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class PluginActionV1_0 extends BaseActionHandler {

	/**
	 * Used to build and send the intents, to register the receiver and to format choice messages.
	 */
	final Context context;
	
	/**
	 * Set by executeAsync and set back to null by unregisterAndCancel, which only cancels
	 * pendingIntent and leaves the field in place.
	 */
	private BroadcastReceiver pluginExtrasBroadcastReceiver;
	private PendingIntent pendingIntent;
	
	/**
	 * Result code 0 gives a final message with an optional PendingIntent. Code 1 is interim:
	 * nothing is reported and the receiver stays registered. Code 2 names a parameter through
	 * EXTRA_PARAMETER_ID. Code 3 offers choices. Any other code is reported through onError. Every
	 * code except 1 unregisters first, and every exception is caught and passed to onError.
	 */
	static void handlePluginResult(
			final PluginActionV1_0 plugin,
			final Action action,
			final Map<String, VariableSpec> arguments,
			final int resultCode,
			final Bundle extras,
			final ActionCallback actionCallback) {
		try {
			// result code 1 keeps the receiver registered for further results
			if (resultCode != 1) {
				plugin.unregisterAndCancel();
			}
			
			DebugLog.verbose("PluginAction", "Received result from plugin %s: %s", action.id, Integer.valueOf(resultCode));
			
			if (resultCode == 2) {
				String parameterId = extras.getString("com.voicecontrolapp.klets.api.EXTRA_PARAMETER_ID");
				
				// A missing or empty parameter id throws here, and the catch below turns that into
				// onError.
				if (TextUtils.isEmpty((CharSequence) parameterId)) {
					throw new IllegalArgumentException(String.format(
							"Value not valid for extra EXTRA_PARAMETER_ID: %s", parameterId));
				}
				
				actionCallback.onResult(action, findParameter(action, parameterId));
			}
			else if (resultCode == 3) {
				String choiceId = extras.getString("com.voicecontrolapp.klets.api.EXTRA_CHOICE_ID");
				String message = extras.getString("com.voicecontrolapp.klets.api.EXTRA_MESSAGE");
				Collection<String> choiceLabels = Arrays.asList(
						extras.getStringArray("com.voicecontrolapp.klets.api.EXTRA_CHOICE_LABELS"));
				Object choiceValues = extras.get("com.voicecontrolapp.klets.api.EXTRA_CHOICE_VALUES");
				
				// The values may be an array of any type, primitive or object, because they are
				// read through java.lang.reflect.Array. If the extra is missing, choiceValues is
				// null and this check throws.
				if (!choiceValues.getClass().isArray()) {
					throw new IllegalArgumentException("Value for extra EXTRA_CHOICE_VALUES isn't an array");
				}
				
				List<ActionResult> choiceResults = new ArrayList<ActionResult>(choiceLabels.size());
				
				// Each value gets its own BACK result whose post action carries the choice id and
				// that value. The number of values sets the number of results, so labels and
				// values pair up by index. For example, the labels {"Red", "Green"} with int[]{1,
				// 2} give two results, and the second one carries the value 2.
				for (int i = 0; i < Array.getLength(choiceValues); i++) {
					Object choiceValue = Array.get(choiceValues, i);
					
					ActionResult choiceResult = new ActionResult(
							ResultStatus.OK, 
							ResultFollowUp.BACK);
					choiceResult.postAction = new PluginContinuation(
							plugin, action, choiceId, choiceValue, arguments, actionCallback);
					
					choiceResults.add(choiceResult);
				}
				
				// The combined MULTIPLE result has follow-up THIS. Its message numbers the labels
				// from 1, its hint is the plugin's message, and its choices and labels become
				// nextResults and followUps.
				ActionResult result = new ActionResult(
						ResultStatus.MULTIPLE, 
						ResultFollowUp.THIS);
				result.message = MultipleResultAction.buildResultsMessage(plugin.context, message, choiceLabels);
				result.hint = message;
				result.nextResults = choiceResults;
				result.followUps = choiceLabels;
				
				actionCallback.onResult(action, result);
			}
			else if (resultCode == 0) {
				String message = extras.getString("com.voicecontrolapp.klets.api.EXTRA_MESSAGE");
				// Only a real PendingIntent is kept; anything else stored under that key becomes
				// null.
				PendingIntent resultIntent = 
						extras.getParcelable("com.voicecontrolapp.klets.api.EXTRA_PENDING_INTENT") instanceof PendingIntent
						? (PendingIntent) extras.getParcelable("com.voicecontrolapp.klets.api.EXTRA_PENDING_INTENT")
						: null;
				
				ActionResult result = new ActionResult(
						ResultStatus.OK, 
						ResultFollowUp.NONE);
				result.message = message;
				result.pendingIntent = resultIntent;
				
				actionCallback.onResult(action, result);
			}
			else if (resultCode != 1) {
				actionCallback.onError(new IllegalArgumentException(String.format(
						"Invalid result code from plugin: %s", Integer.valueOf(resultCode))));
			}
		}
		catch (Exception e) {
			// Code 1 skipped the unregister at the top of the try block, so a failure while
			// handling it must release the receiver here.
			if (resultCode == 1) {
				plugin.unregisterAndCancel();
			}
			actionCallback.onError(e);
		}
	}
	
	public PluginActionV1_0(Context context) {
		this.context = context;
	}
	
	@Override
	public final ActionResult handle(
		Action action, 
		Map<String, VariableSpec> arguments,
		ActionCallback actionCallback, 
		Action parentAction) 
	{
		return executeAsync(action, arguments, actionCallback);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public final ActionResult executeAsync(
			final Action action, 
			final Map<String, VariableSpec> arguments,
			final ActionCallback actionCallback) {
		
		// The action string comes from this class's package name, and the same string is used for
		// the IntentFilter below, so the registered receiver matches the PendingIntent. setPackage
		// keeps the broadcast inside this app.
		final Intent intent = new Intent(PluginActionV1_0.class.getPackage().getName() + ".ASYNC_INTENT");
		intent.setPackage(context.getPackageName());
		
		// FLAG_ONE_SHOT lets the PendingIntent be sent only once. Every execution uses request
		// code 0 and an equal Intent, so FLAG_CANCEL_CURRENT cancels the PendingIntent from any
		// earlier execution.
		pendingIntent = PendingIntent.getBroadcast(context,
				0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
		
		// The receiver is registered with the "com.voicecontrolapp.klets.api.ASYNC_TASK"
		// permission, so broadcasts reach it only from senders that hold that permission. It runs
		// on SpeechHandler.workerHandler.
		pluginExtrasBroadcastReceiver = new PluginExtrasReceiver(this, action, arguments, actionCallback);
		
		// register for pending intent
		context.registerReceiver(
				pluginExtrasBroadcastReceiver,
				new IntentFilter(PluginActionV1_0.class.getPackage().getName() + ".ASYNC_INTENT"),
				"com.voicecontrolapp.klets.api.ASYNC_TASK", 
				SpeechHandler.workerHandler);
		// send and wait for result
		try {
			// The action must be an ActionInfo. A ClassCastException is a RuntimeException, so the
			// catch below still unregisters.
			final ActionInfo actionInfo = (ActionInfo) action;
			
			Bundle argumentsBundle = new Bundle(arguments.size());

			// Each argument is sent as its defaultValue under the argument's name.
			for (Map.Entry<String,VariableSpec> entry : arguments.entrySet()) {
				AndroidUtils.putObjectInBundle(
						argumentsBundle, entry.getKey(), entry.getValue().defaultValue);
			}
			
			Intent extrasIntentExec = new Intent("com.voicecontrolapp.klets.api.INTENT_EXECUTE_ACTION");
			// The argument field holds the plugin's package name, so only that app receives the
			// broadcast, and the keyword is sent as the action id.
			extrasIntentExec.setPackage(actionInfo.argument);

			extrasIntentExec.putExtra("com.voicecontrolapp.klets.api.EXTRA_ACTION_ID", actionInfo.keyword);
			extrasIntentExec.putExtra("com.voicecontrolapp.klets.api.EXTRA_PARAMETERS", argumentsBundle);
			// getChoiceCache returns the same Bundle for a given action id every time, so each
			// execution of that action sends that one Bundle.
			extrasIntentExec.putExtra("com.voicecontrolapp.klets.api.EXTRA_CHOICES", getChoiceCache(action));
			extrasIntentExec.putExtra("com.voicecontrolapp.klets.api.EXTRA_ASYNC_PENDING_INTENT", pendingIntent);
			
			// FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach plugin apps that are in the
			// stopped state. The flag exists only from API 12, hence the version check.
			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				extrasIntentExec.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}
			
			// The ordered broadcast starts with result code -1, no data and an empty extras
			// Bundle. After the receivers have run, the result code and extras they leave are
			// delivered to PluginResultReceiver on workerHandler.
			context.sendOrderedBroadcast(
					extrasIntentExec,
					null,
					new PluginResultReceiver(this, action, arguments, actionCallback),
					SpeechHandler.workerHandler,
					-1,
					null,
					new Bundle()
					);
			
			// ASYNC means the real outcome arrives later through actionCallback.
			return new ActionResult(
					ResultStatus.ASYNC, 
					ResultFollowUp.NONE);
		}
		catch (RuntimeException rx) {
			// Undoes the registration and the PendingIntent, so a failed send leaves neither one
			// active.
			unregisterAndCancel();
			throw rx;
		}
	}
	
	/**
	 * Works only after executeAsync has set both fields.
	 */
	final void unregisterAndCancel() {
		context.unregisterReceiver(pluginExtrasBroadcastReceiver);
		pluginExtrasBroadcastReceiver = null;
		pendingIntent.cancel();
	}
	
	/**
	 * Returns one choice Bundle per action id, stored in the shared cache under the key id +
	 * ".CHOICE_CACHE". For example, the id "weather" uses "weather.CHOICE_CACHE". The Bundle is
	 * created on first use and then reused by later executions.
	 */
	static Bundle getChoiceCache(Action action) {
		final String key = action.id + ".CHOICE_CACHE";
		
		Map<String, Object> cache = SharedObjectCache.getCache();
		
		Bundle choiceCache = (Bundle) cache.get(key);
		
		if (choiceCache == null) {
			choiceCache = new Bundle();
			cache.put(key, choiceCache);
		}
		
		return choiceCache;
	}

}
