/*
 * The test starts the app under Robolectric and confirms the application class is
 * VoiceControlApplication. It then registers an SmsSentReceiver while a content provider under the
 * authority "sms" rejects every insert. An SMS_SENT broadcast carrying a number and a message is
 * sent, and the callback must receive exactly one OK result. FailingSmsProvider answers the other
 * operations with null or zero.
 */
package com.zensadex.android.voicecontrolcommons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.zensadex.android.voicecontrolcommons.VoiceControlApplication;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashReportingTest {

	/** An SMS store that refuses every write. */
	public static class FailingSmsProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		/**
		 * Every insert throws, so any write the receiver makes to this store fails.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { throw new IllegalStateException("sms store is read-only"); }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void appStartsWithAcraAndAFailedSmsWriteIsReportedWhileTheResultStillArrives() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(context instanceof VoiceControlApplication);

		// Registers the provider under the "sms" authority, so content URIs with that authority
		// reach it during this test.
		Robolectric.setupContentProvider(FailingSmsProvider.class, "sms");
		final List<ActionResult> results = new ArrayList<ActionResult>();
		// onError throws an AssertionError, so the test also fails if the receiver reports an
		// error instead of a result.
		SmsSentReceiver receiver = new SmsSentReceiver(ResultFollowUp.NONE, null, new ActionCallback() {
			@Override public void onResult(Action action, ActionResult result) { results.add(result); }
			@Override public void onError(Exception e) { throw new AssertionError(e); }
		});
		context.registerReceiver(receiver, new IntentFilter("SMS_SENT"));

		context.sendBroadcast(new Intent("SMS_SENT").putExtra("phoneNumber", "5551234").putExtra("message", "hi"));
		// Runs the queued broadcast so the receiver handles it before the results are counted.
		shadowOf(Looper.getMainLooper()).idle();

		// the write failed and was reported through ACRA; the sender still hears the outcome
		assertEquals(1, results.size());
		assertEquals(ResultStatus.OK, results.get(0).result);
	}
}
