/*
 * Declares an empty final class with no members or behaviour.
 */
package com.zensadex.android.voicecontrolcommons.util;

public final class EmptyHolder {

}
