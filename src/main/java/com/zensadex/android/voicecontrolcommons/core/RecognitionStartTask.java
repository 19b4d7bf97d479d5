/*
 * Runnable whose only effect is to stop the given SpeechHandler.
 */
package com.zensadex.android.voicecontrolcommons.core;

final class RecognitionStartTask implements Runnable
{
	final SpeechHandler handler;

	RecognitionStartTask(SpeechHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public final void run()
	{
		handler.stop();
	}
}
