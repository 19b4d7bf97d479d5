/*
 * Creates non-daemon threads with the priority given to the constructor, named pool-N-thread-M. N
 * numbers the factories created in this process and M numbers the threads made by this factory,
 * both starting at 1.
 */
package com.zensadex.android.voicecontrolcommons.e;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {

	static final AtomicInteger poolCounter = new AtomicInteger (1);

	final AtomicInteger threadCounter;
	final ThreadGroup group;
	final String namePrefix;

	private final int priority;

	public NamedThreadFactory (final int priority) {
		super ();
		threadCounter = new AtomicInteger (1);

		this.priority = priority;
		final SecurityManager securityManager = System.getSecurityManager ();
		if (securityManager != null) {
			group = securityManager.getThreadGroup ();
		} else {
			group = Thread.currentThread ().getThreadGroup ();
		}
		// For example, the third thread from the second factory created is named pool-2-thread-3.
		namePrefix = "pool-" + poolCounter.getAndIncrement () + "-thread-";
	}

	@Override
	public final Thread newThread (final Runnable runnable) {
		// A stack size of 0 leaves the stack size to the VM default.
		final Thread thread = new Thread (group, runnable, namePrefix + threadCounter.getAndIncrement (), 0);
		if (thread.isDaemon ()) {
			thread.setDaemon (false);
		}
		if (thread.getPriority () != priority) {
			thread.setPriority (priority);
		}
		return thread;
	}
}
