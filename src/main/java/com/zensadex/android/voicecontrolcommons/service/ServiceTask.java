package com.zensadex.android.voicecontrolcommons.service;

/**
 * Task that delegates to the service.
 * 
 */
final class ServiceTask extends org.androidannotations.api.BackgroundExecutor.Task {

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
		super(key, 0, reason);
		this.service = service;
	}

	/**
	 * Any Throwable from runPendingTask goes to the default uncaught exception handler instead of
	 * leaving execute().
	 */
	@Override
	public final void execute() {
		try {
			this.service.runPendingTask();

		} catch (final Throwable e) {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
		}
	}
}
