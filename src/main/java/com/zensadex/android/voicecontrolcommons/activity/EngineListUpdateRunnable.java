/*
 * Runnable that, when it runs, passes the list given at construction to the engine activity's
 * showHints.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import java.util.ArrayList;

final class EngineListUpdateRunnable implements Runnable {
	final EngineActivity engine;
	final ArrayList list;

	EngineListUpdateRunnable(EngineActivity engineActivity, ArrayList arraylist) {
		engine = engineActivity;
		list = arraylist;
	}

	public final void run() {
		engine.showHints(list);
	}
}
