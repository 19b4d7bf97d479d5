package com.zensadex.android.voicecontrolcommons.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.activity.ConfigActivity;
import com.zensadex.android.voicecontrolcommons.handler.HandlerFactory;
import com.zensadex.android.voicecontrolcommons.handler.VoiceHandler;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.AudioUtils;

public class ActivatorService extends Service {
	
	private ActivatorActivationListener wakeHelper;
	private BroadcastReceiver bluetoothChangeReceiver;
	
	public static boolean isVoiceActivationEnabled(Context context) {
		boolean isVoiceActivationEnabled = PreferenceManager
			.getDefaultSharedPreferences(context)
			.getBoolean("enable_voice_activation", false);
		return isVoiceActivationEnabled;		
	} 	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
				
        Intent configIntent = new Intent(getApplicationContext(), ConfigActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
        
		String message = getString(R.string.title_notification_voice_activator);
		
		Notification notification = new Notification(AndroidUtils.getNotificationIconRes(), message, System.currentTimeMillis());        
		notification.setLatestEventInfo(this, getString(R.string.app_name), message, pendingIntent);
        
        startForeground(1, notification);
        
        handler = new Handler();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"voice_activator_lock");
		wakeLock.acquire();
		wakeHelper = new ActivatorActivationListener(this, (byte) 0);
		destroyed = false;
		
		bluetoothChangeReceiver = new ActivatorReceiver(this);
		
		this.registerReceiver(bluetoothChangeReceiver, new IntentFilter("com.zensadex.android.voicecontrolcommons.HANDLE_BLUETOOTH_CHANGE"));
	
		startBluetoothSco();
	}
	
	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	protected final synchronized void startBluetoothSco() {
		scoHandler = HandlerFactory.create(this);
		if (AndroidUtils.getConnectedDeviceCount(scoHandler.context) > 0) {
			scoHandler.setListener(new ActivatorBluetoothCallback(this));
			scoHandler.startConnection(false);
		} else {
			scoHandler = null;
			handler.post(new ActivatorStartRunnable(this));
		}
	}
	
	protected final void startCallMonitor() {
		if (!destroyed) {
			int volume = AudioUtils.getStreamType(ActivatorService.this, AudioManager.STREAM_NOTIFICATION);
			if (callMonitor != null) {
				callMonitor.destroy();
			}
			
			callMonitor = new RecognizerHelper(ActivatorService.this, wakeHelper, volume, handler);
			TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (phoneStateListener == null) {
				phoneStateListener = new ActivatorPhoneStateListener(this);
				manager.listen(phoneStateListener , PhoneStateListener.LISTEN_CALL_STATE);
			} else {
				// Try to start now if the state is already idle.. if not, wait for onCallStateChanged()
				if (manager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
					callMonitor.setListening(true);
				}							
			}			
		}
	}	
	
	static void resetBluetoothState(ActivatorService service) {
		service.scoHandler = null;
	}

	final void releaseCallMonitor() {
		callMonitor.destroy();
		callMonitor = null;
	}

	private boolean destroyed;
	
	RecognizerHelper callMonitor;
	
	private PhoneStateListener phoneStateListener;
	Handler handler = null;
	
	VoiceHandler scoHandler;
	
	private WakeLock wakeLock = null;

	@Override
	public synchronized void onDestroy() {
		destroyed = true;
		if (phoneStateListener != null) {
			TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			phoneStateListener = null;
		}
		
		if (scoHandler != null) {
			try {
				scoHandler.setListener(null);
				scoHandler.stopListening();
				scoHandler.release();						
			} catch (Exception e) {
				Log.w(getClass().getSimpleName(), e);
			}
			scoHandler = null;
		}
		
		if (callMonitor != null) {
			try {
				callMonitor.cancelRecognition();
				callMonitor.destroy();	
			} catch (Exception e) {
				Log.w(getClass().getSimpleName(), e);
			}

			callMonitor = null;
		}
        
        if (wakeLock != null) {
        	try {
		        if (wakeLock.isHeld()) {
		        	wakeLock.release();
		        }
        	} catch (Exception e) {
        		Log.w(getClass().getSimpleName(), e);
        	}
        	wakeLock = null;        	
        }
        
        if (bluetoothChangeReceiver != null) {        	 
            this.unregisterReceiver(bluetoothChangeReceiver);    
            bluetoothChangeReceiver = null;
        }
        
        super.onDestroy();
	}

	
}
