/*
 * Maps a query string to a Result whose value type depends on the implementation.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider;

public interface ResultProvider {
    Result<?> resolve(String query);
}
