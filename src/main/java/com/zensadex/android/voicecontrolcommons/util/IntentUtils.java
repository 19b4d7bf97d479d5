package com.zensadex.android.voicecontrolcommons.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

/**
 * Intent helpers.
 */
public final class IntentUtils {

	/**
	 * The activity that the intent starts, or null when none does.
	 */
	public static ActivityInfo resolveActivityInfo(Context context, Intent intent) {
		final ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
		return info != null ? info.activityInfo : null;
	}
}
