/*
 * Robolectric tests of the microphone test screen: one records a sample and plays it back, the
 * other records without external storage and gets an error. Each test sets the storage state
 * before setupActivity so the screen sees it from its first use.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import com.zensadex.android.voicecontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MicTestActivityTest {

	@Test
	public void recordsThenPlaysTheSample() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MicTestActivity activity = Robolectric.setupActivity(MicTestActivity.class);
		Button record = (Button) activity.findViewById(R.id.btnRecord);
		// Listen stays disabled until a recording has been made.
		assertFalse(activity.findViewById(R.id.btnListen).isEnabled());

		// The record button toggles: the first click starts recording and relabels it to stop, the
		// second stops, relabels it to record again and enables Listen.
		record.performClick();
		assertEquals(activity.getString(R.string.diag_mic_stop_rec), record.getText().toString());
		record.performClick();
		assertEquals(activity.getString(R.string.diag_mic_registra_di_nuovo), record.getText().toString());
		assertTrue(activity.findViewById(R.id.btnListen).isEnabled());

		// the phone's recorder writes the sample; Robolectric's writes nothing
		File sample = new File(activity.getExternalFilesDir(null), "voicecontrol_test.3gp");
		// Creates the empty file at the path playback uses and registers it with a 1000 ms
		// duration and no preparation delay, so the shadow player can play it.
		new FileOutputStream(sample).close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.fromFile(sample)),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		activity.findViewById(R.id.btnListen).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A progress dialog shows while the sample plays.
		assertTrue(activity.progressDialog.isShowing());

		// Advancing 2 seconds passes the 1000 ms sample, so completion has run: the field is
		// cleared to null and the dialog dismissed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(null, activity.progressDialog);
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
	}

	@Test
	public void recordingWithoutStorageShowsTheErrorAndOffersARetry() {
		// With storage removed, recording fails and shows the error dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MicTestActivity activity = Robolectric.setupActivity(MicTestActivity.class);
		Button record = (Button) activity.findViewById(R.id.btnRecord);

		record.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.error_title), shadowOf(alert).getTitle());
		// After the failure the record button offers a retry label.
		assertEquals(activity.getString(R.string.diag_mic_registra_di_nuovo), record.getText().toString());
	}
}
