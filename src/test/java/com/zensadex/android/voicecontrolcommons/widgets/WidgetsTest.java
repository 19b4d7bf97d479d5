/*
 * These tests exercise the launcher widget, the voice-activation toggle widget and the toggle's
 * configuration screen. ShadowAppWidgetManager creates each widget from its provider class and
 * layout and renders its view. imageOf reads which drawable resource an ImageView was set from.
 * Clicking the launcher opens EngineActivity. Clicking the toggle turns enable_voice_activation
 * on, starts ActivatorService and re-renders the on images. The configuration activity stays
 * canceled until its dialog is confirmed.
 */
package com.zensadex.android.voicecontrolcommons.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.Ui;
import com.zensadex.android.voicecontrolcommons.activity.EngineActivity;
import com.zensadex.android.voicecontrolcommons.service.ActivatorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	private static int imageOf(View widget, int id) {
		// getCreatedFromResId returns the resource id the drawable was loaded from, so it can be
		// compared with R.drawable constants.
		return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void launcherWidgetOpensTheSessionScreen() {
		int id = widgets.createWidget(LauncherWidget.class, R.layout.commons_widget_launcher);
		widgets.getViewFor(id).findViewById(R.id.btnWidgetStart).performClick();
		assertEquals(EngineActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void toggleWidgetSwitchesVoiceActivationAndShowsTheNewState() {
		int id = widgets.createWidget(VoiceActivationWidget.class, R.layout.commons_widget_voice_activation);
		// With enable_voice_activation not yet set, the widget first renders the off image.
		assertEquals(R.drawable.opt_appwidget_settings_va_off, imageOf(widgets.getViewFor(id), R.id.img_widget_option));

		widgets.getViewFor(id).findViewById(R.id.btn_widget_option).performClick();
		// Lets the main-thread work started by the click finish before the preference and the
		// re-rendered view are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("enable_voice_activation", false));
		assertEquals(ActivatorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(R.drawable.opt_appwidget_settings_va_on, imageOf(widgets.getViewFor(id), R.id.img_widget_option));
		// The indicator image changes as well as the option icon, and both are read from a freshly
		// fetched view.
		assertEquals(R.drawable.opt_appwidget_settings_ind_on_holo, imageOf(widgets.getViewFor(id), R.id.ind_widget_option));
	}

	@Test
	public void configScreenConfirmsTheWidgetAfterTheWarning() {
		// Written before setup so the activity reads it as already accepted when it is created.
		app.getSharedPreferences("eula", 0).edit().putBoolean("eula_2.accepted", true).commit();
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
		VoiceActivationConfigActivity activity = Robolectric.buildActivity(VoiceActivationConfigActivity.class, configure).setup().get();
		// Under the app-widget contract, a canceled configuration result tells the host to drop
		// the widget, so backing out before the dialog leaves nothing placed.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

		Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The result intent returns widget id 7, the id the configure intent carried, as the host
		// expects on RESULT_OK.
		assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
	}
}
