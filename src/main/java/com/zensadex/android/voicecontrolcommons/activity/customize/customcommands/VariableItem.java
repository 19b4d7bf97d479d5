/*
 * One spinner row: its display label, its data-type entry, and whether multi-value input is
 * converted to a single value.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import com.zensadex.android.voicecontrolcommons.parser.provider.alias.AppEntry;

final class VariableItem {

	public String label;

	public AppEntry variable;

	public boolean toSingle;
}
