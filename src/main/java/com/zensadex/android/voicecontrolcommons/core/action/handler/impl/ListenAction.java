/*
 * Plays media chosen by voice. handle takes the first present parameter among SONG, ALBUM, ARTIST,
 * PLAYLIST and MEDIA. A single match goes straight to MediaProvider.playMedia; otherwise the
 * result is a MULTIPLE list with one ListenCallback per item.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import android.content.Context;

import com.zensadex.android.voicecontrolcommons.core.action.handler.BaseActionHandler;
import com.zensadex.android.voicecontrolcommons.core.action.handler.impl.special.MultipleResultAction;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;
import com.zensadex.android.voicecontrolcommons.parser.provider.impl.MediaInfo;
import com.zensadex.android.voicecontrolcommons.parser.provider.impl.MediaProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ListenAction extends BaseActionHandler {

    /**
     * Package-private; used for playback and for building the results message.
     */
    Context context;

    public ListenAction(Context context) {
        this.context = context;
    }

    @Override
    public final ActionResult handle(Action action, Map<String, VariableSpec> parsedParameters, ActionCallback actionCallback, Action parent) {
        VariableSpec mediaSpec;
        // The order sets the precedence: if both SONG and ARTIST were parsed, SONG wins. Only when
        // none is present is MEDIA asked for.
        if (parsedParameters.containsKey("SONG"))
            mediaSpec = parsedParameters.get("SONG");
        else if (parsedParameters.containsKey("ALBUM"))
            mediaSpec = parsedParameters.get("ALBUM");
        else if (parsedParameters.containsKey("ARTIST"))
            mediaSpec = parsedParameters.get("ARTIST");
        else if (parsedParameters.containsKey("PLAYLIST"))
            mediaSpec = parsedParameters.get("PLAYLIST");
        else if (parsedParameters.containsKey("MEDIA"))
            mediaSpec = parsedParameters.get("MEDIA");
        else
            return findParameter(action, "MEDIA");
        // check how many playables we have
        Collection<MediaInfo> mediaInfos = (Collection<MediaInfo>) mediaSpec.defaultValue;
        ActionResult result;
        // Only exactly one item plays directly; an empty collection falls through to a choice list
        // with no next results.
        if (mediaInfos.size() == 1) {
            // A Collection has no index access, so the single item is taken from its iterator.
            result = MediaProvider.playMedia(context, mediaInfos.iterator().next());
        } else {
            // show them to the user to choose from
            List<ActionResult> nextActions = new ArrayList<>(mediaInfos.size());
            // nextActions follows the collection's iteration order, one OK/BACK result per item.
            for (MediaInfo mediaInfo : mediaInfos) {
                ActionResult action2 = new ActionResult(ResultStatus.OK, ResultFollowUp.BACK);
                action2.postAction = new ListenCallback(this, mediaInfo);
                nextActions.add(action2);
            }
            result = new ActionResult(ResultStatus.MULTIPLE, ResultFollowUp.THIS);
            // The displayed choices come from the parser's description and values, and they must
            // follow the same order as mediaInfos for a spoken choice to reach the matching
            // ListenCallback.
            result.message = MultipleResultAction.buildResultsMessage(context, mediaSpec.description, mediaSpec.values);
            result.hint = mediaSpec.description;
            result.followUps = mediaSpec.values;
            result.nextResults = nextActions;
        }
        return result;
    }
}
