package com.zensadex.android.voicecontrolcommons.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.provider.CallLog;

import com.zensadex.android.voicecontrolcommons.service.ScoReminderService;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.ListUtils;

public class ReminderReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Would not be attended by an active service.
		SharedPreferences serviceInfo = context.getSharedPreferences("serviceInfo", Context.MODE_PRIVATE);
		
		boolean engineService = serviceInfo.getBoolean("EngineService", false);
		
		if (!engineService) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			boolean reminderOnlyBluetooth = prefs.getBoolean("reminder_only_bluetooth", true);
			boolean reminderCalls = prefs.getBoolean("reminder_calls", true);
			boolean reminderMessages = prefs.getBoolean("reminder_messages", true);
			
			SharedPreferences info = context.getSharedPreferences("bluetoothInfo", Context.MODE_PRIVATE);
			long connectedDevices = info.getLong("connectedDevices", 0);
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			
			if ((reminderCalls || reminderMessages) &&
					(!reminderOnlyBluetooth || connectedDevices > 0 || am.isWiredHeadsetOn())) {
				
				boolean found = false;
				ContentResolver resolver = context.getContentResolver();
				
				if (reminderCalls) {
					String[] projection = new String[] { CallLog.Calls._ID }; 
					Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI, projection, CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE + " and " + CallLog.Calls.NEW + " > 0", null, null);
					if (cursor != null) {
						try {
							if (cursor.getCount() > 0) {
								found = true;						
							}
						} finally {
							cursor.close();
						}
					}						
				}
				
				if (reminderMessages) {
					String[] projection = new String[] { "_id" };  						
					Cursor cursor = resolver.query(ListUtils.MESSAGES_URI, projection, "seen = 0 and read = 0" , null, null);
					if (cursor != null) {
						try {
							if (!found && cursor.getCount() > 0) {
								found = true;
							}
						} finally {
							cursor.close();
						}
					}						
				}
				
				if (found) {
					if (connectedDevices > 0) {
						context.startService(new Intent(context, ScoReminderService.class));
					} else {
						AndroidUtils.playReminderTone(context, AudioManager.STREAM_NOTIFICATION, null);
					}
				}
			}			
		}
	}

}
