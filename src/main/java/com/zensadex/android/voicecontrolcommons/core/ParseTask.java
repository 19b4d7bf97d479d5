/*
 * Parses one text against one pattern and sends each resulting match list to the owner's executor
 * as a ResultBuilderTask. The returned futures are put on the shared queue so a consumer can wait
 * for them. The built ParseResults end up in the shared results list.
 */
package com.zensadex.android.voicecontrolcommons.core;

import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.MatchList;
import com.zensadex.android.voicecontrolcommons.parser.ParsedPattern;

import java.util.List;
import java.util.concurrent.BlockingQueue;

final class ParseTask implements Runnable {
    final ActionManager owner;
    final Action action;
    final BlockingQueue queue;
    final ParsedPattern parser;
    final List results;
    final String text;

    ParseTask(ActionManager owner, String text, ParsedPattern parser, Action action, List results, BlockingQueue queue) {
        this.owner = owner;
        this.text = text;
        this.parser = parser;
        this.action = action;
        this.results = results;
        this.queue = queue;
    }

    public final void run() {
        for (MatchList result : this.owner.parser.parseCommand(this.text, this.parser, this.owner.asyncExecutor)) {
            ResultBuilderTask task = new ResultBuilderTask(this, result);
            try {
                // If put is interrupted, this future is not queued and the loop goes on with the
                // next match.
                this.queue.put(this.owner.executor.submit(task));
            } catch (InterruptedException e) {
            }
        }
    }
}
