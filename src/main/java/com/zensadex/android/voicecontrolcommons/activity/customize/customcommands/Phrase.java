/*
 * Serializable model of one spoken phrase; its random UUID identifies it in focus tracking, and
 * the transient EditText link is dropped when serialized.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.widget.EditText;

import java.io.Serializable;
import java.util.UUID;

public final class Phrase implements Serializable
{
    public String text;
    public Long recordId;
    public UUID uuid = UUID.randomUUID ();
    public transient EditText editText;
    
    protected Phrase ()
    {}
}
