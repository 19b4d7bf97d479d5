/*
 * Robolectric tests for VoiceActivationConfig, the plugin setting screen that turns voice
 * activation on or off. edit opens the screen with an edit intent holding a bundle built by
 * PluginBundles plus the wanted state, and fire broadcasts a fire intent with a given bundle and
 * idles the main looper so the receiver runs. The tests check the returned bundle and blurb, that
 * firing a valid bundle sets "enable_voice_activation" and starts ActivatorService, that cancel
 * returns no result, and that a hand-built bundle changes nothing.
 */
package com.zensadex.android.voicecontrolcommons.activity.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.plugin.PluginBundles;
import com.zensadex.android.voicecontrolcommons.service.ActivatorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class VoiceActivationConfigTest {

	/**
	 * Extra key under which both the edit and the fire intents carry the plugin bundle.
	 */
	private static final String BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
	/**
	 * Key inside the plugin bundle for the on or off state.
	 */
	private static final String STATE = "com.zensadex.android.voicecontrolcommons.extra.VOICE_ACTIVATION_BOOLEAN_STATE";

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	private VoiceActivationConfig edit(boolean state) {
		Bundle bundle = PluginBundles.createPluginBundle(app);
		bundle.putBoolean(STATE, state);
		Intent intent = new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING").putExtra(BUNDLE, bundle);
		return Robolectric.buildActivity(VoiceActivationConfig.class, intent).setup().get();
	}

	private void fire(Bundle bundle) {
		// The broadcast is limited to this app's package so only its own receiver gets it; idling
		// the looper delivers it before the assertions run.
		app.sendBroadcast(new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING").setPackage(app.getPackageName()).putExtra(BUNDLE, bundle));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void editReturnsTheBundleAndBlurbThatFiringApplies() {
		VoiceActivationConfig activity = edit(false);
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// A bundle with state false shows row 1 checked; row 0 is the on choice.
		assertEquals(1, list.getCheckedItemPosition());

		// Tapping row 0 chooses on, and finishing the screen returns that choice as the result.
		shadowOf(list).performItemClick(0);
		activity.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(app.getString(R.string.label_locale_plugin_voice_activation_on),
				result.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"));

		// The returned bundle is fired as is, so the test covers the whole edit-then-fire round
		// trip.
		fire(result.getBundleExtra(BUNDLE));
		assertTrue(prefs.getBoolean("enable_voice_activation", false));
		assertEquals(ActivatorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void cancelLeavesNoResult() {
		VoiceActivationConfig activity = edit(true);
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.string.cancel));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertNull(shadowOf(activity).getResultIntent());
	}

	@Test
	public void firingAnInvalidBundleChangesNothing() {
		Bundle bundle = new Bundle();
		// Only the state key is set, without what PluginBundles adds, so the bundle is expected to
		// be rejected and neither the preference nor the service changes.
		bundle.putBoolean(STATE, true);
		fire(bundle);
		assertFalse(prefs.getBoolean("enable_voice_activation", false));
		assertNull(shadowOf(app).getNextStartedService());
	}
}
