/*
 * Mutable value with an index; they start as null and -1 until assigned.
 */
package com.zensadex.android.voicecontrolcommons.core;

final class ValueHolder<T> {
    T value = null;
    int index = -1;
}
