package com.zensadex.android.voicecontrolcommons.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.activity.main.MainActivity;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.parser.provider.BundleProvider;
import com.zensadex.android.voicecontrolcommons.parser.provider.impl.ActivityLauncher;
import com.zensadex.android.voicecontrolcommons.provider.chatlog.ChatLogContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import net.dinglisch.android.tasker.TaskerIntent;

import org.background.runner.AsyncRunner;

/**
 * Static helpers. Several read keys from the default shared preferences and from the private
 * "bluetoothInfo" file, so key names here must match the places where those values are written.
 */
public final class AndroidUtils {

	/**
	 * Removes the preference with the given name from the preferences of the specified application.
	 *
	 * @param appPreferences The application preferences.
	 * @param prefName The name of the preference to remove.
	 */
	public static void removePreference(SharedPreferences appPreferences, String prefName) {

		// Remove the preference.
		SharedPreferences.Editor preferencesEditor = appPreferences.edit();
		preferencesEditor.remove(prefName);
		// applyEditor writes asynchronously with apply() from API 9 and falls back to a
		// synchronous commit() before it.
		applyEditor(preferencesEditor);
	}

	/**
	 * Applies the given changes from the given editor.
	 *
	 * @param editor The editor to apply.
	 */
	@TargetApi(9)
	public static void applyEditor(SharedPreferences.Editor editor) {

		// Apply the changes.
		if (Build.VERSION.SDK_INT >= 9)
			editor.apply();
		else
			editor.commit();
	}

	/**
	 * @param property The property to invoke.
	 * @return The system property with the given name.
	 */
	public static String getSystemProperty(String property) {

		// Declare the value.
		String value;

		try {

			// Invoke the method.
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			// Reflection is used because android.os.SystemProperties is not in the public SDK. The
			// static get(key, default) is invoked with a null receiver and a null default, and any
			// failure returns null.
			Method getter = systemProperties.getDeclaredMethod("get", String.class, String.class);
			value = (String)getter.invoke(null, property, null);

		} catch(Exception e) {

			Log.e("VoiceControl", "Unable to retrieve system properties. Returning null", e);
			value = null;
		}

		return value;
	}

	/**
	 * @param file The file to read.
	 * @return The text in the given file.
	 */
	public static String readFileText(File file) {

		// Declare the text.
		String text = null;

		// An unreadable file and a read error both give null. FileReader decodes with the platform
		// default charset.
		if(file.canRead()) {

			// Declare the reader.
			FileReader reader = null;

			try {

				// Create the reader.
				reader = new FileReader(file);
				StringBuilder sb = new StringBuilder();
				char[] chars = new char[4096];
				int read;

				// Read the stream.
				while((read = reader.read(chars)) != -1)
					sb.append(chars, 0, read);

				// Get the text.
				text = sb.toString();

			} catch(Exception e) {
				Log.w("VoiceControl", "Cannot retrieve thread stack.", e);
			} finally {

				// Check the reader.
				if(reader != null) {

					try {
						reader.close();
					} catch(Exception e) {
						// Just continue.
					}
				}
			}
		}

		return text;
	}

	/**
	 * Checks if a process is not responding.
	 *
	 * @param activityManager The activity manager.
	 * @param pid The process identifier.
	 * @return True if the process is not responding, false otherwise.
	 */
	public static boolean hasProcessCrashed(ActivityManager activityManager, int pid) {

		// Check if the process is not responding.
		List<ActivityManager.ProcessErrorStateInfo> errorStates = activityManager.getProcessesInErrorState();
		// The list is null when no process is in an error state.
		if(errorStates != null) {

			for(ActivityManager.ProcessErrorStateInfo info : errorStates) {
				// Only NOT_RESPONDING matches; a process in the CRASHED state returns false.
				if(info.pid == pid && info.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING)
					return true;
			}
		}

		return false;
	}

	/**
	 * Opens a browser with the application donation page on the paypal website.
	 *
	 * @param context A context reference.
	 */
	public static void openDonationPage(Context context) {

		// Build the URI to open.
		Intent openIntent = new Intent(Intent.ACTION_VIEW);
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("https").authority("www.paypal.com").path("cgi-bin/webscr");
		builder.appendQueryParameter("cmd", "_donations");
		builder.appendQueryParameter("business", "YOUR_PAYPAL_BUSINESS_ID");
		builder.appendQueryParameter("item_name", "Donation for Sample Studio");
		builder.appendQueryParameter("no_note", "1");
		builder.appendQueryParameter("no_shipping", "1");
		builder.appendQueryParameter("currency_code", "EUR");
		openIntent.setData(builder.build());

		// Open the page.
		context.startActivity(openIntent);
	}

	/**
	 * Shows an alert to the user.
	 *
	 * @param context A context reference.
	 * @param title The alert title.
	 * @param message The alert message.
	 */
	public static void showAlert(Context context, CharSequence title, CharSequence message) {

		// Show the alert with a null click listener (default dismiss).
		showAlertDialog(context, title, message, null, null);
	}

