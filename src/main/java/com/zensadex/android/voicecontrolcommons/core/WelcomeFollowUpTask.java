/*
 * Runs a requested startup action. It schedules the sound loop after 2500 ms, logs the action's
 * description, executes the action as the current command and then handles its result.
 */
package com.zensadex.android.voicecontrolcommons.core;

final class WelcomeFollowUpTask implements Runnable {
    final WelcomeTask task;

    WelcomeFollowUpTask(WelcomeTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.handler.scheduleSoundLoop(2500L);
        task.handler.logMessage(task.handler.actionManager.getActionDescription(task.action), true);
        task.handler.currentCommand = task.handler.actionManager.executeActionById(task.action);
        task.handler.handleActionResult();
    }
}
