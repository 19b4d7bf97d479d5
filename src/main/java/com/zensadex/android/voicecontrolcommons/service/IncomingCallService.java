/*
 * Announces the caller of an incoming call aloud through text-to-speech while the phone rings, and
 * repeats the announcement on an alarm until the ringing stops. onStartCommand sets up a
 * phone-state receiver, a repeating alarm, a foreground notification, an optional Bluetooth voice
 * handler and the TTS engine, and then resolves the caller's name. announce() is called from name
 * resolution, the TTS and Bluetooth callbacks and each alarm, and it speaks only once every
 * pending part has settled. release() tears everything down once, guarded by the finished flag.
 */
package com.zensadex.android.voicecontrolcommons.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.activity.ConfigActivity;
import com.zensadex.android.voicecontrolcommons.handler.HandlerFactory;
import com.zensadex.android.voicecontrolcommons.handler.VoiceHandler;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.AudioUtils;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.util.HashMap;

/**
 * Service that announces the name or number of an incoming call.
 * 
 */
public class IncomingCallService extends Service implements
		AudioManager.OnAudioFocusChangeListener {

	/**
	 * Created only when the stored Bluetooth info shows connected devices, and set back to null in
	 * release.
	 */
	private VoiceHandler voiceHandler = null;

	private String contactNumber = null;

	/**
	 * Stays null until resolveContactName finishes, which holds announce back.
	 */
	private String displayName = null;

	/**
	 * Package-private so TtsInitListener can configure it; release sets it to null, and that
	 * listener checks for null to ignore a late init callback.
	 */
	TextToSpeech tts = null;

	ServiceStatus ttsStatus = null;

	/**
	 * Set to READY or IN_ERROR by BluetoothListener; announce waits on it only while
	 * bluetoothConnected is true.
	 */
	ServiceStatus btStatus = null;

	/**
	 * A Bluetooth error in announce resets this to false, so later calls stop waiting on btStatus.
	 */
	private boolean bluetoothConnected = false;

	/**
	 * Set by onDestroy so that release does not call stopSelf on a service that is already being
	 * destroyed.
	 */
	private boolean destroyed = false;

	/**
	 * Once true, announce speaks nothing, release does nothing and PhoneStateReceiver ignores
	 * broadcasts.
	 */
	boolean finished = false;

	String ttsError = null;

	String btError = null;

	/**
	 * Makes later start commands to a running instance return without doing anything.
	 */
	private boolean started = false;

	private PhoneStateReceiver phoneStateReceiver = null;

	/**
	 * Broadcast by the alarm every timeout period; PhoneStateReceiver handles it by announcing
	 * again or releasing.
	 */
	private PendingIntent msgTimeoutIntent = null;

	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		if (!this.started) {
			// execute once only!
			this.started = true;

			final TelephonyManager telMgr = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);

			// A start while the phone is not ringing stops the service at once.
			if (telMgr.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
				this.btStatus = ServiceStatus.INITIALIZING;
				this.ttsStatus = ServiceStatus.INITIALIZING;
				this.bluetoothConnected = false;
				this.finished = false;
				this.destroyed = false;

				this.contactNumber = intent.getStringExtra("contactNumber");

				// One receiver handles both the phone-state change and the repeating alarm, and
				// tells them apart by action.
				this.phoneStateReceiver = new PhoneStateReceiver(this);
				final IntentFilter filter = new IntentFilter();
				filter.addAction("com.zensadex.android.voicecontrolcommons.AnnounceIntent");
				filter.addAction("android.intent.action.PHONE_STATE");
				this.registerReceiver(this.phoneStateReceiver, filter);

				final SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(this);
				// The preference holds seconds as text; with the default "10", timeout = 1000 * 10
				// = 10000 ms.
				final String timeoutStr = preferences.getString(
						"announce_incoming_call_timemout", "10");
				final long timeout = 1000L * Long.parseLong(timeoutStr);

				// Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent identity on
				// every run, so the cancel below removes any alarm left by an earlier run.
				this.msgTimeoutIntent = PendingIntent.getBroadcast(this, 0,
						new Intent(
								"com.zensadex.android.voicecontrolcommons.AnnounceIntent"),
						PendingIntent.FLAG_UPDATE_CURRENT);

				final AlarmManager alarmManager = (AlarmManager) this
						.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(this.msgTimeoutIntent);
				// With a 10000 ms timeout the first alarm fires 10 s from now and then every 10 s,
				// waking the device each time, until release cancels it.
				alarmManager.setRepeating(
						AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + timeout, timeout,
						this.msgTimeoutIntent);

				Intent notifyIntent = new Intent(this.getApplicationContext(),
						ConfigActivity.class);
				notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// the pending intent contains the action to execute when the
				// user taps on the notification
				PendingIntent pi = PendingIntent.getActivity(this, 0,
						notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				final String message = this
						.getString(R.string.title_notification_incoming_call);
				final Notification notification = new Notification(
						AndroidUtils.getNotificationIconRes(), message,
						System.currentTimeMillis());
				notification.setLatestEventInfo(this,
						this.getString(R.string.app_name), message, pi);
				this.startForeground(4, notification);

				SharedPreferences preferences2 = this.getSharedPreferences(
						"bluetoothInfo",
						Context.MODE_PRIVATE);
				// A stored count above zero means a Bluetooth device is connected; the default of
				// 0, used when nothing is stored, skips the voice handler.
				long value = preferences2.getLong(
						"connectedDevices",
						0);
				if (value > 0) {
					// Bluetooth is already connected
					this.bluetoothConnected = true;
					this.voiceHandler = HandlerFactory.create(this);
					this.voiceHandler.setListener(new BluetoothListener(this));
					// BluetoothListener later sets btStatus and calls announce, or calls release
					// on disconnect.
					this.voiceHandler.startConnection(true);
				}
				// Initialization finishes asynchronously in TtsInitListener, which then calls
				// announce.
				this.tts = new TextToSpeech(this, new TtsInitListener(this));

				// try to convert phone number into name
				this.resolveContactName();

			} else {
				this.stopSelf();
			}
		}
		return START_NOT_STICKY;
	}

	/**
	 * Looks up the contact display name for contactNumber and then tries announce. Any exception
	 * during the lookup is logged and treated as no name.
	 */
	protected void resolveContactName() {
		Cursor cursor = null;
		String name = null;
		try {
			final Uri uri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(contactNumber));
			cursor = this.getContentResolver().query(
					uri,
					new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME },
					null, null, null);
			if (cursor != null) {
				// Only the first matching contact is used.
				if (cursor.moveToNext()) {
					name = cursor.getString(0);
				}
			}
		} catch (Exception e) {
			Log.w("IncomingCallService", "Error looking for contact name. Using number.", e);
			name = null;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
		// A blank or missing name, including after an exception, falls back to the digits of the
		// number.
		if (VoiceTextUtils.isBlank(name)) {
			// fall back
			this.displayName = VoiceTextUtils.extractDigitsSpaced(contactNumber);
		} else {
			this.displayName = name;
		}
		this.announce();
	}

	/**
	 * Speaks only when the name is resolved, TTS init is done and, if a Bluetooth handler was
	 * started, its connection attempt is done; otherwise it returns and relies on a later callback
	 * to call it again. A Bluetooth error only stops the Bluetooth wait, but a TTS error releases
	 * the service.
	 */
	protected void announce() {
		if (!finished && displayName != null
				&& ttsStatus != ServiceStatus.INITIALIZING
				&& (!bluetoothConnected || btStatus != ServiceStatus.INITIALIZING)) {

			// btStatus stays IN_ERROR, so this toast shows again on each later announce.
			if (btStatus == ServiceStatus.IN_ERROR) {
				Log.e("IncomingCallService", "Error! btStatus = " + btStatus
						+ " - " + this.btError);
				Toast.makeText(this.getApplicationContext(), this.btError,
						Toast.LENGTH_LONG).show();
				this.bluetoothConnected = false;
			}
			if (ttsStatus == ServiceStatus.IN_ERROR) {
				Log.e("IncomingCallService", "Error! ttsStatus = " + ttsStatus
						+ " - " + this.ttsError);
				Toast.makeText(this.getApplicationContext(), this.ttsError,
						Toast.LENGTH_LONG).show();
				this.release();
			} else if (!finished) {

				// The same stream type is used for the TTS output and for the audio focus request.
				int streamType = AudioUtils.getStreamType(this, 5);
				final HashMap<String, String> params = new HashMap<String, String>();
				params.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
						String.valueOf(streamType));
				final String UTTERANCE_ID = "com.zensadex.android.voicecontrolcommons.AnnounceUtterance";
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UTTERANCE_ID);
				AudioUtils.applyTtsParams(this.getApplicationContext(),
						params);

				final AudioManager audioManager = (AudioManager) this
						.getSystemService(Context.AUDIO_SERVICE);

				// Transient focus that lets other audio duck; TtsUtteranceListener abandons it
				// when this utterance id completes, and release abandons it too.
				final int status = audioManager.requestAudioFocus(this,
						streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
				Log.i("IncomingCallService",
						"Audio Focus Request on stream " + streamType + ": "
								+ status);
				// QUEUE_FLUSH drops any unfinished earlier announcement, so each alarm replaces
				// the speech instead of queueing it.
				tts.speak(displayName, TextToSpeech.QUEUE_FLUSH, params);
			}
		}
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		this.destroyed = true;
		this.release();
	}

	/**
	 * Synchronized and guarded by finished, so the teardown runs once even when the receivers,
	 * callbacks and onDestroy all reach it.
	 */
	final synchronized void release() {

		if (!this.finished) {
			this.finished = true;

			// abandon the audio focus
			final AudioManager audioManager = (AudioManager) this
					.getSystemService(Context.AUDIO_SERVICE);
			final int s = audioManager.abandonAudioFocus(this);

			Log.i("IncomingCallService", "Audio Focus Adandon: " + s);

			if (this.phoneStateReceiver != null) {
				try {
					// Swallowing the exception covers a receiver that is no longer registered.
					this.unregisterReceiver(this.phoneStateReceiver);
				} catch (Exception e) {
				}
			}

			if (this.msgTimeoutIntent != null) {
				final AlarmManager alarmManager = (AlarmManager) this
						.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(this.msgTimeoutIntent);
				this.msgTimeoutIntent = null;
			}

			if (this.tts != null) {
				try {
					this.tts.stop();
					this.tts.shutdown();
				} catch (Exception e) {
				}
				// With tts set to null, a late TtsInitListener callback skips its work.
				this.tts = null;
			}

			if (this.voiceHandler != null) {
				this.voiceHandler.setListener(null);
				this.voiceHandler.stopListening();
				this.voiceHandler.release();
				this.voiceHandler = null;
			}
			// onDestroy sets destroyed before calling release, so stopSelf runs only when release
			// was started from somewhere else.
			if (!this.destroyed) {
				this.stopSelf();
			}
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Focus changes are only logged; the announcement is not paused.
		Log.i("IncomingCallService", "Audio focus change: " + focusChange);
	}
}
