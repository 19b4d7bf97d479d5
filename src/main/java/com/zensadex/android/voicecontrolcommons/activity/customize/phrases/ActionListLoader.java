/*
 * Loads all actions on a background thread, drops those whose title is blank, and returns the rest
 * grouped by group name as a map from group name to action list. The loader reloads on every
 * start, and CustomizeActionFragment.onLoadFinished turns its result into list rows.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.phrases;

import android.content.Context;

import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.util.ActionUtils;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class ActionListLoader extends android.support.v4.content.AsyncTaskLoader
{
        private final Context context;

        @Override
        public final Object loadInBackground()
        {
            final List<Action> actions = ActionUtils.loadActions(this.context, false);
            for (Iterator<Action> it = actions.iterator(); it.hasNext();)
            {
                final Action action = it.next();
                if (VoiceTextUtils.isBlank((CharSequence) action.title))
                {
                    // Removing through the iterator keeps the loop valid while the list shrinks.
                    it.remove();
                }
            }
            final Map<String, List<Action>> groupedActions =
                    ActionUtils.groupActionsByGroup(actions);
            return  groupedActions;
        }

        public ActionListLoader(Context context)
        {
            super(context);
            this.context = context;
        }

        @Override
        protected final void onStartLoading()
        {
            forceLoad();
        }
    }
