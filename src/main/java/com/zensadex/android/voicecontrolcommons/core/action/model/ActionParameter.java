package com.zensadex.android.voicecontrolcommons.core.action.model;

import java.io.Serializable;

/**
 * Fields hold a null key and index 0 until assigned.
 */
public final class ActionParameter implements Serializable {

    /**
     * The parameter key.
     */
    public String key = null;

    /**
     * The parameter index.
     */
    public int index = 0;
}
