/*
 * Plain holder for an editor's command id, name, reply and phrase lists, id counter, an untyped
 * tag and a modified flag, with no behavior.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

final class EditorState {
    public UUID commandId;
    public String name;
    public ArrayList<CommandReply> replies;
    public ArrayList<CommandPhrase> phrases;
    public AtomicInteger idCounter;
    public Object tag;
    public boolean modified;

    EditorState() {
    }
}
