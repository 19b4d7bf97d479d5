package org.background.runner;

/**
 * Stand-in for org.background.runner.AsyncRunner (no registry serves a library of that name): runs
 * a task on a background thread of its own.
 */
public final class AsyncRunner {

	private AsyncRunner() {
	}

	public static void execute(Runnable task) {
		new Thread(task, "AsyncRunner").start();
	}
}
