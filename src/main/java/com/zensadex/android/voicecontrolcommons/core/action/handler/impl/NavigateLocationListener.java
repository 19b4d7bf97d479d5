/*
 * Receives the outcome of a location lookup and turns it into a navigation result for the spoken
 * destination name, which it hands to the action callback. Success and failure both go through
 * resultForLocation; failure passes a null location, so the action decides how to proceed without
 * a position.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import android.location.Location;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.f.LocationCallback;
import com.zensadex.android.voicecontrolcommons.f.LocationError;
import com.zensadex.android.voicecontrolcommons.util.DebugLog;

final class NavigateLocationListener implements LocationCallback {

    final NavigateToAction action;
    private final Action params;
    private final String name;
    private final ActionCallback callback;
    private final boolean verbose;

    public NavigateLocationListener(NavigateToAction action, Action params, String name, ActionCallback callback, boolean verbose) {
        this.action = action;
        this.params = params;
        this.name = name;
        this.callback = callback;
        this.verbose = verbose;
    }

    @Override
    public void onError(LocationError error) {
        DebugLog.debug(NavigateToAction.class.getSimpleName(), "Error while locating: " + error);
        try {
            // A null location is passed on failure, so resultForLocation must accept null. Any
            // exception, whether from building the result or from onResult itself, is reported
            // through callback.onError instead of escaping this location callback.
            callback.onResult(params, action.resultForLocation(null, name));
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    @Override
    public void onLocation(Location location) {
        DebugLog.debug(NavigateToAction.class.getSimpleName(), "Found location: " + location);
        try {
            callback.onResult(params, action.resultForLocation(location, name));
        } catch (Exception e) {
            callback.onError(e);
        }
    }
}
