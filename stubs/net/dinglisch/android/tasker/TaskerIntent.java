package net.dinglisch.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.PatternMatcher;

/**
 * Stand-in for Tasker's TaskerIntent helper (not served by any registry), written from its callers.
 * Tasker is another app: this is the broadcast that asks it to run a named task with local
 * variables, the test whether it can, and the intents that lead the user to a remedy.
 */
public class TaskerIntent extends Intent {

	public static final String ACTION_TASK = "net.dinglisch.android.tasker.ACTION_TASK";
	public static final String ACTION_TASK_COMPLETE = "net.dinglisch.android.tasker.ACTION_TASK_COMPLETE";
	public static final String ACTION_TASK_SELECT = "net.dinglisch.android.tasker.ACTION_TASK_SELECT";
	public static final String ACTION_OPEN_PREFS = "net.dinglisch.android.tasker.ACTION_OPEN_PREFS";
	public static final String PERMISSION_RUN_TASKS = "net.dinglisch.android.tasker.PERMISSION_RUN_TASKS";
	public static final String EXTRA_TASK_NAME = "task_name";
	public static final String EXTRA_LOCAL_VARIABLES = "local_variables";
	/** The completion broadcast names its task as data task:NAME. */
	public static final String TASK_SCHEME = "task";

	private static final String[] PACKAGES = { "net.dinglisch.android.taskerm", "net.dinglisch.android.tasker" };
	private static final Uri TASKS_URI = Uri.parse("content://net.dinglisch.android.tasker/tasks");

	/** Whether Tasker can run a task for this app, or what stands in the way. */
	public enum Status {
		NotInstalled, NoPermission, NotEnabled, AccessBlocked, NoReceiver, OK
	}

	public TaskerIntent(String taskName) {
		super(ACTION_TASK);
		putExtra(EXTRA_TASK_NAME, taskName);
	}

	/** Local variable names start with % and are lower case, as Tasker names them. */
	public TaskerIntent addLocalVariable(String name, String value) {
		Bundle variables = getBundleExtra(EXTRA_LOCAL_VARIABLES);
		if (variables == null) {
			variables = new Bundle();
		}
		variables.putString(name, value);
		putExtra(EXTRA_LOCAL_VARIABLES, variables);
		return this;
	}

	/** Whether Tasker is installed and enabled, lets this app run tasks and receives the request. */
	public static Status testStatus(Context context) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo tasker = null;
		for (String name : PACKAGES) {
			try {
				tasker = pm.getApplicationInfo(name, 0);
				break;
			} catch (PackageManager.NameNotFoundException e) {
				// try the next package name
			}
		}
		if (tasker == null) {
			return Status.NotInstalled;
		}
		if (!tasker.enabled) {
			return Status.NotEnabled;
		}
		if (context.checkCallingOrSelfPermission(PERMISSION_RUN_TASKS) != PackageManager.PERMISSION_GRANTED) {
			return Status.NoPermission;
		}
		// Tasker answers other apps through its tasks provider only when external access is allowed.
		try {
			Cursor tasks = context.getContentResolver().query(TASKS_URI, null, null, null, null);
			if (tasks == null) {
				return Status.AccessBlocked;
			}
			tasks.close();
		} catch (SecurityException e) {
			return Status.AccessBlocked;
		}
		if (pm.queryBroadcastReceivers(new Intent(ACTION_TASK), 0).isEmpty()) {
			return Status.NoReceiver;
		}
		return Status.OK;
	}

	/** Opens Tasker's page in the app store. */
	public static Intent getTaskerInstallIntent() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGES[0]));
	}

	/** Lets the user pick one of Tasker's tasks; the result's data string is the task name. */
	public static Intent getTaskSelectIntent() {
		return new Intent(ACTION_TASK_SELECT);
	}

	/** Opens Tasker's preferences, where external access is allowed. */
	public static Intent getExternalAccessPrefsIntent() {
		return new Intent(ACTION_OPEN_PREFS);
	}

	/** Matches Tasker's broadcast that the named task has finished. */
	public static IntentFilter getCompletionFilter(String taskName) {
		IntentFilter filter = new IntentFilter(ACTION_TASK_COMPLETE);
		filter.addDataScheme(TASK_SCHEME);
		filter.addDataSchemeSpecificPart(taskName, PatternMatcher.PATTERN_LITERAL);
		return filter;
	}
}
