/*
 * Three-valued sort mode: none, ordered or unordered.
 */
package com.zensadex.android.voicecontrolcommons.activity.update;

enum SortOrder {NONE, ORDERED, UNORDERED}
