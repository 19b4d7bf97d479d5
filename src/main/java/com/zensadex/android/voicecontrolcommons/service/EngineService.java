package com.zensadex.android.voicecontrolcommons.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.speech.SpeechRecognizer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.activity.EngineActivity;
import com.zensadex.android.voicecontrolcommons.activity.support.VisualCanSpeakActivity;
import com.zensadex.android.voicecontrolcommons.core.ExtraHolder;
import com.zensadex.android.voicecontrolcommons.core.SpeechHandler;
import com.zensadex.android.voicecontrolcommons.handler.HandlerFactory;
import com.zensadex.android.voicecontrolcommons.handler.VoiceHandler;
import com.zensadex.android.voicecontrolcommons.receiver.MediaButtonReceiver;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.DebugLog;
import com.zensadex.android.voicecontrolcommons.util.StatisticsHelper;

public class EngineService extends Service {
	
	private BroadcastReceiver mediaButtonReceiver;
	boolean stopping;
	PhoneStateListener callListener; 
	
	public int mode;
	
	// We are started/bounded only once per time:
	public boolean started = false;	
	
	public static boolean running = false;
	
	public SpeechHandler speechEngine;
	
	private final IBinder binder = new EngineBinder(this);
	
	Handler mainHandler = new Handler();
	
	EngineEventListener listener = null;
	
	private WakeLock wakeLock = null;
	
	// Number of bound clients.
	private int bindCount = 0;
	
	public Intent pendingAction = null;
	
	private ComponentName mediaButtonComponent = null;
	
	String actionId = null;	
	
	private Intent startIntent = null;
	
