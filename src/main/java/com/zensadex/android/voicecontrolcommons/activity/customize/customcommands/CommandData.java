/*
 * Field-only holder that groups the state of one custom command in a single object; it has no
 * behavior, so callers fill and read every field directly.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

final class CommandData
{
    public ArrayList<Reply> replies;
    public ArrayList<Phrase> phrases;
    public UUID commandId;
    public boolean modified;
    public AtomicInteger counter;
    public Object payload;
}
