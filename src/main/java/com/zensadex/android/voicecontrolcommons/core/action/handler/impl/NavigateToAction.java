/*
 * Resolves a spoken destination and starts a navigation intent. handle reads DESTINATION: a string
 * is searched as a place, one contact is searched by its address, and several contacts become a
 * MULTIPLE result with one choice each. searchPlaces starts location updates with a listener that
 * holds this handler, and returns ASYNC so the real result comes later through the callback.
 * resultForLocation runs a places text search over HTTP, then navigates to one place, offers
 * several as a choice, or passes the raw name on. navigate builds a google.navigation intent and
 * targets the app named in the settings, or lets the user pick one.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.BaseActionHandler;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.handler.impl.special.MultipleResultAction;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.f.GeoLocator;
import com.zensadex.android.voicecontrolcommons.f.LocationFinder;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;
import com.zensadex.android.voicecontrolcommons.parser.provider.impl.ContactInfo;
import com.zensadex.android.voicecontrolcommons.util.ActionUtils;
import com.zensadex.android.voicecontrolcommons.util.DebugLog;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Navigates to the DESTINATION parameter: a spoken place, searched with a places text search near
 * the current location, or a contact's address. Several places or contacts are offered as a choice.
 */
public class NavigateToAction extends BaseActionHandler {

    /**
     * The navigator apps of the setting navigatore.application; APP_ASK lets the user choose.
     */
    private static final String[][] NAVIGATORS = {
            {"APP_GOOGLE_MAPS", "com.google.android.apps.maps"},
            {"APP_SYGIC", "com.sygic.aura"},
            {"APP_MAP_FACTOR", "com.mapfactor.navigator"},
            {"APP_WAZE", "com.waze"}};

    /**
     * Used for the location service, the shared preferences, the resource strings and intent
     * resolution.
     */
    final Context context;

    public NavigateToAction(Context context) {
        this.context = context;
    }

    @Override
    public final ActionResult handle(Action action, Map<String, VariableSpec> parsedParameters, ActionCallback actionCallback, Action parent) {
        // With no DESTINATION yet, the handler asks for it through findParameter instead of
        // navigating.
        if (!parsedParameters.containsKey("DESTINATION"))
            return findParameter(action, "DESTINATION");
        final VariableSpec destination = parsedParameters.get("DESTINATION");
        // Any value that is not a List is cast to String and taken as a spoken place; a List is
        // taken as matched contacts.
        if (!(destination.defaultValue instanceof List))
            return searchPlaces(action, actionCallback, (String) destination.defaultValue);
        // a contact: its address is the destination
        final List<ContactInfo> contacts = (List<ContactInfo>) destination.defaultValue;
        // A single contact skips the choice and has its address searched like a spoken place.
        if (contacts.size() == 1)
            return searchPlaces(action, actionCallback, contacts.get(0).address);
        // Sized to the contact count; one choice per contact, in the list's order.
        final List<ActionResult> nextActions = new ArrayList<>(contacts.size());
        for (ContactInfo contact : contacts) {
            final ActionResult choice = new ActionResult(ResultStatus.OK, ResultFollowUp.BACK);
            // Each choice is an OK result that goes BACK and keeps the contact's search as its
            // postAction, with the same action and callback.
            choice.postAction = new NavigateToProviderSupplier(this, action, actionCallback, contact);
            nextActions.add(choice);
        }
        // Message, hint and follow-ups come from the DESTINATION spec, so the choices read out are
        // its values and its description.
        final ActionResult result = new ActionResult(ResultStatus.MULTIPLE, ResultFollowUp.THIS);
        result.message = MultipleResultAction.buildResultsMessage(context, destination.description, destination.values);
        result.hint = destination.description;
        result.followUps = destination.values;
        result.nextResults = nextActions;
        return result;
    }

    /**
     * Looks for the current location; the search and its result follow through the callback.
     */
    final ActionResult searchPlaces(Action action, ActionCallback callback, String query) {
        // getProviders(true) returns only the enabled providers.
        final List<String> providers = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getProviders(true);
        // the passive provider gives no fix of its own
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        // The listener gets this handler, the action, the query and the callback, so the search
        // can go on once a location arrives.
        final GeoLocator locator = new GeoLocator(context, new NavigateLocationListener(this, action, query, callback, false));
        // The finder is set on the locator before updates start.
        locator.locationFinder = new LocationFinder(locator, (byte) 0);
        locator.locationFinder.startUpdates(providers);
        // ASYNC with no follow-up: the caller gets no navigation result from this return.
        return new ActionResult(ResultStatus.ASYNC, ResultFollowUp.NONE);
    }

