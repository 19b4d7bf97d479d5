package com.zensadex.android.voicecontrolcommons.service;

import java.util.Collection;

/**
 * Interface for callbacks upon recognizer events.
 */
public interface ActivationListener {

	/**
	 * Process results from the recognizer.
	 * 
	 * @param results the results recognized by the recognizer
	 */
	void handleResults(Collection<String> results);

	/**
	 * Receive a notification of an error.
	 * 
	 * @param errorCode One of the {@link android.speech.SpeechRecognizer} error constants
	 * @return <code>true</code> to restore the helper's listening state; <code>false</code> to leave it as it is.
	 */
	boolean handleErrorCode(int errorCode);

}
