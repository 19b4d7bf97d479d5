package com.zensadex.android.voicecontrolcommons.core;

/**
 * Possible errors with TextToSpeech engines
 */
public enum TtsError {
    TTS_LANGUAGE_NOT_SUPPORTED,
    TTS_INIT_ERROR,
    TTS_MISSING_DATA
}
