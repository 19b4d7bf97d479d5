package com.zensadex.android.voicecontrolcommons.util;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.telephony.SmsManager;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.provider.impl.ContactInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Contact and SMS helpers: the spoken tags of contact matches, a contact's name and photo, the SMS
 * inbox, and sending an SMS whose sent reports SmsSentReceiver turns into the action's result.
 */
public final class ListUtils {

	/**
	 * The SMS inbox (columns _id, address, body, date, read, seen).
	 */
	public static final Uri MESSAGES_URI = Uri.parse("content://sms/inbox");

	/**
	 * Held while a message is handed to SmsManager and while its sent reports are counted.
	 */
	public static final Object lock = new Object();

	private static int sendCount = 0;

	private ListUtils() {
	}

	/**
	 * One spoken tag per contact, in the same order: the name, followed by the label when there is one.
	 */
	public static List<String> collectTags(List<ContactInfo> contacts) {
		List<String> tags = new ArrayList<String>(contacts.size());
		for (ContactInfo contact : contacts) {
			tags.add(contact.label == null ? contact.name : contact.name + " " + contact.label);
		}
		return tags;
	}

	/**
	 * The display name of the contact with the given lookup key, or null.
	 */
	public static String getContactName(Context context, String lookupKey) {
		Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey),
				new String[] { Contacts.DISPLAY_NAME }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * The photo of the contact with the given lookup key, or null when it has none.
	 */
	public static Bitmap getContactPhoto(Context context, String lookupKey) {
		ContentResolver resolver = context.getContentResolver();
		Uri contactUri = Contacts.lookupContact(resolver, Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey));
		if (contactUri == null) {
			return null;
		}
		InputStream in = Contacts.openContactPhotoInputStream(resolver, contactUri);
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				// nothing to do
			}
		}
	}

	/**
	 * Sends the text to the number through SmsManager, split in parts when it is long. The result is
	 * ASYNC: the callback gets the final one from SmsSentReceiver once every part has been reported.
	 */
	public static ActionResult sendMessageTo(Context context, String name, String number, String message, Action action,
			ActionCallback callback) {
		SmsManager smsManager = SmsManager.getDefault();
		ArrayList<String> parts = smsManager.divideMessage(message);
		synchronized (lock) {
			// a sent action of its own, so the receiver counts only this message's parts
			String sentAction = context.getPackageName() + ".SMS_SENT." + (++sendCount);
			context.registerReceiver(new SmsSentReceiver(ResultFollowUp.NONE, action, callback), new IntentFilter(sentAction));
			ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(parts.size());
			for (int i = 0; i < parts.size(); i++) {
				Intent sent = new Intent(sentAction).setPackage(context.getPackageName());
				sent.putExtra("nrMessages", parts.size());
				sent.putExtra("phoneNumber", number);
				sent.putExtra("message", parts.get(i));
				sentIntents.add(PendingIntent.getBroadcast(context, i, sent, PendingIntent.FLAG_ONE_SHOT));
			}
			smsManager.sendMultipartTextMessage(number, null, parts, sentIntents, null);
		}
		return new ActionResult(ResultStatus.ASYNC, ResultFollowUp.NONE);
	}
}
