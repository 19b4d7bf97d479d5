/*
 * Gson target for a coordinate pair; the JSON keys "lat" and "lng" fill latitude and longitude.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import com.google.gson.annotations.SerializedName;

//geometry entry
public final class PlaceLatLng {

    @SerializedName("lat")
    public double latitude;

    @SerializedName("lng")
    public double longitude;
}
