/*
 * Stores an app alias row through the alias content URI, then checks that ApplicationProvider
 * resolves the spoken alias to the component saved in that row's launch URI.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider.impl;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zensadex.android.voicecontrolcommons.Ui;
import com.zensadex.android.voicecontrolcommons.parser.provider.Result;
import com.zensadex.android.voicecontrolcommons.provider.appaliases.AppAliasUris;
import com.zensadex.android.voicecontrolcommons.util.SharedObjectCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppAliasResolutionTest {

	@Test
	public void aSpokenAppAliasNamesTheAppItWasSavedFor() {
		Context context = RuntimeEnvironment.getApplication();
		// Cleared before storing, so nothing cached earlier in this process sits in front of the
		// row stored next.
		SharedObjectCache.clearCache();
		// The launch URI is the intent serialized with URI_INTENT_SCHEME, the form from which the
		// component is read back.
		Ui.store(AppAliasUris.getContentUri(context), "name", "voice box", "launch_uri", new Intent(Intent.ACTION_MAIN)
				.setComponent(new ComponentName(context, "com.zensadex.android.voicecontrolcommons.activity.main.MainActivity"))
				.toUri(Intent.URI_INTENT_SCHEME));

		Result<ComponentInfo> app = new ApplicationProvider(context, null).resolve("voice box");

		// key is the alias as matched; value carries the component class name taken from the
		// stored intent.
		assertEquals("voice box", app.key);
		assertEquals("com.zensadex.android.voicecontrolcommons.activity.main.MainActivity", app.value.componentName);
	}
}
