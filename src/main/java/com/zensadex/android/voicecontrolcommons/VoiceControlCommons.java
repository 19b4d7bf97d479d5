/*
 * Declares VoiceControlCommons as a final class with no members, so it cannot be extended.
 */
package com.zensadex.android.voicecontrolcommons;

public final class VoiceControlCommons {
}
