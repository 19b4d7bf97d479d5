/*
 * Builds the content URI for the phrase collection from the custom commands authority resource;
 * BaseColumns supplies the _ID column constant.
 */
package com.zensadex.android.voicecontrolcommons.provider.customcommands;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zensadex.android.voicecontrol.R;

public final class PhrasesContract implements BaseColumns {

	public static Uri getPhrasesUri(Context context) {
		return Uri.parse("content://" + context.getString(R.string.custom_commands_provider_authorities) + "/phrases");
	}
    
}
