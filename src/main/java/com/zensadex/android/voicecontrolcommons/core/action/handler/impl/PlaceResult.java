/*
 * Gson target for one place in a search response. Fields are mapped by annotation, so the
 * "formatted_address" key lands in address.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import com.google.gson.annotations.SerializedName;

import java.util.List;

//single result entry
public final class PlaceResult {

    @SerializedName("geometry")
    public PlaceGeometry geometry;

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("reference")
    public String reference;

    @SerializedName("types")
    public List<String> types;

    @SerializedName("formatted_address")
    public String address;

    @Override
    public String toString() {
        // Absent fields print as "null", e.g. "Cafe - null - null".
        return this.name + " - " + this.id + " - " + this.reference;
    }
}
