package com.zensadex.android.voicecontrolcommons.activity.eula;

/**
 * Called when users accept the EULA.
 */
public interface EulaAcceptedCallback {

    /**
     * Performed when the user accepts the EULA.
     */
    void onEulaAccepted();
}
