package net.dinglisch.android.tasker;

/**
 * Stand-in for TaskerIntent's status (Tasker's helper is not served by any registry): whether
 * Tasker can run a task for this app, or what stands in the way.
 */
public enum a_2 {
	NotInstalled, NoPermission, NotEnabled, AccessBlocked, NoReceiver, OK
}
