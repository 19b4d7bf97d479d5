package com.zensadex.android.voicecontrolcommons.util;

import android.content.Context;
import android.view.View;

import com.zensadex.android.voicecontrolcommons.activity.update.LanguageChecker;

/**
 * Shows the full change log over the About dialog, which stays open.
 */
public final class LinkClickListener implements View.OnClickListener {
	private final Context context;

	public LinkClickListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(View view) {
		new LanguageChecker(this.context).createDialog(true).show();
	}
}
