/*
 * When playback completes while the handler is still listening, the listener detaches itself and
 * unmutes the microphone. After a short pause it tells the handler that listening has begun.
 */
package com.zensadex.android.voicecontrolcommons.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final SpeechHandler handler;

    PlaybackCompletionListener(SpeechHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        if(handler.listening) {
            // Clearing the listener makes it fire only once per attachment.
            mp.setOnCompletionListener(null);

            // unmute the microphone
            AudioManager audioManager = (AudioManager) handler.context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMicrophoneMute(false);

            try {
                // Blocks the calling thread for 200 ms before notifying the handler.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.notifyListeningChange(true);
        }
    }
}
