/*
 * Implements every RecognitionListener callback with an empty body, so a subclass overrides only
 * the events it handles and the rest are dropped. Being abstract, it is used only through
 * subclasses.
 */
package com.zensadex.android.voicecontrolcommons.core.recognition;

import android.os.Bundle;
import android.speech.RecognitionListener;

/**
 * Empty implementation of every recognizer callback, so listeners override only what they use.
 */
public abstract class RecognitionListenerAdapter implements RecognitionListener {

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    /**
     * A subclass that does not override this learns of no recognition error.
     */
    @Override
    public void onError(int error) {
    }

    @Override
    public void onResults(Bundle results) {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
