/*
 * Caches a group row's title view, kept in the row's tag for reuse.
 */
package com.zensadex.android.voicecontrolcommons.activity.main;

import android.widget.TextView;

final class GroupViewHolder
{
	TextView title;
}
