package com.zensadex.android.voicecontrolcommons.core.action.model;

import java.io.Serializable;

/**
 * A value type of a parameter. Fields hold a null typeId and priority 0 until assigned.
 */
public final class ActionParameter implements Serializable {

    /**
     * The type ID.
     */
    public String typeId = null;

    /**
     * The priority of the type.
     */
    public int priority = 0;
}
