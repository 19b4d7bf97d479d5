/*
 * Plain holder pairing a label with its array of values.
 */
package com.zensadex.android.voicecontrolcommons.core;

public final class ExtraHolder {
    public String label;
    public String[] values;
}