    /**
     * Searches the name near the location (if known): one place is navigated to, several are a
     * choice, none leaves the name to the navigator.
     */
    final ActionResult resultForLocation(Location location, String name) {
        // location may be null; the search then has no location bias, and navigate is told there
        // was no location.
        final PlacesResponse response = queryPlaces(name, location);
        if (response == null || response.results == null || response.results.isEmpty()) {
            // No results, or a failed search: the name itself is encoded as the navigator's query,
            // e.g. "main station" becomes "main%20station".
            return navigate(Uri.encode(name), name, location == null);
        }
        // The toast built from the response is posted to the main looper, so it shows on the UI
        // thread whatever thread runs this search.
        new Handler(Looper.getMainLooper()).post(new AttributionToast(this, response));
        if (response.results.size() == 1) {
            final PlaceResult place = response.results.get(0);
            // One place is navigated to by coordinates, e.g. latitude 45.46 and longitude 9.19
            // give "45.46,9.19", while its address is the destination named to the user.
            return navigate(place.geometry.location.latitude + "," + place.geometry.location.longitude, place.address, location == null);
        }
        final List<String> names = new ArrayList<>(response.results.size());
        final List<ActionResult> nextActions = new ArrayList<>(response.results.size());
        // names and nextActions are filled in the same order, so the i-th follow-up belongs to the
        // i-th choice.
        for (PlaceResult place : response.results) {
            final ActionResult choice = new ActionResult(ResultStatus.OK, ResultFollowUp.BACK);
            choice.postAction = new NavigateToCoordinatesSupplier(this, place);
            nextActions.add(choice);
            names.add(place.name);
        }
        // The title carries the count and the searched name, e.g. 3 results for "pizza".
        final String title = context.getString(R.string.action_multiple_results_results_generics, names.size(), name);
        final ActionResult result = new ActionResult(ResultStatus.MULTIPLE, ResultFollowUp.THIS);
        result.message = MultipleResultAction.buildResultsMessage(context, title, names);
        result.hint = title;
        result.followUps = names;
        result.nextResults = nextActions;
        return result;
    }

    /**
     * Takes longitude before latitude, but the query is written latitude first; a picked place is
     * treated as having a location.
     */
    final ActionResult resultForCoordinates(String address, double longitude, double latitude) {
        return navigate(latitude + "," + longitude, address, false);
    }

    private ActionResult navigate(String query, String destination, boolean noLocation) {
        // FLAG_ACTIVITY_NEW_TASK is needed because context need not be an Activity.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + query));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The default APP_ASK matches no row of NAVIGATORS, so the intent keeps no package.
        final String navigator = PreferenceManager.getDefaultSharedPreferences(context).getString("navigatore.application", "APP_ASK");
        // The loop does not stop at a match; the keys differ, so at most one package is set.
        for (String[] app : NAVIGATORS) {
            if (app[0].equals(navigator)) {
                intent.setPackage(app[1]);
            }
        }
        final NavigatorIntentCallback callback = new NavigatorIntentCallback(this, destination, noLocation);
        // Without a package the intent goes through ActionUtils.resolveIntent so an app can be
        // chosen; with one, the callback handles it directly.
        return intent.getPackage() == null ? ActionUtils.resolveIntent(context, intent, callback) : callback.handleIntent(intent);
    }

    /**
     * A places text search at the address of the setting NavigateToAction.placesUrl; null when it
     * fails.
     */
    private PlacesResponse queryPlaces(String name, Location location) {
        // The base address comes from the preference, falling back to the resource string.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final StringBuilder url = new StringBuilder(prefs.getString("NavigateToAction.placesUrl", context.getString(R.string.places_search_url)));
        // Query and key are URI-encoded, e.g. "?query=pizza%20place&key=...".
        url.append("?query=").append(Uri.encode(name)).append("&key=").append(Uri.encode(context.getString(R.string.places_api_key)));
        // With a location the search is biased around it, e.g.
        // "&location=45.46,9.19&radius=50000", the radius in metres.
        if (location != null) {
            url.append("&location=").append(location.getLatitude()).append(',').append(location.getLongitude()).append("&radius=50000");
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            // Ten-second connect and read limits bound how long the search can block.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Gson parses the body straight from the stream; an HTTP error status makes
            // getInputStream throw, which lands in the catch.
            return new Gson().fromJson(new InputStreamReader(connection.getInputStream(), "UTF-8"), PlacesResponse.class);
        } catch (Exception e) {
            DebugLog.debug(NavigateToAction.class.getSimpleName(), "Places search failed: " + e);
            return null;
        } finally {
            // The connection is released on both the success and the failure path.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
