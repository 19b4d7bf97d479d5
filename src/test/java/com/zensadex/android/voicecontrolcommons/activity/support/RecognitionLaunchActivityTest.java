/*
 * Checks the activity that turns a voice-command intent into a recognition session. The EULA is
 * accepted before each test. A first command starts the session activity, and a second one while
 * the engine runs stops the engine service. In hidden mode the service is started directly, with
 * no screen. The running engine is faked in three places at once: a static flag, a preference
 * entry and the activity manager's list of running services.
 */
package com.zensadex.android.voicecontrolcommons.activity.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zensadex.android.voicecontrolcommons.activity.EngineActivity;
import com.zensadex.android.voicecontrolcommons.service.EngineService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RecognitionLaunchActivityTest {

	private static final String START_RECOGNITION = "com.zensadex.android.voicecontrol.ACTION_START_RECOGNITION";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void eulaAccepted() {
		// Both tests depend on this accepted flag being written before any activity is built.
		app.getSharedPreferences("eula", 0).edit().putBoolean("eula_2.accepted", true).commit();
	}

	@Test
	public void aVoiceCommandOpensTheSessionAndASecondOneStopsTheRunningEngine() {
		RecognitionLaunchActivity first = Robolectric.buildActivity(RecognitionLaunchActivity.class, new Intent(Intent.ACTION_VOICE_COMMAND)).setup().get();
		Intent session = shadowOf(first).getNextStartedActivity();
		assertEquals(EngineActivity.class.getName(), session.getComponent().getClassName());
		// The original voice intent is carried to the session inside the originalIntent extra.
		assertEquals(Intent.ACTION_VOICE_COMMAND, ((Intent) session.getParcelableExtra("originalIntent")).getAction());
		assertTrue(first.isFinishing());

		// the engine runs now
		EngineService.running = true;
		// The running state is also recorded in the serviceInfo preferences and in the activity
		// manager's running-service list, alongside the static flag.
		app.getSharedPreferences("serviceInfo", 0).edit().putBoolean("EngineService", true).commit();
		ActivityManager.RunningServiceInfo engine = new ActivityManager.RunningServiceInfo();
		engine.service = new ComponentName(app, EngineService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(engine));

		// The second launch uses the start-recognition action with the original intent wrapped as
		// an extra. With the engine running, the activity stops the service instead of opening a
		// session.
		RecognitionLaunchActivity second = Robolectric.buildActivity(RecognitionLaunchActivity.class,
				new Intent(START_RECOGNITION).putExtra("originalIntent", new Intent(Intent.ACTION_VOICE_COMMAND))).setup().get();
		assertEquals(EngineService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(second.isFinishing());
		// The static flag outlives the test, so it is reset before later tests in the same JVM
		// read it.
		EngineService.running = false;
	}

	@Test
	public void hiddenModeStartsTheEngineWithoutTheSessionScreen() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_hidden_mode", true).commit();
		// Binding to EngineService returns a plain Binder, so a bind made in hidden mode completes
		// under Robolectric.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EngineService.class), new android.os.Binder());
		RecognitionLaunchActivity launch = Robolectric.buildActivity(RecognitionLaunchActivity.class, new Intent(Intent.ACTION_VOICE_COMMAND)).setup().get();
		// Runs the work that the launch posted to the main looper before the started services are
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(EngineService.class.getName(), start.getComponent().getClassName());
		// Hidden mode passes startRecognition true and the original intent to the service, and
		// starts no activity.
		assertTrue(start.getBooleanExtra("startRecognition", false));
		assertEquals(Intent.ACTION_VOICE_COMMAND, ((Intent) start.getParcelableExtra("originalIntent")).getAction());
		assertEquals(null, shadowOf(launch).getNextStartedActivity());
		assertTrue(launch.isFinishing());
	}
}
