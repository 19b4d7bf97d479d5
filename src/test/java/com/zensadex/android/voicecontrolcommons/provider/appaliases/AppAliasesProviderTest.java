/*
 * Queries the app alias provider at a path under its content URI that it doesn't recognize and
 * expects IllegalArgumentException; any returned cursor, even null, fails the test.
 */
package com.zensadex.android.voicecontrolcommons.provider.appaliases;

import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppAliasesProviderTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void anUnknownUriIsRefused() {
		try {
			context.getContentResolver().query(Uri.withAppendedPath(AppAliasUris.getContentUri(context), "x/y"), null, null, null, null);
			fail("queried an unknown uri");
		} catch (IllegalArgumentException expected) {
		}
	}
}
