/*
 * Shows a long toast crediting the source of place results. Each HTML attribution string in the
 * response is parsed into styled text. When there are any, they are listed as bullets under a
 * header; otherwise a plain provider notice is shown.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import android.text.Html;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.util.Collection;
import java.util.LinkedList;

final class AttributionToast implements Runnable {

    final NavigateToAction action;
    final PlacesResponse response;

    AttributionToast(NavigateToAction action, PlacesResponse response) {
        this.action = action;
        this.response = response;
    }

    @Override
    public void run() {
        CharSequence msg;

        //prepare attribution messages
        Collection<CharSequence> l = new LinkedList<CharSequence>();
        // htmlAttributions must be non-null; an empty list just leaves l empty and selects the
        // plain notice below.
        for (final String attribution : response.htmlAttributions) {
            l.add(Html.fromHtml(attribution));
        }

        //show toast with attributions
        if (response.htmlAttributions.size() > 0) {
            // Concatenating with + yields a plain String, so only the text of each part reaches
            // the toast. For example, two attributions give the header, a newline, then two bullet
            // lines.
            msg = action.context.getText(R.string.action_navigate_to_result_provider_attributions) + "\n" + VoiceTextUtils.toBulletList(l);
        } else {
            msg = action.context.getText(R.string.action_navigate_to_result_provider);
        }
        Toast.makeText(action.context, msg, Toast.LENGTH_LONG).show();
    }
}
