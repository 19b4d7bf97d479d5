package com.zensadex.android.voicecontrolcommons.service;

/**
 * Task that delegates to the service.
 * 
 */
final class ServiceTask extends org.a.a.c_2 {

	/** The father service. */
	final IncomingCallService_ service;

	/**
	 * Constructor.
	 * 
	 * @param service
	 *            The father service.
	 */
	ServiceTask(final IncomingCallService_ service, final String key,
			final String reason) {
		super(key, reason);
		this.service = service;
	}

	/**
	 * Any Throwable from runPendingTask goes to the default uncaught exception handler instead of
	 * leaving a().
	 */
	@Override
	public final void a() {
		try {
			this.service.runPendingTask();

		} catch (final Throwable e) {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
		}
	}
}
