/*
 * Builds a navigation result for a chosen place when createResult is called, passing the place's
 * formatted address and coordinates to the action.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionHandler2;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;

final class NavigateToCoordinatesSupplier implements ActionHandler2 {

    final NavigateToAction action;
    final PlaceResult place;

    NavigateToCoordinatesSupplier(NavigateToAction action, PlaceResult place) {
        this.action = action;
        this.place = place;
    }

    @Override
    public ActionResult createResult() {
        // Longitude comes before latitude in this call. place.geometry and its location must be
        // non-null.
        return action.resultForCoordinates(place.address, place.geometry.location.longitude, place.geometry.location.latitude);
    }
}
