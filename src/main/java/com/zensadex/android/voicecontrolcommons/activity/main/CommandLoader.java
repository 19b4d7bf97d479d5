/*
 * Builds the grouped action data for CommandListFragment in the background. It loads every action,
 * removes those with a blank title or blank display hint and those whose groupId is special, and
 * returns the rest grouped by group through ActionUtils.
 */
package com.zensadex.android.voicecontrolcommons.activity.main;

import android.content.Context;

import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.util.ActionUtils;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.util.Iterator;
import java.util.List;

final class CommandLoader
    extends android.support.v4.content.AsyncTaskLoader
{
    private final Context context;

    public CommandLoader(Context loaderContext)
    {
        super(loaderContext);
        this.context = loaderContext;
    }

    @Override
    public final Object loadInBackground()
    {
        List<Action> actionList = ActionUtils.loadActions(this.context, false);
        
        // Drop actions without title or hint and those of the special group
        for(Iterator<Action> listIterator = actionList.iterator(); listIterator.hasNext();)
        {
            final Action action = listIterator.next();
            // Removal goes through the iterator, which keeps the loop valid while the list
            // shrinks.
            if(VoiceTextUtils.isBlank((CharSequence)action.title) || VoiceTextUtils.isBlank(action.displayHint) || "special".equals(action.groupId))
            {
                listIterator.remove();
            }
        }
        
        return ActionUtils.groupActionsByGroup(actionList);
    }
    
    @Override
    protected final void onStartLoading()
    {
        // The loader keeps no earlier result, so every start of loading triggers a full reload.
        forceLoad();
    }
}
