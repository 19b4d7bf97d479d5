package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.zensadex.android.voicecontrolcommons.PhoneData;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.impl.special.MultipleResultAction;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.core.action.model.ActionParam;
import com.zensadex.android.voicecontrolcommons.core.action.model.ActionParameter;
import com.zensadex.android.voicecontrolcommons.parser.CommandParser;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;
import com.zensadex.android.voicecontrolcommons.parser.provider.CollectionResult;
import com.zensadex.android.voicecontrolcommons.parser.provider.Result;
import com.zensadex.android.voicecontrolcommons.util.ActionUtils;
import com.zensadex.android.voicecontrolcommons.util.SharedObjectCache;

import net.dinglisch.android.tasker.TaskerIntent;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The engine's side of a voice command, for the tests: the command from the catalogue, the spoken
 * values resolved by the parser's providers, the handler called as the engine calls it, its post
 * actions followed, its PendingIntent sent, and the results that come later through the callback.
 */
final class Commands implements ActionCallback {

	final Application app = RuntimeEnvironment.getApplication();
	final List<Action> actions;
	final LinkedBlockingQueue<Object> later = new LinkedBlockingQueue<Object>();

	Commands() {
		SharedObjectCache.getCache().clear();
		actions = ActionUtils.loadActions(app, true);
	}

	Action action(String id) {
		for (Action action : actions) {
			if (action.id.equals(id)) {
				return action;
			}
		}
		throw new AssertionError("no command " + id);
	}

	/** Parameter, spoken text, ...: each text resolved by the parameter's types in order. */
	Map<String, VariableSpec> values(Action action, String... spoken) {
		CommandParser parser = new CommandParser(app, ActionUtils.loadDataTypes(app));
		Map<String, VariableSpec> values = new HashMap<String, VariableSpec>();
		for (int i = 0; i < spoken.length; i += 2) {
			for (ActionParam param : action.parameters) {
				for (ActionParameter type : param.id.equals(spoken[i]) ? param.types : new ActionParameter[0]) {
					Result<?> r = parser.parseValue(action, type.typeId, spoken[i + 1]);
					if (r != null && !values.containsKey(param.id)) {
						CollectionResult<?> c = r instanceof CollectionResult ? (CollectionResult<?>) r : null;
						values.put(param.id, new VariableSpec(spoken[i + 1], r.key, r.name, r.value, c == null ? null : c.label,
								c == null ? null : c.tags, type.typeId, type.priority, "TEXT".equals(type.typeId)));
					}
				}
			}
			assertNotNull("no value for " + spoken[i], values.get(spoken[i]));
		}
		return values;
	}

	/** Runs the command with the spoken values. */
	ActionResult say(String id, String... spoken) {
		Action action = action(id);
		return action.handler.handle(action, values(action, spoken), this, null);
	}

	/** The user picks one of several results by its number, as the session lets them. */
	ActionResult pick(ActionResult multiple, String number) {
		MultipleResultAction.registerResults(multiple.followUps, multiple.nextResults, app);
		return follow(say("multipleResults", "RESULT_NUMBER", number));
	}

	/** The result once its post actions have run, as the session runs them after speaking. */
	static ActionResult follow(ActionResult result) {
		while (result.postAction != null) {
			result = result.postAction.createResult();
		}
		return result;
	}

	/** Sends the result's PendingIntent, as the session does when it ends: the activity it starts. */
	Intent launched(ActionResult result) throws Exception {
		result.pendingIntent.send();
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null) {
			// the wake-lock service's part: it launches the intent it holds
			((PendingIntent) service.getParcelableExtra("INTENT_TO_START")).send();
		}
		return shadowOf(app).getNextStartedActivity();
	}

	/** Tasker, installed, with its tasks provider and its receiver, letting this app run tasks. */
	void installTasker() {
		PackageInfo tasker = new PackageInfo();
		tasker.packageName = "net.dinglisch.android.taskerm";
		shadowOf(app.getPackageManager()).installPackage(tasker);
		ComponentName receiver = new ComponentName(tasker.packageName, tasker.packageName + ".Receiver");
		shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
		shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter(TaskerIntent.ACTION_TASK));
		shadowOf(app).grantPermissions(TaskerIntent.PERMISSION_RUN_TASKS);
		PhoneData.register("net.dinglisch.android.tasker", "tasks (name, project_name)").row("tasks", "name", "Home lights");
	}

	/** The next result that came through the callback, waiting while the main thread works. */
	ActionResult next() throws Exception {
		Object answer = null;
		for (int i = 0; i < 200 && answer == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			answer = later.poll(50, TimeUnit.MILLISECONDS);
		}
		if (answer instanceof Exception) {
			throw (Exception) answer;
		}
		assertNotNull("no result came", answer);
		return (ActionResult) answer;
	}

	@Override
	public void onResult(Action action, ActionResult result) {
		later.add(result);
	}

	@Override
	public void onError(Exception e) {
		later.add(e);
	}
}
