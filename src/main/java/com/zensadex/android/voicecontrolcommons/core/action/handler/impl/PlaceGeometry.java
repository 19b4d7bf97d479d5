/*
 * Gson target for a result's geometry object, whose "location" key fills the coordinate pair.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import com.google.gson.annotations.SerializedName;

//result details entry
public final class PlaceGeometry {

    @SerializedName("location")
    public PlaceLatLng location;
}
