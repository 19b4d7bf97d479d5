/*
 * Holds one reply: stored row id, text, a random UUID made at construction, selected and enabled
 * flags, value, label, and a transient view left out of serialization.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.view.View;

import java.io.Serializable;
import java.util.UUID;

public final class CommandReply implements Serializable {
    public Long dbId;

    public String text;

    public UUID id;

    public boolean selected;

    public boolean enabled;

    public String value;

    public String label;

    public transient View view;

    protected CommandReply() {
        id = UUID.randomUUID();
    }
}
