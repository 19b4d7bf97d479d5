package com.zensadex.android.voicecontrolcommons.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.IBinder;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.activity.ConfigActivity;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

import java.util.UUID;

public class BluetoothService extends Service {
	
	public BluetoothAdapter bluetoothAdapter;
	
	private BluetoothAcceptThread serverThread;
	
	public static final UUID sppUuid = UUID.fromString("0000111f-0000-1000-8000-00805F9B34FB");

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public static void reset() {
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Notification notification = new Notification(AndroidUtils.getNotificationIconRes(), "KLets Bluetooth Service", System.currentTimeMillis());
        Intent resultIntent = new Intent(this, ConfigActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0); 
        notification.setLatestEventInfo(this, getString(R.string.app_name), "KLets Bluetooth Service", pendingIntent);        
        startForeground(100, notification);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (serverThread == null || !serverThread.isAlive()) {
            serverThread = new BluetoothAcceptThread(this);
            serverThread.start();
        }
        return START_STICKY;
	}
	
}
