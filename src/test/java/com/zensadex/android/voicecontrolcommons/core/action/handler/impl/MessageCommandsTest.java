/*
 * Checks the SMS and mail commands end to end. SMS sends are caught by Robolectric's SmsManager
 * shadow and completed by replaying their sent report as an ordered broadcast with a chosen result
 * code. Mail is delivered to a local Wiser SMTP server on a free port. setUp registers a proxy for
 * the phone's ISms service, then creates the Commands object and the contacts and SMS data that
 * each test fills. The sent report decides both the spoken answer and whether the message is filed
 * in the sent or failed box.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.IInterface;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.PhoneData;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;

/**
 * Send an SMS, reply to the last SMS, send a mail.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCommandsTest {

	Commands commands;
	PhoneData contacts;
	PhoneData sms;

	@Before
	public void setUp() throws Exception {
		// the phone's SMS service, which SmsManager asks for the subscription to send with
		Class<?> smsService = Class.forName("com.android.internal.telephony.ISms");
		// Each call is answered by its method's return type: asBinder gets a new Binder, int
		// methods get 1, boolean methods get false and all others get null. Primitive types need a
		// value because a proxy returning null for them throws NullPointerException.
		Object service = Proxy.newProxyInstance(smsService.getClassLoader(), new Class<?>[] { smsService }, (proxy, method, args) ->
				method.getName().equals("asBinder") ? new Binder() : method.getReturnType() == int.class ? 1
						: method.getReturnType() == boolean.class ? false : null);
		// ServiceManager lookups for isms now return this proxy.
		ShadowServiceManager.addBinderService("isms", (Class<? extends IInterface>) smsService, (IInterface) service);
		commands = new Commands();
		contacts = PhoneData.contacts();
		sms = PhoneData.sms();
	}

	/** The SMS that SmsManager was given, once the radio has reported it with the given code. */
	ShadowSmsManager.TextMultipartParams sentSms(int code) throws Exception {
		// Only the first sent intent is replayed. The given code becomes the ordered broadcast's
		// initial result code, which receivers read with getResultCode.
		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		Intent report = shadowOf(sent.getSentIntents().get(0)).getSavedIntent();
		commands.app.sendOrderedBroadcast(report, null, null, null, code, null, null);
		return sent;
	}

	@Test
	public void smsGoesOutToTheContactAndItsSentReportIsSpoken() throws Exception {
		contacts.contact(1, "Mario Rossi", Phone.CONTENT_ITEM_TYPE, "5551234");

		ActionResult result = commands.say("sendMessage", "CONTACT", "mario rossi", "MESSAGE", "I am late");
		// ASYNC means nothing is spoken until the sent report arrives through sentSms.
		assertEquals(ResultStatus.ASYNC, result.result);

		ShadowSmsManager.TextMultipartParams sent = sentSms(Activity.RESULT_OK);
		assertEquals("5551234", sent.getDestinationAddress());
		// The message goes out as multipart text, and joining the parts must give back the spoken
		// text.
		assertEquals("I am late", String.join("", sent.getParts()));
		assertEquals(commands.app.getString(R.string.sms_send_confirm), commands.next().message);
		// After an OK report, the SMS is filed in the sent box with the contact's number.
		Cursor stored = sms.rows("sent");
		stored.moveToFirst();
		assertEquals("5551234", stored.getString(stored.getColumnIndex("address")));
	}

	@Test
	public void anSmsThatFailsIsSaidAndFiledAsFailed() throws Exception {
		contacts.contact(1, "Mario Rossi", Phone.CONTENT_ITEM_TYPE, "5551234");
		commands.say("sendMessage", "CONTACT", "mario rossi", "MESSAGE", "I am late");

		// A failure code in the report makes the command speak its error and file the SMS only in
		// the failed box.
		sentSms(SmsManager.RESULT_ERROR_NO_SERVICE);

		assertEquals(commands.app.getString(R.string.sms_error_sending), commands.next().message);
		assertEquals(1, sms.rows("failed").getCount());
		assertEquals(0, sms.rows("sent").getCount());
	}

	@Test
	public void replyGoesToTheNewestSmsSender() throws Exception {
		contacts.contact(2, "Mario Bianchi", Phone.CONTENT_ITEM_TYPE, "5559876");
		// The two inbox messages differ in date. The one at 9000 is newer, so its sender 5559876,
		// who is also a stored contact, must get the reply.
		sms.row("inbox", "address", "5551111", "body", "old", "date", 1000)
				.row("inbox", "address", "5559876", "body", "new", "date", 9000);

		commands.say("replyLastMessage", "MESSAGE", "see you soon");

		ShadowSmsManager.TextMultipartParams sent = sentSms(Activity.RESULT_OK);
		assertEquals("5559876", sent.getDestinationAddress());
		assertEquals("see you soon", String.join("", sent.getParts()));
	}

	@Test
	public void mailReachesTheSmtpServerWithRecipientSubjectAndBody() throws Exception {
		contacts.contact(1, "Mario Rossi", Email.CONTENT_ITEM_TYPE, "mario@example.org");
		int port;
		// Port 0 lets the system pick a free port, and the socket is closed at once so Wiser can
		// bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Wiser smtp = new Wiser(port);
		smtp.setHostname("localhost");
		smtp.start();
		try {
			// The SMTP host, port and sender address go into the default preferences, and the auth
			// type is written to both preference stores.
			PreferenceManager.getDefaultSharedPreferences(commands.app).edit().putString("EmailAction.authType", "smtp")
					.putString("EmailAction.smtpHost", "localhost").putString("EmailAction.smtpPort", Integer.toString(port))
					.putString("EmailAction.smtpMail", "me@example.org").commit();
			commands.app.getSharedPreferences("emailPrefs", 0).edit().putString("AUTH_TYPE", "SMTP").commit();

			// The server's messages are checked only after Commands.follow has returned the final
			// result.
			ActionResult result = Commands.follow(commands.say("sendMail", "CONTACT", "mario rossi", "SUBJECT", "dinner",
					"MESSAGE", "see you at eight"));

			assertEquals(commands.app.getString(R.string.action_send_mail_send_success), result.message);
			WiserMessage mail = smtp.getMessages().get(0);
			// The envelope receiver must be the email row of the contact found from the spoken
			// name.
			assertEquals("mario@example.org", mail.getEnvelopeReceiver());
			MimeMessage message = mail.getMimeMessage();
			assertEquals("dinner", message.getSubject());
			assertEquals("see you at eight", message.getContent().toString().trim());
		} finally {
			// Stopping the server in finally frees the port even when an assertion fails.
			smtp.stop();
		}
	}

	@Test
	public void mailWithoutSmtpServerSettingIsAnswered() {
		contacts.contact(1, "Mario Rossi", Email.CONTENT_ITEM_TYPE, "mario@example.org");
		// Only the auth type is set, with no host, port or sender, and the command must answer
		// with the missing-settings error.
		PreferenceManager.getDefaultSharedPreferences(commands.app).edit().putString("EmailAction.authType", "smtp").commit();
		commands.app.getSharedPreferences("emailPrefs", 0).edit().putString("AUTH_TYPE", "SMTP").commit();

		ActionResult result = Commands.follow(commands.say("sendMail", "CONTACT", "mario rossi", "SUBJECT", "dinner",
				"MESSAGE", "see you at eight"));

		assertEquals(ResultStatus.ERROR, result.result);
		assertEquals(commands.app.getString(R.string.action_send_mail_missing_smtp_settings), result.message);
	}
}
