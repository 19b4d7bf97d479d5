/*
 * Contract for turning spoken text into values and for describing those values for display, speech
 * and confirmation.
 */
package com.zensadex.android.voicecontrolcommons.core;

public interface ParamAdapter<T> {
    String getDisplayText(T object);

    String getSpokenText(T object);

    CharSequence getLabel(T object);

    boolean needsConfirmation(T object);

    int getConfirmMode(T object);

    T parseValue(String value);
}
