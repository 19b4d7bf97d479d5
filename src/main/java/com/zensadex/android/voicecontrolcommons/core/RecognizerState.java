/*
 * Recognizer lifecycle states. Code here skips its work once the state is STOP.
 */
package com.zensadex.android.voicecontrolcommons.core;

public enum RecognizerState {
    NONE,
    INITIAL,
    READY,
    RECOGNITION,
    STOP
}