	@Override
	public void onCreate() {  
		super.onCreate();
		bindCount = 0;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!started) {
			startIntent = intent;
			showStickyNotification(getString(R.string.title_init_wait));
			stopService(new Intent(getApplicationContext(), ActivatorService.class));
			
			if (intent != null && intent.hasExtra("com.zensadex.android.voicecontrolcommons.EXTRA_ACTION_ID")) {
				actionId = intent.getStringExtra("com.zensadex.android.voicecontrolcommons.EXTRA_ACTION_ID");
			} else {
				actionId = null;
			}
			
			if (intent != null) {			
				if (intent.getBooleanExtra("startRecognition", false)) {
					startRecognition();
				}			
			}						
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void showStickyNotification(String message) {
		if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("enable_sticky_service", false)) {
			Intent intent = new Intent(this, EngineActivity.class);
			intent.putExtra("fromService", true);				
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);			
			Notification notification = new Notification(AndroidUtils.getNotificationIconRes(), message, System.currentTimeMillis());
			notification.setLatestEventInfo(getApplicationContext(), getString(R.string.app_name), message, pendingIntent);
			startForeground(3, notification);				
		}
	}

	// Resumes listening once bluetooth SCO has been turned off.
	void resumeRecognition(boolean delayed) {
		if (isReady()) {
			AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
			if (am.isBluetoothScoOn()) {
				DebugLog.debug(EngineService.class.getSimpleName(), "Resume waiting for SCO to be turned off");
				mainHandler.postDelayed(new EngineCallEndRunnable(this), 250);
			} else {
				Runnable resume = new EngineResumeRunnable(this);
				if (delayed) {
					DebugLog.debug(EngineService.class.getSimpleName(), "Delaying resume due SCO timing issues on Android...");
					mainHandler.postDelayed(resume, 200);
				} else {
					resume.run();
				}
			}
		}
	}

	void showCanSpeakActivity() {
		if (!stopping) {
			Intent intent = new Intent(this, VisualCanSpeakActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.setPackage(getPackageName());
			if (listener != null) {
				intent.putExtra("EXTRA_SHOW_ON_LOCKSCREEN", true);
			}
			startActivity(intent);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		bindCount++;
		return binder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		bindCount--;
		DebugLog.debug(EngineService.class.getSimpleName(), "%d bounds", bindCount);
		if (bindCount <= 0) {
			// Usually at this point we can expect to be killed from Android in case 
			// of inactivity.
			DebugLog.debug(EngineService.class.getSimpleName(), "Unbinded!!! I'm scared!!! Please Android, DON'T KILL ME!!!");
		} 
		return super.onUnbind(intent);
	}
	
	public final synchronized void startRecognition() {
		if (!started) {
		
			started = true;
			running = true;
			// Setup statistics
			if (StatisticsHelper.isStatisticsEnabled(getApplicationContext())) {
				StatisticsHelper.getTracker(getApplicationContext()).setStartSession(true);
				String startAction = null;
				if (this.startIntent != null && this.startIntent.hasExtra("originalIntent"))	{					
					startAction = ((Intent)this.startIntent.getParcelableExtra("originalIntent")).getAction();
				} else if (actionId != null) {
					startAction = "start_action";
				}
				StatisticsHelper.sendCustomMetrics(getApplicationContext(), "recognition", "start", startAction);
			}
			
			// Acquire the wakelock
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK | 
					PowerManager.ACQUIRE_CAUSES_WAKEUP | 
					PowerManager.ON_AFTER_RELEASE, 
					EngineService.class.getName()
			);
			wakeLock.acquire();
			
			// Update service info:
			SharedPreferences serviceInfo = getSharedPreferences("serviceInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = serviceInfo.edit();
			editor.putBoolean(EngineService.class.getSimpleName(), started);
			AndroidUtils.applyEditor(editor);
			
			// Setup background thread
			HandlerThread background = new HandlerThread("bg_thread");
			background.start();
			backgroundHandler = new Handler(background.getLooper());
			
			stopping = false;
			speechEngine = null;

			if (!SpeechRecognizer.isRecognitionAvailable(this)) {
				dispatchIntent(new Intent("com.zensadex.android.voicecontrolcommons.INTENT_MISSING_RECOGNIZER"));
			} else {
				backgroundHandler.post(new EngineRecognitionRunnable(this));	
			}	
		}
	}

	private Handler backgroundHandler;
	
	public final void launchPendingIntent(PendingIntent intent) {
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (am.isBluetoothScoOn()) {
			DebugLog.debug(EngineService.class.getSimpleName(), "Delay PendingIntent launch due bluetooth SCO still connected");
			mainHandler.postDelayed(new EnginePendingIntentRunnable(this, intent), 250);
		} else {			
			teardown(false);
			DebugLog.debug(EngineService.class.getSimpleName(), "Launching PendingIntent");
			try {								
				intent.send();
			} catch (Exception e) {
				Log.e(EngineService.class.getSimpleName(), "Error launcing intent.", e);
			}
			stopSelf();
		}
	}	
	
	@SuppressWarnings("deprecation")	
	final synchronized void initialize() {
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		
		// setup needed for statistics
		StatisticsHelper.promptStatisticsConsent(this);				
       	
       	// check for plugin pack (only ita and eng)
		SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String locale = AndroidUtils.getAppLocale(this).getLanguage();
		if (!defaultPreferences.getBoolean("plugin_pack_install_asked", false) && (locale.equalsIgnoreCase("it") || locale.equalsIgnoreCase("en"))) {			
			if (AndroidUtils.getAppLabel(this, "com.voicecontrolapp.pluginpack") == null) {
		    	Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(getString(R.string.app_store_url), "com.voicecontrolapp.pluginpack")));
		    	goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NEW_TASK);
		    	
		    	PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, goToMarket, PendingIntent.FLAG_UPDATE_CURRENT);
				String message = getString(R.string.title_notification_download_plugin_pack);
				
				Notification notification = new Notification(AndroidUtils.getNotificationIconRes(), message, System.currentTimeMillis());
				message = getString(R.string.message_notification_download_plugin_pack);
				notification.setLatestEventInfo(this, getString(R.string.app_name), message, pendingIntent);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				nm.notify(9, notification);
			}
			
			SharedPreferences.Editor edit = defaultPreferences.edit();
			edit.putBoolean("plugin_pack_install_asked", true);
			AndroidUtils.applyEditor(edit);
		}			
		
		// request the audio focus:
		am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		mediaButtonComponent = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());     		
		audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
		mediaButtonReceiver = new EngineReceiver(this);
		registerReceiver(mediaButtonReceiver, new IntentFilter("com.zensadex.android.voicecontrolcommons.MEDIA_BUTTON_PRESSED"));
		
		long connectedDevices = AndroidUtils.getConnectedDeviceCount(this);
		// Use bluetooth SCO only when a device is connected and SCO is available off call.
		if (connectedDevices == 0 || !am.isBluetoothScoAvailableOffCall()) {
			startFallback();
		} else {
			scoHandler = HandlerFactory.create(this);
			scoHandler.setListener(new EngineBluetoothCallback(this, (byte) 0));
			mainHandler.post(new EngineResumeListeningRunnable(this));										
		}
	}	
	
	VoiceHandler scoHandler;

	@Override
	public void onDestroy() {
		
		boolean enableVoiceActivation = ActivatorService.isVoiceActivationEnabled(getApplicationContext());
		if (enableVoiceActivation) {				
			// Reset voice activator
			startService(new Intent(getApplicationContext(), ActivatorService.class)); 													
		}			
		
		teardown(false);
		
		// This should release the CPU.
		if (wakeLock != null) {
			DebugLog.debug(EngineService.class.getSimpleName(), "Releasing the WaleLock.");
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
			wakeLock = null;
		}
		
		super.onDestroy();
	}
	
	public final synchronized  void stop() {
		teardown(true);
	}
	
	synchronized void teardown(boolean stopService) {
		if (!stopping) {
			stopping = true;
			running = false;
			
			this.broadcastStopNotification();
			
			try {
				if (backgroundHandler != null) {
					backgroundHandler.getLooper().quit();	
					backgroundHandler = null;
				}				
			} catch (Exception e) {
				Log.e(EngineService.class.getSimpleName(), "Error cleaning backgroundHander.", e);
			}
			
			try {
				if (callListener != null) {
					TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					tm.listen(callListener, PhoneStateListener.LISTEN_NONE);
					callListener=null;
				}
			} catch (Exception e) {
				Log.e(EngineService.class.getSimpleName(), "Error cleaning handleCallChangeReceiver.", e);
			}
			
			if (speechEngine != null) {
				try {
					speechEngine.listener = null;
					speechEngine.stop();
				} catch (Exception e) {
					Log.w(EngineService.class.getSimpleName(), "Error cleaning speechHandler.", e);
				}				
			}
			
			releaseScoHandler();
			
			abandonAudioFocus();	
			
			unregisterReceivers();
			
			// Update service info:
			SharedPreferences serviceInfo = getSharedPreferences("serviceInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = serviceInfo.edit();
			editor.putBoolean(EngineService.class.getSimpleName(), false);
			AndroidUtils.applyEditor(editor);			
			
			dispatchIntent(new Intent("com.zensadex.android.voicecontrolcommons.INTENT_STOP"));
					
			if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("enable_sticky_service", false)) {
				NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(3);
			}
			
			started = false;
			if (stopService) {
				stopSelf();
			}
		}
	}
	
	final void abandonAudioFocus() {
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		try {
			am.abandonAudioFocus(null);
		} catch (Exception e) {
			Log.w(EngineService.class.getSimpleName(), "Error cleaning audioManager.", e);
		}	
	}
	
	final void releaseScoHandler() {
		if (scoHandler != null) {
			try {
				scoHandler.setListener(null);
				scoHandler.stopListening();
				scoHandler.release();
			} catch (Exception e) {
				Log.w(EngineService.class.getSimpleName(), "Error cleaning scoHandler.", e);
			}
			scoHandler = null;
		}
	}
	
	final void unregisterReceivers() {
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (mediaButtonComponent != null) {
			am.unregisterMediaButtonEventReceiver(mediaButtonComponent);
			mediaButtonComponent = null;
		}
		
		if (mediaButtonReceiver != null) {
			unregisterReceiver(mediaButtonReceiver);
			mediaButtonReceiver = null;
		}		
	}
	
	final void broadcastStopNotification() {
		Intent stopIntent = new Intent("com.zensadex.android.voicecontrolcommons.INTENT_STOP_NOTIFICATION");
		stopIntent.setPackage(getPackageName());
		sendBroadcast(stopIntent);		
		
	}
	
	public final synchronized void setListener(EngineEventListener mListener) {
		listener = mListener;
	}
	
	public final void dispatchIntent(Intent intent) {
		this.pendingAction = intent;
		mainHandler.post(new EngineIntentRunnable(this, intent));
	}
	
	public final synchronized ExtraHolder getCurrentState() {
		return speechEngine != null ? speechEngine.getCurrentCommandInfo() : null;
	}
	
	public final void confirm(boolean listening) {
		if (speechEngine != null) {
			speechEngine.speakYesNo(listening);
		}
	}
	
	public final boolean isReady() {
		return speechEngine != null ? speechEngine.paused : false;
	}	
	
	public static boolean isRunning(Context context) {
		SharedPreferences serviceInfo = context.getSharedPreferences("serviceInfo", Context.MODE_PRIVATE);
		if (running && serviceInfo.getBoolean(EngineService.class.getSimpleName(), false)) {
			ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE); 
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if (EngineService.class.getName().equals(service.service.getClassName()))  {
					return true;
				}
			}			
		}
		return false;
	}
	
	final void startFallback() {
		mainHandler.post(new EngineStateRunnable(this));		
	}
	
	public final void showStatus(String message) {
		mainHandler.post(new EngineSpeakRunnable(this, message));
	}
}
