/*
 * Holds a fixed key, name and value returned by lookups. The two-argument constructor uses the key
 * as the name.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider;

public class Result<T> {
    public final String key;
    public final String name;
    public final T value;

    public Result(String key, T value) {
        this(key, key, value);
    }

    public Result(String key, String name, T value) {
        this.key = key;
        this.name = name;
        this.value = value;
    }
}
