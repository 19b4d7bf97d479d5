/*
 * Keeps one chosen media item and plays it through the media provider when its follow-up result is
 * asked for, returning that play call's result.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionHandler2;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.parser.provider.impl.MediaInfo;
import com.zensadex.android.voicecontrolcommons.parser.provider.impl.MediaProvider;

/**
 * Plays the media item the user chose among several matches.
 */
final class ListenCallback implements ActionHandler2 {

    final ListenAction action;
    final MediaInfo media;

    ListenCallback(ListenAction action, MediaInfo media) {
        this.action = action;
        this.media = media;
    }

    @Override
    public ActionResult createResult() {
        // The owning listen action supplies only its context; the chosen item is the one held in
        // media.
        return MediaProvider.playMedia(action.context, media);
    }
}
