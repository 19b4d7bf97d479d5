/*
 * Checks that a spoken alias reaches its contact. The test sets up a dialer, a contact with a
 * phone number and an alias row, then speaks the call command with the alias as its CONTACT value.
 * The launched intent must dial that contact's number.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.zensadex.android.voicecontrolcommons.Device;
import com.zensadex.android.voicecontrolcommons.PhoneData;
import com.zensadex.android.voicecontrolcommons.Ui;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.provider.contactaliases.AliasesContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A contact alias saved on the customize screen finds its contact when spoken. */
@RunWith(RobolectricTestRunner.class)
public class ContactAliasCallTest {

	@Test
	public void callingAContactAliasDialsTheContactItNames() throws Exception {
		Commands commands = new Commands();
		Device.install("com.android.dialer", Intent.ACTION_CALL, "tel");
		PhoneData.contacts().contact(1, "Mario Rossi", Phone.CONTENT_ITEM_TYPE, "5551234");
		// The alias row holds only the spoken name and a lookup key. It has nothing of Mario
		// Rossi's name or number, so the dialed number has to come from the contact found through
		// key1.
		Ui.store(AliasesContract.getAliasesUri(commands.app), "name", "chief", "contact_lookup_key", "key1");

		ActionResult result = Commands.follow(commands.say("call", "CONTACT", "chief"));

		assertEquals("tel:5551234", commands.launched(result).getDataString());
	}
}