	/**
	 * Shows an alert and runs a runnable when it is closed.
	 *
	 * @param context A context reference.
	 * @param title The alert title.
	 * @param message The alert message.
	 * @param afterClick The runnable to run.
	 */
	public static void showAlertThenRun(Context context, CharSequence title, CharSequence message, Runnable afterClick) {

		// Show the alert running the runnable on click or cancel.
		showAlertDialog(context, title, message, new RunnableClickListener(afterClick), new RunnableCancelListener(afterClick));
	}

	private static void showAlertDialog(Context context, CharSequence title, CharSequence message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {

		// Build the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(android.R.string.ok, clickListener);
		// The cancel listener covers back press and outside touch. In showAlertThenRun both this
		// and the OK button lead to the runnable, so it runs on either exit.
		builder.setOnCancelListener(cancelListener);
		builder.show();
	}

	/**
	 * Shows an alert to the user.
	 *
	 * @param context A context reference.
	 * @param title The alert title.
	 * @param message The alert message.
	 * @param onClick The click listener to invoke (or null).
	 * @param identifier The alert identifier.
	 */
	public static void showAlertUnlessDismissed(Context context, CharSequence title, CharSequence message, DialogInterface.OnClickListener onClick, String identifier) {

		// Check if the dialog should be shown.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String key = "alert_dont_show." + identifier;
		// If the user opted out earlier, the dialog is skipped and the listener is called directly
		// with a null dialog. Listeners passed here must therefore not rely on the dialog
		// argument.
		if(preferences.getBoolean(key, false)) {

			// Invoke the click listener if any.
			if(onClick != null)
				onClick.onClick(null, DialogInterface.BUTTON_POSITIVE);

		} else {

			// Create the dialog.
			LayoutInflater inflater = LayoutInflater.from(context);
			View content = inflater.inflate(R.layout.commons_checbox_alert, null);

			// Set the message text.
			TextView messageView = (TextView)content.findViewById(R.id.txtMessage);
			messageView.setText(message);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setView(content);
			// The dialog is not cancelable, so the OK button is the only way to close it. Its
			// listener receives the content view holding the checkbox.
			builder.setCancelable(false);
			DontShowAgainClickListener modifiedListener = new DontShowAgainClickListener(
					content, preferences, identifier, onClick);
			builder.setPositiveButton(android.R.string.ok, modifiedListener);

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	/**
	 * Creates a "Yes", "No" dialog with the given parameters.
	 *
	 * @param context A context reference.
	 * @param title The title of the dialog.
	 * @param message The message of the dialog.
	 * @param yesClick The click listener to invoke in case of Yes button.
	 * @param noClick The click listener to invoke in case of No button.
	 * @return The created dialog.
	 */
	public static AlertDialog createConfirmDialog(Context context, String title, String message,
			DialogInterface.OnClickListener yesClick, DialogInterface.OnClickListener noClick) {

		return createConfirmDialogWithCancel(context, title, message, yesClick, noClick, null);
	}

	/**
	 * Creates a "Yes", "No" dialog with the given parameters.
	 *
	 * @param context A context reference.
	 * @param title The title of the dialog.
	 * @param message The message of the dialog.
	 * @param yesClick The click listener to invoke in case of Yes button.
	 * @param noClick The click listener to invoke in case of No button.
	 * @param cancelAction The action to invoke when the dialog is cancelled.
	 * @return The created dialog.
	 */
	public static AlertDialog createConfirmDialogWithCancel(Context context, String title, String message,
			DialogInterface.OnClickListener yesClick, DialogInterface.OnClickListener noClick, DialogInterface.OnCancelListener cancelAction) {

		// Build the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(android.R.string.yes, yesClick);
		builder.setNegativeButton(android.R.string.no, noClick);
		builder.setOnCancelListener(cancelAction);
		// show() both creates and displays the dialog, so the returned dialog is already visible.
		return builder.show();
	}

	/**
	 * @return The locale specified by the application settings.
	 */
	public static Locale getAppLocale(Context context) {

		// Declare the locale.
		Locale locale;

		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();

		// Check if the application language should be used (disregarding the locale default language).
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String userLocaleCode = preferences.getString("language","default");
		// "default" defers to the R.string.language resource: "current" keeps the configuration
		// locale and anything else forces US English. Any explicit choice returns the
		// configuration locale, which applyLanguagePreference sets to that language.
		if("default".equals(userLocaleCode)) {

			String currentLocaleMode = context.getString(R.string.language);
			if(currentLocaleMode.equals("current"))
				locale = configuration.locale;
			else
				locale = Locale.US;

		} else {

			locale = configuration.locale;
		}

		return locale;
	}

	/**
	 * Applies the language preference on this application. Do nothing if the language is already applied.
	 * If it is set to use the device one, reverts to the device locale.
	 *
	 * @param context A context reference.
	 */
	public static void applyLanguagePreference(Context context) {

		// Check which language to use.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Obtain the resources object.
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();

		// Check the user preferred language.
		String userLocaleCode = preferences.getString("language","default");
		Locale phoneLocale = Locale.getDefault();

		// Check to change the language.
		if("default".equals(userLocaleCode) || configuration.locale.getLanguage().equals(userLocaleCode)) {

			// With "default" selected, a previously forced locale is reverted to the device locale
			// only when it differs, which avoids a needless configuration update.
			if("default".equals(userLocaleCode) && configuration.locale != null && !configuration.locale.equals(phoneLocale)) {

				// Revert to the phone locale.
				configuration.locale = phoneLocale;
				resources.updateConfiguration(configuration, resources.getDisplayMetrics());
			}

		} else {

			// Change the language; a region qualifier such as "zh-rCN" gives language and region.
			String[] localeParts = userLocaleCode.split("-r");
			configuration.locale = localeParts.length == 2 ? new Locale(localeParts[0], localeParts[1]) : new Locale(userLocaleCode);
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		}
	}

	/**
	 * Checks if the given intent has an activity to be resolved.
	 *
	 * @param context A context reference.
	 * @param intent The intent to be verified.
	 * @return True if the given intent has an activity to be resolved, false otherwise.
	 */
	public static boolean isActivityResolvable(Context context, Intent intent) {

		PackageManager packageManager = context.getPackageManager();
		// MATCH_DEFAULT_ONLY limits the match to activities with CATEGORY_DEFAULT, the same set
		// startActivity considers.
		ResolveInfo resolver = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return resolver != null;
	}

	/**
	 * Checks if the given intent has a service to be resolved.
	 *
	 * @param context A context reference.
	 * @param intent The intent to be verified.
	 * @return True if the given intent has a service to be resolved, false otherwise.
	 */
	public static boolean isServiceResolvable(Context context, Intent intent) {

		PackageManager packageManager = context.getPackageManager();
		ResolveInfo resolver = packageManager.resolveService(intent, 0);
		return resolver != null;
	}

	/**
	 * Plays the reminder tone notification.
	 *
	 * @param context A context reference.
	 * @param stream The stream to use to play the tone.
	 * @param listener The listener to invoke when the tone finished playing.
	 */
	public static void playReminderTone(Context context, int stream, MediaPlayer.OnCompletionListener listener) {

		AudioManager audioManager = null;
		MediaPlayer mediaPlayer = null;
		boolean started = false;

		try {

			// Obtain audio manager.
			audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.requestAudioFocus(null, stream,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

			// Obtain the notification sound URI.
			Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// A stored "reminder_tone" URI replaces the default notification sound.
			String value = preferences.getString("reminder_tone", null);
			if(value != null)
				notificationUri = Uri.parse(value);

			// Play the notification sound.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(context, notificationUri);

			// Check the stream volume.
			if(audioManager.getStreamVolume(stream) != 0) {

				mediaPlayer.setAudioStreamType(stream);
				mediaPlayer.prepare();
				mediaPlayer.setOnCompletionListener(new ToneCompletionListener(listener, audioManager));
				mediaPlayer.start();
				started = true;
			}

		} catch(Exception e) {
			// Any failure, such as a bad tone URI or a prepare error, is only printed.
			e.printStackTrace();
		}

		// When the tone is not played, it ends at once: the player and focus are released and the
		// listener is told, as after playback.
		if(!started)
			new ToneCompletionListener(listener, audioManager).onCompletion(mediaPlayer);
	}

	/**
	 * Schedules the reminder on the reminder setting value.
	 *
	 * @param context A context reference.
	 * @return True on success, false otherwise.
	 */
	public static boolean scheduleReminder(Context context) {

		// Check the reminder to schedule.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean onlyWhenBtConnected = preferences.getBoolean("reminder_only_bluetooth",true);
		boolean reminderCalls = preferences.getBoolean("reminder_calls",true);
		boolean reminderMessages = preferences.getBoolean("reminder_messages",true);
		String timeoutInMinutesValue = preferences.getString("reminder_timeout","10");
		// The setting holds minutes as text. The default "10" gives 10 * 60000 = 600000 ms, and
		// the long literal keeps the product in long arithmetic. A non-numeric value throws
		// NumberFormatException out of this method.
		long timeoutInMillis = Integer.parseInt(timeoutInMinutesValue) * 60000L;

		// Create the PendingIntent to execute according to the reminder.
		Intent intent = new Intent("com.zensadex.android.voicecontrolcommons.REMINDER_INTENT");
		// Explicit package, so that the manifest's ReminderReceiver still gets it on Android 8+.
		intent.setPackage(context.getPackageName());
		// The action and request code 0 are the same on every call, so this PendingIntent matches
		// the one scheduled earlier and the cancel below removes it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Stop the existing alarm.
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancelling before the check means a disabled or disconnected state leaves no alarm
		// running.
		alarmManager.cancel(pendingIntent);

		// Schedule the reminder if it is connected via bluetooth or it should always execute.
		SharedPreferences stateHolder = context.getSharedPreferences("bluetoothInfo", Context.MODE_PRIVATE);
		long connectedDevices = stateHolder.getLong("connectedDevices", 0L);
		// The reminder is armed only if calls or messages are enabled and, when restricted to
		// Bluetooth, at least one device is recorded as connected. This reads the stored count
		// directly, so "bluetooth_disable_handling" does not affect it, unlike in
		// getConnectedDeviceCount. The first alarm fires one full interval from now.
		if((reminderCalls || reminderMessages) && (!onlyWhenBtConnected || connectedDevices != 0L))
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeoutInMillis, timeoutInMillis, pendingIntent);

		// Always true; failures surface only as exceptions.
		return true;
	}

	/**
	 * Executes background tasks.
	 */
	public static void runInBackground(Context context) {

		// Run the background task.
		AsyncRunner.execute(new BackgroundTask(context));
	}

	/**
	 * @param context A context reference.
	 * @return The list of calendars available for the given context.
	 */
	public static List<CalendarEntry> getCalendars(Context context) {

		// Get the content resolver.
		ContentResolver resolver = context.getContentResolver();
		String[] projection;
		String whereClause;
		String sortOrder;

		// Build the query parameters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			projection = new String[] { "_id", "name", "calendar_displayName" };
			whereClause = "calendar_access_level >= 500";
			sortOrder = "name";
		} else {
			projection = new String[] { "_id", "displayname" };
			whereClause = "access_level >= 500";
			sortOrder = "displayname";
		}

		Cursor cursor;
		// Query the specific calendar available for the user.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			cursor = resolver.query(Uri.parse("content://com.android.calendar/calendars"), projection, whereClause, null, sortOrder);
		else
			cursor = resolver.query(Uri.parse("content://calendar/calendars"), projection, whereClause, null, sortOrder);

		// Read the calendar list from the cursor.
		List<CalendarEntry> result = new LinkedList<CalendarEntry>();
		// A null cursor gives an empty list.
		if (cursor != null) {

			try {
				while (cursor.moveToNext()) {
	
					// Add the calendar information.
					int id = cursor.getInt(0);
					String name;
					// On newer releases a blank "name" falls back to the display name. Calendars
					// whose name is still blank are skipped.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						name = cursor.getString(1);
						if(VoiceTextUtils.isBlank(name))
							name = cursor.getString(2);
					} else {
						name = cursor.getString(1);
					}
	
					if(!VoiceTextUtils.isBlank(name))
						result.add(new CalendarEntry(id, name));
				}
			} finally {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * @param context A context reference.
	 * @param packageName The package name.
	 * @return The name of the application having the given bundle package name or null if the package name cannot be found.
	 */
	public static String getAppLabel(Context context, String packageName) {
	 
	    String name = null;

	    try{
	        PackageManager packageManager = context.getPackageManager();
	        // An unknown package leaves the result null.
	        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0) ;
	        CharSequence applicationLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo);
	        if(applicationLabel != null)
	        	name = applicationLabel.toString();
	    } catch (PackageManager.NameNotFoundException e) {
	        // Do nothing.
	    }

	    return name;
	}

	/**
	 * @param context A context reference.
	 * @return The version of the application running on this device.
	 */
	public static String getVersionName(Context context) {

		// Declare the version.
		String version;

		try {

			// Get the version name.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {

			Log.e("VoiceControl","Error retrieving version information",e);
			// On failure an empty string is returned rather than null, so getDisplayVersion can
			// still call endsWith on it.
			version = "";
		}

		return version;
	}

	/**
	 * @param context A context reference.
	 * @return The version code of the application running on this device.
	 */
	private static String getVersionCode(Context context) {

		// Declare the version.
		String version;

		try {

			// Get the version code.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = "" + pInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {

			Log.e("VoiceControl","Error retrieving version information",e);
			version = "";
		}

		return version;
	}

	/**
	 * Places a call using the given context.
	 *
	 * @param context A context reference.
	 * @param number The number to call.
	 * @return An action result object representing the result.
	 */
	public static ActionResult placeCall(Context context, String number) {

		// Build the intent to execute.
		Intent intent = new Intent(Intent.ACTION_CALL);
		// NEW_TASK is needed because the context may not be an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Encoding escapes characters such as '#' (as %23) that would otherwise start a URI
		// fragment, so codes reach the dialer intact.
		intent.setData(Uri.parse("tel:" + Uri.encode(number)));

		// Resolve the intent.
		return ActionUtils.resolveIntent(context, intent, new ActivityLauncher(context));
	}

	/**
	 * Copies the content from one stream into another, guaranteed one flush at the end.
	 *
	 * @param in The input stream to read.
	 * @param out The output stream to write.
	 * @throws IOException If there is an error during the copy.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {

		// Read the file and copy it in the given stream.
		byte[] buffer = new byte[4096];
		int count;
		// Copies until end of stream. Neither stream is closed here, so the caller owns both.
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}

		// Flush only at the end.
		out.flush();
	}

	/**
	 * @return The notification icon res identifier.
	 */
	public static int getNotificationIconRes() {

		// Honeycomb and later get a separate notification icon.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.drawable.ic_notification : R.drawable.icon_new;
	}

	/**
	 * @param context A context reference.
	 * @return The number of connected devices or 0 if bluetooth handling is disabled.
	 */
	public static long getConnectedDeviceCount(Context context) {

		// Get the number of connected devices
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// With handling disabled the stored count is ignored and 0 is returned.
		if (!preferences.getBoolean("bluetooth_disable_handling", false)) {

			SharedPreferences stateHolder = context.getSharedPreferences("bluetoothInfo", Context.MODE_PRIVATE);
			return stateHolder.getLong("connectedDevices", 0L);
		}

		// Nope...
		return 0;
	}

	/**
	 * @param context A context reference.
	 * @return An array with the addresses of the current connected devices or an empty array if bluetooth handling is disabled.
	 */
	public static String[] getConnectedDeviceAddresses(Context context) {

		// Create the result.
		String[] result;

		// Get the addresses of the connected devices.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (!preferences.getBoolean("bluetooth_disable_handling", false)) {

			SharedPreferences stateHolder = context.getSharedPreferences("bluetoothInfo", Context.MODE_PRIVATE);
			String addresses = stateHolder.getString("connectedAddresses", null);

			if (VoiceTextUtils.isBlank(addresses)) {
				result = new String[0];
			} else {
				// Addresses are stored as one ';'-separated string and uppercased here. For
				// example, "aa:bb;cc:dd" gives ["AA:BB", "CC:DD"], and split drops trailing empty
				// parts.
				result = addresses.toUpperCase().split(";");
			}

		} else {
			result = new String[0];
		}

		return result;
	}

	/**
	 * This method is only a dispatcher and does NOT handle references nor loops.
	 *
	 * @param bundle The bundle to assign.
	 * @param key The key of the value to assign.
	 * @param value The object value to add to the bundle.
	 */
	@SuppressWarnings("unchecked")
	public static void putObjectInBundle(Bundle bundle, String key, Object value) {
	
		// Collections are tested first because common lists are also Serializable and would
		// otherwise be stored whole by the last branch. Only one list type is stored: parcelables
		// win over strings and strings over integers, so in a mixed collection the other elements
		// are dropped. Unsupported and null elements are logged and skipped, and an empty
		// collection stores nothing under the key.
		if(value instanceof Collection<?>) {
			
			Collection<Object> list = (Collection<Object>)value;
			
			// Check the type of objects which are in the collection.
			ArrayList<Parcelable> parcelables = new ArrayList<Parcelable>(list.size());
			ArrayList<String> strings = new ArrayList<String>(list.size());
			ArrayList<Integer> integers = new ArrayList<Integer>(list.size());
			for(Object bundleValue : list) {
				
				// BundleProvider is tested before Parcelable, so an element that is both is stored
				// as its bundle.
				if(bundleValue instanceof BundleProvider) {
					
					parcelables.add(((BundleProvider)bundleValue).getBundle());
					
				} else if(bundleValue instanceof Parcelable) {
					
					parcelables.add((Parcelable)bundleValue);
					
				} else if(bundleValue instanceof String) {
					
					strings.add((String)bundleValue);
					
				} else if(bundleValue instanceof Integer) {
					
					integers.add((Integer)bundleValue);
					
				} else if(bundleValue != null) {
					
					Log.w("BundleConverter", String.format("Unable to convert a value of type '%s' from the list for key '%s'", bundleValue.getClass(), key));
					
				} else {
					
					Log.w("BundleConverter", String.format("Null value inside the list for key '%s'", key));
				}
			}
			
			// Apply the list.
			if(!parcelables.isEmpty())
				bundle.putParcelableArrayList(key, parcelables);
			else if(!strings.isEmpty())
				bundle.putStringArrayList(key, strings);
			else if(!integers.isEmpty())
				bundle.putIntegerArrayList(key, integers);
			
		} else if(value instanceof BundleProvider) {
			
			// Extract the information from the bundle provider.
			bundle.putBundle(key, ((BundleProvider)value).getBundle());
			
		} else if(value instanceof Byte) {
			
			bundle.putByte(key, (Byte)value);
			
		} else if(value instanceof Short) {
			
			bundle.putShort(key, (Short)value);
			
		} else if(value instanceof Integer) {
			
			bundle.putInt(key, (Integer)value);
			
		} else if(value instanceof Long) {
			
			bundle.putLong(key, (Long)value);
			
		} else if(value instanceof Float) {
			
			bundle.putFloat(key, (Float)value);
			
		} else if(value instanceof Double) {
			
			bundle.putDouble(key, (Double)value);
			
		} else if(value instanceof Character) {
			
			bundle.putChar(key, (Character)value);
			
		} else if(value instanceof String) {
			
			bundle.putString(key, (String)value);
			
		} else if(value instanceof Boolean) {
			
			bundle.putBoolean(key, (Boolean)value);
			
		} else if(value instanceof Bundle) {
			
			// Bundle is itself Parcelable, so this branch has to stay above the Parcelable one to
			// keep putBundle for plain bundles.
			bundle.putBundle(key, (Bundle)value);
			
		} else if(value instanceof Parcelable) {
			
			bundle.putParcelable(key, (Parcelable)value);
			
		} else if(value instanceof BundleProvider[]) {
			
			// Convert the bundle provider array into a Bundle[].
			BundleProvider[] bundleProviders = (BundleProvider[])value;
			// Every element has to be non-null, because each one is turned into its bundle. The
			// array is then stored as a Parcelable array.
			Bundle[] result = new Bundle[bundleProviders.length];
			for(int i = 0; i < bundleProviders.length; i++)
				result[i] = bundleProviders[i].getBundle();
			
			bundle.putParcelableArray(key, result);
			
		} else if(value instanceof byte[]) {
			
			bundle.putByteArray(key, (byte[])value);
			
		} else if(value instanceof short[]) {
			
			bundle.putShortArray(key, (short[])value);
			
		} else if(value instanceof int[]) {
			
			bundle.putIntArray(key, (int[])value);
			
		} else if(value instanceof long[]) {
			
			bundle.putLongArray(key, (long[])value);
			
		} else if(value instanceof float[]) {
			
			bundle.putFloatArray(key, (float[])value);
			
		} else if(value instanceof double[]) {
			
			bundle.putDoubleArray(key, (double[])value);
			
		} else if(value instanceof char[]) {
			
			bundle.putCharArray(key, (char[])value);
			
		} else if(value instanceof String[]) {
			
			bundle.putStringArray(key, (String[])value);
			
		} else if(value instanceof boolean[]) {
			
			bundle.putBooleanArray(key, (boolean[])value);
			
		} else if(value instanceof Parcelable[]) {
			
			bundle.putParcelableArray(key, (Parcelable[])value);
			
		} else if(value instanceof Serializable) {
			
			// Kept last because String, the boxed numbers and the arrays are all Serializable. Any
			// branch moved below it would be stored as a serialized object instead.
			bundle.putSerializable(key, (Serializable)value);
			
		} else {
			
			// Log a warning.
			Log.w("BundleConverter", String.format("Unable to convert the bundle for key %s", key));
		}
	}

	/**
	 * Puts the given extra object in the Tasker intent using the specified variable prefix.
	 * This method is only a dispatcher and does handle loops but NOT references.
	 *
	 * @param taskerIntent The Tasker intent.
	 * @param extraName The extra prefix.
	 * @param value The object value to add to the intent.
	 */
	public static void putTaskerExtra(TaskerIntent taskerIntent, String extraName, Object value) {

		// Put the extra information to the tasker intent.
		putTaskerExtraWithSuffix(taskerIntent, extraName, value, "");
	}

	/**
	 * Puts the given extra object in the Tasker intent using the specified variable prefix.
	 * This method is only a dispatcher and does handle loops but NOT references.
	 *
	 * @param taskerIntent The Tasker intent.
	 * @param extraName The extra prefix.
	 * @param value The object value to add to the intent.
	 * @param suffix The extra suffix to use (to handle iterables and arrays).
	 */
	@SuppressWarnings("unchecked")
	private static void putTaskerExtraWithSuffix(TaskerIntent taskerIntent, String extraName, Object value, String suffix) {

		// Tasker local variable names are lowercase, so the name is lowercased. Locale.US keeps
		// the mapping independent of the device locale (no Turkish dotless i). For example,
		// "Contact" becomes "%contact".
		String prefix = "%" + extraName.toLowerCase(Locale.US);

		// Handle the conversion.
		if (value instanceof Collection<?>) {
			@SuppressWarnings("rawtypes")
			Collection list = (Collection) value;
			int index = 0;
			for (Object bundleValue : list) {
				putTaskerExtraWithSuffix(taskerIntent, extraName, bundleValue, Integer.toString(index++));
			}
		} else if (value instanceof BundleProvider) {
			Bundle bundleValue = ((BundleProvider) value).getBundle();
			for (String key : bundleValue.keySet()) {
				Object nextValue = bundleValue.get(key);
				// Each bundle key is lowercased and appended after an underscore, and null values
				// become empty strings. For example, key "Name" under "contact" becomes
				// %contact_name.
				taskerIntent.addLocalVariable(prefix + "_" + key.toLowerCase(Locale.US) + suffix, nextValue == null ? "" : nextValue.toString());
			}
		} else if (value instanceof Byte) {
			taskerIntent.addLocalVariable(prefix + suffix, value.toString());
		} else if (value instanceof Short) {
			taskerIntent.addLocalVariable(prefix + suffix, value.toString());
		} else if (value instanceof Integer) {
			taskerIntent.addLocalVariable(prefix + suffix, value.toString());
		} else if (value instanceof Long) {
			taskerIntent.addLocalVariable(prefix + suffix, value.toString());
		} else if (value instanceof Float) {
			taskerIntent.addLocalVariable(prefix + suffix, value.toString());
		} else if (value instanceof Double) {
			taskerIntent.addLocalVariable(prefix + suffix, value.toString());
		} else if (value instanceof Character) {
			taskerIntent.addLocalVariable(prefix + suffix, value.toString());
		} else if (value instanceof String) {
			taskerIntent.addLocalVariable(prefix + suffix, value.toString());
		} else if (value instanceof Boolean) {
			taskerIntent.addLocalVariable(prefix + suffix, value.toString());
		} else if (value instanceof java.util.Date) {
			// Format the date.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
			// The fixed pattern and US locale give the same text on every device. The time zone is
			// the device default.
			taskerIntent.addLocalVariable(prefix + suffix, sdf.format(value));
		} else if (value instanceof Bundle) {
			Bundle bundle = (Bundle) value;
			for (String key : bundle.keySet()) {
				Object nextValue = bundle.get(key);
				taskerIntent.addLocalVariable(prefix + "_" + key.toLowerCase(Locale.US) + suffix, nextValue == null ? "" : nextValue.toString());
			}
		} else if (value instanceof Parcelable) {
			Parcelable bundleValue = (Parcelable) value;
			taskerIntent.addLocalVariable(prefix + suffix, bundleValue.toString());
		} else if (value instanceof BundleProvider[]) {
			BundleProvider[] bundleProviders = (BundleProvider[]) value;
			for (int i = 0; i < bundleProviders.length; i++) {
				putTaskerExtraWithSuffix(taskerIntent, extraName, bundleProviders[i], Integer.toString(i));
			}

		} else if (value instanceof byte[]) {

			byte[] bytes = (byte[])value;
			for(int i = 0; i < bytes.length; i++) {
				putTaskerExtraWithSuffix(taskerIntent, extraName, bytes[i], Integer.toString(i));
			}
			

		} else if (value instanceof short[]) {

			short[] shorts = (short[])value;
			for(int i = 0; i < shorts.length; i++) {
				putTaskerExtraWithSuffix(taskerIntent, extraName, shorts[i], Integer.toString(i));
			}

		} else if (value instanceof int[]) {

			int[] ints = (int[])value;
			for(int i = 0; i < ints.length; i++) {
				putTaskerExtraWithSuffix(taskerIntent, extraName, ints[i], Integer.toString(i));
			}
					
		} else if (value instanceof long[]) {

			long[] longs = (long[])value;
			for(int i = 0; i < longs.length; i++) {
				putTaskerExtraWithSuffix(taskerIntent, extraName, longs[i], Integer.toString(i));
			}

		} else if (value instanceof float[]) {

			float[] floats = (float[])value;
			for(int i = 0; i < floats.length; i++) {
				putTaskerExtraWithSuffix(taskerIntent, extraName, floats[i], Integer.toString(i));
			}

		} else if (value instanceof double[]) {

			double[] doubles = (double[])value;
			for(int i = 0; i < doubles.length; i++) {
				putTaskerExtraWithSuffix(taskerIntent, extraName, doubles[i], Integer.toString(i));
			}

		} else if (value instanceof char[]) {

			char[] chars = (char[])value;
			for(int i = 0; i < chars.length; i++) {
				putTaskerExtraWithSuffix(taskerIntent, extraName, chars[i], Integer.toString(i));
			}

		} else if (value instanceof String[]) {

			String[] strings = (String[])value;
			for(int i = 0; i < strings.length; i++) {
				putTaskerExtraWithSuffix(taskerIntent, extraName, strings[i], Integer.toString(i));
			}

		} else if (value instanceof java.util.Date[]) {

			// Date arrays have to be tested before Serializable, which any object array also
			// matches.
			Date[] dates = (Date[])value;
			for(int i = 0; i < dates.length; i++) {
				putTaskerExtraWithSuffix(taskerIntent, extraName, dates[i], Integer.toString(i));
			}

		} else if (value instanceof boolean[]) {

			boolean[] booleans = (boolean[])value;
			for(int i = 0; i < booleans.length; i++) {
				putTaskerExtraWithSuffix(taskerIntent, extraName, booleans[i], Integer.toString(i));
			}

		} else if (value instanceof Parcelable[]) {

			Parcelable[] parcelables = (Parcelable[])value;
			for(int i = 0; i < parcelables.length; i++) {
				putTaskerExtraWithSuffix(taskerIntent, extraName, parcelables[i], Integer.toString(i));
			}

		} else if (value instanceof Serializable) {

			// Add a string representation.
			taskerIntent.addLocalVariable(prefix + suffix, value.toString());

		} else {
			// Log a warning.
			Log.w("BundleConverter", String.format("Unable to convert the bundle for key %s", extraName));
		}
	}

	/**
	 * Shows an error message as a toast and as a notification.
	 *
	 * @param context A context reference.
	 * @param message The error message to show.
	 */
	public static void showErrorMessage(Context context, String message) {

		// Show a toast with the error message.
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();

		// Also show as a notification.
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("ERROR_MESSAGE_EXTRA", message);
		intent.putExtra("EXTRA_NO_AUTOSTART", true);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so the latest message
		// replaces the extras of the previous one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Create a notification to show the message.
		Notification notification = new Notification(android.R.drawable.stat_notify_error, message, System.currentTimeMillis());
		notification.setLatestEventInfo(context.getApplicationContext(), context.getString(R.string.app_name), message, pendingIntent);
		// The flag is assigned rather than or'ed, so it is the only flag. It removes the
		// notification once tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 6 makes each new error replace the previous notification instead of
		// stacking.
		manager.notify(6, notification);
	}

	/**
	 * Checks if the given intent has the given action.
	 *
	 * @param intent The intent to check.
	 * @param action The expected action.
	 * @return True if the intent is not null and the given action is equals to the intent action.
	 */
	public static boolean hasIntentAction(Intent intent, String action) {

		// A null intent or a null action gives false. The action argument itself must be non-null.
		return intent != null && intent.getAction() != null && action.equals(intent.getAction());
	}

	/**
	 * @param context A context to retrieve the version label.
	 * @return A representation of the application version.
	 */
	public static String getDisplayVersion(Context context) {

		// Example: "2.1-SNAPSHOT" with version code 42 becomes "2.1 (42)". Release names pass
		// through unchanged.
		String version;

		// Get the application version.
		String versionName = AndroidUtils.getVersionName(context);

		// Replace the snapshot marker with the version code.
		if(versionName.endsWith("-SNAPSHOT"))
			version = versionName.replace("-SNAPSHOT", " (" + AndroidUtils.getVersionCode(context.getApplicationContext()) + ")");
		else
			version = versionName;

		return version;
	}

	/**
	 * Clears the chat log entries.
	 *
	 * @param context A context reference.
	 */
	public static void clearChatLog(Context context) {

		// Clear the chat log.
		ContentResolver contentResolver = context.getContentResolver();
		// A null selection deletes every row at the chat log URI.
		contentResolver.delete(ChatLogContract.getContentUri(context),null, null);

		// Show the confirmation message.
		Toast.makeText(context, context.getString(R.string.config_clear_chat_message), Toast.LENGTH_LONG).show();
	}

	/**
	 * @param context A context reference.
	 * @return The action bar height in pixels.
	 */
	public static int getActionBarHeight(Context context) {

		// Convert the action bar height in pixels.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Uses a fixed 48dp, not the theme's value, rounded up. Density 1.5 gives 72 px; density
		// 1.33 gives 63.84, which becomes 64.
		int actionBarHeight = (int)Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, metrics));

