/*
 * Turns any broadcast it receives into a MEDIA_BUTTON_PRESSED broadcast, limited by setPackage to
 * this app's own package.
 */
package com.zensadex.android.voicecontrolcommons.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Intent activationIntent = new Intent(
                "com.zensadex.android.voicecontrolcommons.MEDIA_BUTTON_PRESSED");
        activationIntent.setPackage(context.getPackageName());
        context.sendBroadcast(activationIntent);
    }

}
