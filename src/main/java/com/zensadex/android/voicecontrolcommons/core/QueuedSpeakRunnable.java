package com.zensadex.android.voicecontrolcommons.core;

import java.util.LinkedList;

/**
 * Speaks queued texts one at a time and passes itself as the callback until the queue is empty.
 */
final class QueuedSpeakRunnable implements Runnable {

    final SpeechHandler owner;

    final LinkedList queue;

    final Runnable callback;

    QueuedSpeakRunnable(SpeechHandler owner, LinkedList queue, Runnable callback) {
        super();
        this.owner = owner;
        this.queue = queue;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Each run removes one entry from the shared queue.
        String text = (String)this.queue.poll();
        // Speaks the next queued text, then continues with the queue or the final callback.
        this.owner.speak((text).trim(), 1, (this.queue.isEmpty() ? this.callback : this),
                false);
    }
}
