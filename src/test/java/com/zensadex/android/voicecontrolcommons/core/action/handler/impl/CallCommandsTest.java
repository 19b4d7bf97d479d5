/*
 * Runs the call commands through the Commands helper. The helper resolves spoken values, calls the
 * handler and follows post actions, and the test checks the intent that the result's pending
 * intent finally launches. Before each test, an activity for ACTION_CALL on tel URIs is installed,
 * and each test adds its own contacts or call-log rows through PhoneData.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.zensadex.android.voicecontrolcommons.Device;
import com.zensadex.android.voicecontrolcommons.PhoneData;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Call a contact, dial a number, redial, Skype call.
 */
@RunWith(RobolectricTestRunner.class)
public class CallCommandsTest {

	/**
	 * Created anew for each test; its constructor clears the shared cache and reloads the command
	 * catalogue.
	 */
	Commands commands;
	PhoneData contacts;

	@Before
	public void setUp() {
		commands = new Commands();
		contacts = PhoneData.contacts();
		// Installs an activity for ACTION_CALL on tel URIs, so the launched call intents have
		// somewhere to resolve.
		Device.install("com.android.dialer", Intent.ACTION_CALL, "tel");
	}

	@Test
	public void callingAContactDialsItsNumberOnTheSpeaker() throws Exception {
		contacts.contact(1, "Mario Rossi", Phone.CONTENT_ITEM_TYPE, "5551234");

		// follow runs post actions until none is left. launched then sends the pending intent, and
		// when a service was started it also sends the intent that service holds.
		ActionResult result = Commands.follow(commands.say("call", "CONTACT", "mario rossi"));

		Intent call = commands.launched(result);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5551234", call.getDataString());
		// The call is expected to turn the speakerphone on.
		assertTrue(((AudioManager) commands.app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
	}

	@Test
	public void withTwoMatchingContactsTheUserPicksOneByNumber() throws Exception {
		contacts.contact(1, "Mario Rossi", Phone.CONTENT_ITEM_TYPE, "5551234");
		contacts.contact(2, "Mario Bianchi", Phone.CONTENT_ITEM_TYPE, "5559876");

		// "mario" matches both contacts, so the handler returns a MULTIPLE result with two
		// follow-ups instead of calling.
		ActionResult choice = commands.say("call", "CONTACT", "mario");
		assertEquals(ResultStatus.MULTIPLE, choice.result);
		assertEquals(2, choice.nextResults.size());

		ActionResult second = commands.pick(choice, "2");
		// The test does not fix the order of the follow-ups, so it reads the second one: if that
		// starts with "mario rossi" the expected number is 5551234, otherwise 5559876.
		String picked = choice.followUps.toArray(new String[0])[1].startsWith("mario rossi") ? "5551234" : "5559876";
		assertEquals("tel:" + picked, commands.launched(second).getDataString());
	}

	@Test
	public void dialingASpokenNumberCallsItsDigits() throws Exception {
		ActionResult result = commands.say("compose", "NUMBER", "555 12 34");

		// the dialer takes the digits as spoken, in groups
		assertEquals("555 12 34", commands.launched(result).getData().getSchemeSpecificPart());
	}

	@Test
	public void redialCallsTheLastOutgoingNumber() throws Exception {
		// Two outgoing calls (type 2) at times 1000 and 3000, and a newer incoming call (type 1)
		// at 5000. Redial must choose 5550002, the latest outgoing number, and skip the incoming
		// one.
		PhoneData.callLog().row("calls", "number", "5550001", "type", 2, "date", 1000)
				.row("calls", "number", "5550002", "type", 2, "date", 3000)
				.row("calls", "number", "5550003", "type", 1, "date", 5000);

		ActionResult result = Commands.follow(commands.say("redial"));

		assertEquals("tel:5550002", commands.launched(result).getDataString());
	}

	@Test
	public void redialWithoutOutgoingCallsSaysSo() {
		// With an empty call log, redial returns an ERROR result with a non-empty message and
		// launches nothing.
		PhoneData.callLog();

		ActionResult result = commands.say("redial");

		assertEquals(ResultStatus.ERROR, result.result);
		assertFalse(result.message.isEmpty());
	}

	@Test
	public void skypeCallNamesTheContactsSkypeName() throws Exception {
		// The Skype name is a data row with the Skype call mimetype, and an app answering
		// ACTION_VIEW on the skype scheme is installed for the launch.
		contacts.contact(1, "Mario Rossi", "vnd.android.cursor.item/com.skype.android.skypecall.action", "mario.rossi");
		Device.install("com.skype.raider", Intent.ACTION_VIEW, "skype");

		ActionResult result = Commands.follow(commands.say("skype", "CONTACT", "mario rossi"));

		Intent skype = commands.launched(result);
		assertEquals("skype:mario.rossi", skype.getDataString());
		// The launched intent is pinned to the Skype package.
		assertEquals("com.skype.raider", skype.getPackage());
	}
}
