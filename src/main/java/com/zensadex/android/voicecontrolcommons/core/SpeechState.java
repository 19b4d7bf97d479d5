/*
 * Mutable record of a spoken item, holding its index, name, value and text and tied to the owning
 * SpeechHandler.
 */
package com.zensadex.android.voicecontrolcommons.core;

public final class SpeechState {
    public int index;
    public String name;
    public Object value;
    public CharSequence text;

    final SpeechHandler handler;

    public SpeechState(SpeechHandler handler) {
        this.handler = handler;
    }
}
