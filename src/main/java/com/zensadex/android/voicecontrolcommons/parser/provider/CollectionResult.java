/*
 * Extends Result so that a collection value also carries a label string and a collection of tag
 * strings. The public constructor reuses the key as the name, so key and name always match.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider;

import java.util.Collection;

public final class CollectionResult<T> extends Result<Collection<T>>{
    public final String label;
    public final Collection<String> tags;

    public CollectionResult(String key, Collection<T> value, String label, Collection<String> tags) {
        this(key, key, value, label, tags);
    }

    private CollectionResult(String key, String name, Collection<T> value, String label, Collection<String> tags) {
        super(key, name, value);
        this.label = label;
        this.tags = tags;
    }
}
