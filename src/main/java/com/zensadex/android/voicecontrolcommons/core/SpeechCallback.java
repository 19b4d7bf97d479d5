/*
 * Callbacks through which speech handling drives its display: busy, enabled and confirm-mode
 * flags, input volume, choice lists, and the idle, listening, error and result states.
 */
package com.zensadex.android.voicecontrolcommons.core;

import java.util.Collection;

public interface SpeechCallback {
    void setBusy(boolean busy);

    void setConfirmMode(boolean confirmMode);

    void setEnabled(boolean enabled);

    void setVolume(float volume);

    void showChoices(boolean primaryFlag, boolean secondaryFlag, Collection<CharSequence> choices);

    void showError();

    void showIdle();

    void showListening();

    void showResult(TtsError ttsError, String text);
}
