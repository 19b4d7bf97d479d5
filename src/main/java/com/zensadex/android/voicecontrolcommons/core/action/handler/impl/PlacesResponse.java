/*
 * Gson target for the whole places search reply: the result list, a status string, and the HTML
 * attribution strings that AttributionToast displays.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import com.google.gson.annotations.SerializedName;

import java.util.List;

//structure of the actual places result
public class PlacesResponse {

    @SerializedName("results")
    public List<PlaceResult> results;

    @SerializedName("status")
    public String status;

    @SerializedName("html_attributions")
    public List<String> htmlAttributions;
}
