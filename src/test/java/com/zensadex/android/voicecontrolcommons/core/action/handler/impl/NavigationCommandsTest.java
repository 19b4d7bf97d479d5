/*
 * Tests the navigate and close-navigation commands. Navigate runs against a local places server
 * whose URL is put in preferences, an installed app for google.navigation Uris, and a
 * LocationManager whose providers all start disabled. Navigate answers ASYNC, and its later
 * answer, read with commands.next(), is followed to the launched navigation intent. That intent's
 * Uri holds coordinates from the search, a contact's address or the spoken name. One test runs the
 * command on its own worker under a session lock to check when the answer may arrive.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.Device;
import com.zensadex.android.voicecontrolcommons.PhoneData;
import com.zensadex.android.voicecontrolcommons.core.ActionManager;
import com.zensadex.android.voicecontrolcommons.core.ErrorCallback;
import com.zensadex.android.voicecontrolcommons.core.ParseResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.CommandInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import places.PlacesServer;

/**
 * Navigate (places search on the replacement server, or a contact's address), close navigation.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationCommandsTest {

	Commands commands;
	PlacesServer places;
	LocationManager locations;

	@Before
	public void setUp() throws Exception {
		commands = new Commands();
		places = PlacesServer.start();
		PreferenceManager.getDefaultSharedPreferences(commands.app).edit().putString("NavigateToAction.placesUrl", places.url()).commit();
		Device.install("com.google.android.apps.maps", Intent.ACTION_VIEW, "google.navigation");
		locations = (LocationManager) commands.app.getSystemService(Context.LOCATION_SERVICE);
		// Every provider starts disabled, so a test has a location source only if it enables one.
		for (String provider : locations.getAllProviders()) {
			shadowOf(locations).setProviderEnabled(provider, false);
		}
	}

	@After
	public void tearDown() {
		// The places server is stopped after each test; some tests stop it earlier to make the
		// search fail.
		places.stop();
	}

	@Test
	public void aSpokenPlaceIsNavigatedToAtTheCoordinatesTheSearchFound() throws Exception {
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The command waits for a fix, which comes from the simulated GPS location below with 10 m
		// accuracy.
		assertEquals(ResultStatus.ASYNC, commands.say("navigate", "DESTINATION", "colosseum").result);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(41.9);
		here.setLongitude(12.5);
		here.setAccuracy(10);
		shadowOf(locations).simulateLocation(here);

		Intent navigation = commands.launched(Commands.follow(commands.next()));

		// The expected coordinates differ from the device's own 41.9,12.5, so they must come from
		// the places search for colosseum.
		assertEquals("google.navigation:q=41.8902,12.4922", navigation.getDataString());
	}

	@Test
	public void aContactsAddressIsNavigatedToEvenWithoutALocation() throws Exception {
		PhoneData.contacts().contact(1, "Mario Rossi", StructuredPostal.CONTENT_ITEM_TYPE, "Via Roma 1, Milano");

		// No provider is enabled, so the answer says there is no location, yet it still carries
		// the navigate message with the contact's address in lower case.
		commands.say("navigate", "DESTINATION", "mario rossi");
		ActionResult result = commands.next();

		assertEquals(commands.app.getString(R.string.action_navigate_to_no_location,
				commands.app.getString(R.string.action_navigate_to_message, "via roma 1, milano")), result.message);
		// Uri.decode undoes the encoding of the spaces and the comma in the address.
		assertEquals("google.navigation:q=via roma 1, milano", Uri.decode(commands.launched(Commands.follow(result)).getDataString()));
	}

	@Test
	public void withLocationOffTheAnswerWaitsUntilTheSessionHasLetGo() throws Exception {
		// session is the lock held while a command runs. onSuccess must take the same lock, so the
		// answer can be added only after the worker lets go.
		final Object session = new Object();
		final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<String>();
		final ActionManager manager = new ActionManager(commands.app, new ErrorCallback() {
			@Override
			public void onSuccess() {
				// the session speaks the answer under its own lock
				synchronized (session) {
					answers.add("answered");
				}
			}

			@Override
			public void onError(Exception e) {
				// Errors are queued as text, so the final assertion shows them instead of
				// answered.
				answers.add(e.toString());
			}
		});
		final Action navigate = commands.action("navigate");
		final CommandInfo spoken = new CommandInfo();
		spoken.variables = commands.values(navigate, "DESTINATION", "station");

		// as the session's worker: the command runs, then its result is looked at, under the lock
		boolean async = Executors.newSingleThreadExecutor().submit(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				synchronized (session) {
					manager.executeParseResult(new ParseResult(spoken, navigate));
					Thread.sleep(500);
					return manager.isAsync();
				}
			}
		}).get(5, TimeUnit.SECONDS);

		assertTrue(async);
		// poll gives null if no answer comes within 5 s, and that fails the assertion.
		assertEquals("answered", answers.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void whenTheSearchFailsTheNavigatorGetsTheSpokenName() throws Exception {
		// With the server stopped before the command, the search cannot reach it.
		places.stop();

		commands.say("navigate", "DESTINATION", "colosseum");

		assertEquals("google.navigation:q=colosseum", commands.launched(Commands.follow(commands.next())).getDataString());
	}

	@Test
	public void severalPlacesAreAChoice() throws Exception {
		commands.say("navigate", "DESTINATION", "station");
		ActionResult choice = commands.next();
		// station matches several places, so the answer is a choice rather than a navigation.
		assertEquals(ResultStatus.MULTIPLE, choice.result);

		ActionResult second = commands.pick(choice, "2");

		String place = choice.followUps.toArray(new String[0])[1];
		// The expected coordinates depend on which place is listed second: a name starting with
		// Roma means 41.901,12.5018, and any other means 45.4859,9.2035.
		String coordinates = place.startsWith("Roma") ? "41.901,12.5018" : "45.4859,9.2035";
		assertEquals("google.navigation:q=" + coordinates, commands.launched(second).getDataString());
	}

	@Test
	public void closingNavigationStopsTheNavigator() {
		commands.say("closeNavigation");

		// the newest first: the dummy destination after the end of the navigation
		assertEquals("google.navigation:dummy", shadowOf(commands.app).getNextStartedActivity().getDataString());
		assertEquals("google.navigation:fd=true", shadowOf(commands.app).getNextStartedActivity().getDataString());
	}

	@Test
	public void withNoFixTheNavigatorGetsTheSpokenNameAfterTheLongestWait() throws Exception {
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// GPS is enabled yet never reports, and the places server is down, so only the spoken name
		// is left for the navigator.
		places.stop();

		commands.say("navigate", "DESTINATION", "colosseum");
		// the finder's longest wait is 20 s, and no fix comes in it
		Thread.sleep(20000);

		assertEquals("google.navigation:q=colosseum", commands.launched(Commands.follow(commands.next())).getDataString());
		// The latest wake lock must be released by the time the answer is read.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
