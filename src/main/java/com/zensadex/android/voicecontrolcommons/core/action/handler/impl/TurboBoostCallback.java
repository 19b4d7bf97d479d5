package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionHandler2;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;

/**
 * The boost itself: asks the system to end the background processes of the other apps, so their
 * memory comes free. The system spares what the user sees or uses.
 */
final class TurboBoostCallback implements ActionHandler2 {

    final TurboBoostAction action;

    TurboBoostCallback(TurboBoostAction action) {
        this.action = action;
    }

    @Override
    public ActionResult createResult() {
        final ActivityManager activityManager = (ActivityManager) action.context.getSystemService(Context.ACTIVITY_SERVICE);
        final String ownPackage = action.context.getPackageName();
        for (ApplicationInfo app : action.context.getPackageManager().getInstalledApplications(0)) {
            if (!ownPackage.equals(app.packageName)) {
                activityManager.killBackgroundProcesses(app.packageName);
            }
        }
        return new ActionResult(ResultStatus.OK, ResultFollowUp.NONE);
    }
}
