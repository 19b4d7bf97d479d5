/*
 * Passes a tapped choice to the speech engine, then clears the adapter's choices.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.view.View;

import com.zensadex.android.voicecontrolcommons.service.EngineService;

final class ItemClickListener implements View.OnClickListener {
    final ChatListAdapter adapter;

    
    ItemClickListener(ChatListAdapter chatListAdapter) {
        this.adapter = chatListAdapter;
    }
    
    
    @Override
    public final void onClick(View view) {
        if (this.adapter.activity.engineService != null) {
            EngineService service = this.adapter.activity.engineService;
            // The view's tag must hold an Integer choice index, or the cast fails. The tag is read
            // only when a service is bound.
            int intValue = ((Integer) view.getTag()).intValue();
            if (service.speechEngine != null) {
                service.speechEngine.selectChoice(intValue);
            }
        }
        // Choices are cleared even when no service or engine is present.
        this.adapter.clearChoices();
    }
}