		return actionBarHeight;
	}

	/**
	 * Decodes the content at the given URI into a sampled bitmap.
	 *
	 * @param context A context reference.
	 * @param data    The URI of the content to decode.
	 * @param maxDimensionSize The maximum dimension size to decide the level of sampling.
	 * @return The bitmap image or null if the content cannot be decoded.
	 */
	public static Bitmap decodeSampledStream(Context context, Uri data, int maxDimensionSize) throws FileNotFoundException {

		// Get the resolution of the bitmap without allocating the image.
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds the decode returns no bitmap and only fills outWidth and
		// outHeight, so the probe allocates no pixel memory.
		options.inJustDecodeBounds = true;
		InputStream inputStream = null;

		try {

			// Read resolution only.
			inputStream = context.getContentResolver().openInputStream(data);
			BitmapFactory.decodeStream(inputStream, null, options);

		} finally {

			// Close the stream.
			if(inputStream != null) {
				try {
					inputStream.close();
				} catch(Exception e) {
					// Just continue.
				}
			}
		}

		// Compute the sample size needed to create the bitmap.
		int sampleSize = 1;
		// If the bounds decode fails, BitmapFactory reports -1 for both sides. The sample size
		// then stays 1 and the second decode produces the null result.
		if(options.outHeight > maxDimensionSize || options.outWidth > maxDimensionSize) {

			// Use the power of two that brings the image within the maximum size.
			sampleSize = (int)Math.pow(2, (int)Math.ceil(Math.log(maxDimensionSize / (double)Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
		}

		// Create other options using the scale.
		BitmapFactory.Options secondOtions = new BitmapFactory.Options();
		secondOtions.inSampleSize = sampleSize;
		secondOtions.inInputShareable = true;
		secondOtions.inPurgeable = true;

		try {

			// The stream is opened again because the bounds pass consumed the first one, and a
			// content stream cannot be assumed to rewind.
			inputStream = context.getContentResolver().openInputStream(data);
			return BitmapFactory.decodeStream(inputStream, null, secondOtions);

		} finally {

			// Close the stream.
			if(inputStream != null) {
				try {
					inputStream.close();
				} catch(Exception e) {
					// Just continue.
				}
			}
		}
	}

	/**
	 * Decodes a resource into a bitmap file.
	 *
	 * @param context A context reference.
	 * @param res The resource identifier.
	 * @param maxDimensionSize The maximum dimension size to decide the level of sampling for compression purpose.
	 * @return The bitmap loaded or null if the bitmap resource is wrong.
	 */
	public static Bitmap decodeSampledResource(Context context, int res, int maxDimensionSize) {

		// Use resources and get the resolution without allocating the image.
		Resources resources = context.getResources();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// An invalid resource also reports -1 bounds, which leaves the sample size at 1.
		BitmapFactory.decodeResource(resources, res, options);

		// Compute the sample size needed to create the bitmap.
		int sampleSize = 1;
		if(options.outHeight > maxDimensionSize || options.outWidth > maxDimensionSize) {

			// Use the power of two that brings the image within the maximum size.
			sampleSize = (int)Math.pow(2, (int)Math.ceil(Math.log(maxDimensionSize / (double)Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
		}

		// Create other options using the scale.
		BitmapFactory.Options secondOtions = new BitmapFactory.Options();
		secondOtions.inSampleSize = sampleSize;
		secondOtions.inInputShareable = true;
		secondOtions.inPurgeable = true;

		return BitmapFactory.decodeResource(resources, res, secondOtions);
	}
}
