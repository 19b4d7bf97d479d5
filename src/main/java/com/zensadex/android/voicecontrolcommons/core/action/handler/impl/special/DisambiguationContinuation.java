/*
 * Holds one candidate value for an ambiguous command variable. When the user picks it, it records
 * the choice and runs the command handler again. The map it writes to receives the pick, so the
 * rerun treats that variable as settled and does not ask the same question again.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl.special;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionHandler2;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;

import java.util.Map;

final class DisambiguationContinuation implements ActionHandler2 {

	final TaskerCommandAction owner;
	final Map args;
	final String name;
	final Object value;
	final Action action;
	final Map resolvedArgs;
	final ActionCallback callback;
	final Action parentAction;

	DisambiguationContinuation(TaskerCommandAction owner,
		Map args,
		String name,
		Object value,
		Action action,
		Map resolvedArgs,
		ActionCallback callback,
		Action parentAction) {
		this.owner = owner;
		this.args = args;
		this.name = name;
		this.value = value;
		this.action = action;
		this.resolvedArgs = resolvedArgs;
		this.callback = callback;
		this.parentAction = parentAction;
	}

	@Override
	public final ActionResult createResult() {
		// The pick is recorded before the rerun so that handle skips this variable's check and
		// passes the chosen value on.
		args.put(name, value);
		return owner.handle(action, resolvedArgs, callback, parentAction);
	}

}
