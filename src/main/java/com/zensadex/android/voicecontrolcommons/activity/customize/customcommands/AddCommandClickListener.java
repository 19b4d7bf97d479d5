/*
 * Click handler that gives the host activity's addPhraseView a new, empty Phrase, with the flag
 * set to true.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.view.View;

final class AddCommandClickListener implements View.OnClickListener {
	final CustomCommandEditActivity host;

	AddCommandClickListener(CustomCommandEditActivity host) {
		this.host = host;
	}

	/**
	 * Starts editing a new, empty Phrase through CustomCommandEditActivity.addPhraseView.
	 */
	public final void onClick(View view) {
		Phrase phrase = new Phrase();
		host.addPhraseView(phrase, true);
	}
}
