/*
 * Forwards a subaction to the handler of its parent action, which must be a SubactionExecutor:
 * handle runs the subaction through that executor, and canContinue asks the executor whether the
 * subaction is available.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl.subactions;

import android.content.Context;

import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.core.action.handler.BaseActionHandler;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.SubactionExecutor;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;

import java.util.Map;

public class ParentActionHandler extends BaseActionHandler {

	public ParentActionHandler (final Context context) {
		super ();
	}

	@Override
	public final String getId () {
		return null;
	}

	@Override
	public final ActionResult handle (final Action subaction, final Map<String, VariableSpec> vars, final ActionCallback activity, final Action parentAction) {
		// The cast throws ClassCastException if the parent's handler is not a SubactionExecutor,
		// so this handler only works for subactions whose parent is handled by such an executor.
		return ((SubactionExecutor) parentAction.handler).execute (subaction, vars, activity);
	}

	@Override
	public final boolean canContinue (final Action action, final Action parentAction) {
		return ((SubactionExecutor) parentAction.handler).isAvailable (action);
	}
}
