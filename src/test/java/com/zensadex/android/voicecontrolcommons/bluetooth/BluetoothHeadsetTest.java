/*
 * Checks that a headset profile proxy arriving after the handler was released is closed and starts
 * no SCO audio. The handler's listener is captured before release and then called by hand with a
 * headset that holds one connected device. Afterwards the adapter's proxy, the handler's state
 * receiver and its timeout timer must all be gone.
 */
package com.zensadex.android.voicecontrolcommons.bluetooth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class BluetoothHeadsetTest {

	@Test
	public void aHeadsetProxyThatArrivesAfterReleaseIsClosedAndStartsNothing() {
		// granted at install, as the manifest asks for it
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
		ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
		// the headset service has not answered yet
		adapter.setProfileProxy(BluetoothProfile.HEADSET, null);
		BluetoothHeadsetHandler handler = new BluetoothHeadsetHandler(RuntimeEnvironment.getApplication());
		// no saved SCO headset: the headset profile is asked for
		handler.startConnection(false);
		// The listener is kept before release so the test can call it as the late system callback
		// would.
		BluetoothProfile.ServiceListener pending = handler.serviceListener;
		handler.release();

		BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(headset).addConnectedDevice(device);
		adapter.setProfileProxy(BluetoothProfile.HEADSET, headset);
		// Delivers the connection after release; the handler must close this proxy instead of
		// registering for state changes or starting a timeout.
		pending.onServiceConnected(BluetoothProfile.HEADSET, headset);

		// No active proxy is left, which means the late proxy was closed, and the device never got
		// audio.
		assertFalse(adapter.hasActiveProfileProxy(BluetoothProfile.HEADSET));
		assertNull(handler.stateReceiver);
		assertNull(handler.timeoutTimer);
		assertFalse(headset.isAudioConnected(device));
	}
}
