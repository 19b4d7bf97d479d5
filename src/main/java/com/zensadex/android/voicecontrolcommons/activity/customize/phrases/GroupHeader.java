package com.zensadex.android.voicecontrolcommons.activity.customize.phrases;

/**
 * Is the header of a group in {@link com.zensadex.android.voicecontrolcommons.core.action.model.Action}s.
 */
final class GroupHeader
{

    /**
     * Set on construction
     */
    public CharSequence text;

    /**
     * The text is a CharSequence, so either a resource string or an action's shortText can be
     * used.
     */
    public GroupHeader(final CharSequence text)
    {
        this.text = text;
    }

}
