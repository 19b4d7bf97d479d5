/*
 * Checks that ActionManager still matches its built-in commands after running the help command and
 * calling reset: "what time is it" must parse first to the time action.
 */
package com.zensadex.android.voicecontrolcommons.core;

import static org.junit.Assert.assertEquals;

import com.zensadex.android.voicecontrolcommons.util.SharedObjectCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionManagerTest {

	@Test
	public void aResetAfterAnErrorKeepsTheMainCommands() {
		// Clears the shared cache, so the manager does not reuse objects cached by an earlier
		// test.
		SharedObjectCache.clearCache();
		ActionManager manager = new ActionManager(RuntimeEnvironment.getApplication(), new ErrorCallback() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(Exception e) {
			}
		});
		manager.executeActionById("help");
		manager.reset();
		assertEquals("time", manager.findParseResults("what time is it").get(0).action.id);
		// Both executors are shut down so their threads do not outlive the test.
		manager.executor.shutdown();
		manager.asyncExecutor.shutdown();
	}
}
