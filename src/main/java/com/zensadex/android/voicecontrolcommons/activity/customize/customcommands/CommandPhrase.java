/*
 * Holds one trigger phrase: stored row id, text, a random UUID made at construction, and a
 * transient edit view that serialization skips.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import com.zensadex.android.voicecontrolcommons.activity.view.ActivationPhraseEditText;

import java.io.Serializable;
import java.util.UUID;

public final class CommandPhrase implements Serializable {
    public Long dbId;

    public String text;

    public UUID id;

    public transient ActivationPhraseEditText view;

    protected CommandPhrase() {
        id = UUID.randomUUID();
    }
}
