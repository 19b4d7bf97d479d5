/*
 * Caches an action row's four views so recycled rows skip findViewById.
 */
package com.zensadex.android.voicecontrolcommons.activity.main;

import android.widget.ImageView;
import android.widget.TextView;

final class ChildViewHolder
{
	TextView description;
	TextView disabledLabel;
	ImageView icon;
	TextView title;
}
