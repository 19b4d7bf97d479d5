/*
 * Adds a calendar event built from the parsed EVENT_NAME and DATE values by inserting rows into
 * the system calendar content provider. handle first requires both parameters and then picks the
 * calendar. A calendar id stored under the AddEventAction.calendarId preference wins. Otherwise
 * the calendars from AndroidUtils.getCalendars lead to an error, to direct creation, or to a
 * MULTIPLE result whose per-calendar entries carry an AddEventCallback. createCalendarEvent builds
 * the event row, using CalendarContract column names or literal strings depending on the SDK
 * level, inserts it, and adds a reminder row when the reminder preference is on and the insert
 * returned a URI.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.handler.BaseActionHandler;
import com.zensadex.android.voicecontrolcommons.core.action.handler.impl.special.MultipleResultAction;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.CalendarEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public class AddEventAction extends BaseActionHandler {

    /**
     * Used for preferences, string resources and the content resolver; it is assigned once in the
     * constructor.
     */
    private Context context;

    public AddEventAction(Context context) {
        this.context = context;
    }

    @Override
    public final ActionResult handle(Action action, Map<String, VariableSpec> parsedParameters, ActionCallback actionCallback, Action parent) {
        // EVENT_NAME is checked before DATE, so a command missing both asks for the name first.
        if (!parsedParameters.containsKey("EVENT_NAME"))
            return findParameter(action, "EVENT_NAME");
        if (!parsedParameters.containsKey("DATE"))
            return findParameter(action, "DATE");
        // The casts assume the parser stored a String and a Date as the default values; any other
        // type throws ClassCastException here.
        String name = (String) parsedParameters.get("EVENT_NAME").defaultValue;
        Date date = (Date) parsedParameters.get("DATE").defaultValue;
        // check if we have already a calendar configured
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The empty-string default means no calendar has been chosen yet. A stored value must be
        // integer text, because Integer.parseInt below throws NumberFormatException on anything
        // else.
        String calendarId = sharedPreferences.getString("AddEventAction.calendarId", "");
        if (!calendarId.equals("")) {
            // add the event directly to the configured calendar
            return createCalendarEvent(Integer.parseInt(calendarId), name, date);
        } else {
            // With no stored calendar, the number of available calendars decides between an error,
            // a direct insert and a choice.
            List<CalendarEntry> entries = AndroidUtils.getCalendars(context);
            if (entries.size() == 0) {
                return new ActionResult(ResultStatus.ERROR, ResultFollowUp.NONE, context.getString(R.string.action_add_event_errore_no_calendario));
            } else if (entries.size() == 1) {
                CalendarEntry calendarEntry = entries.get(0);
                return createCalendarEvent(calendarEntry.id, name, date);
            } else {
                // followUps and nextActions are filled in the same loop, so the calendar name at
                // index i pairs with the result at index i.
                Collection<String> followUps = new ArrayList<String>(entries.size());
                List<ActionResult> nextActions = new ArrayList<ActionResult>(entries.size());
                for (CalendarEntry entry : entries) {
                    ActionResult actionResult =
                            new ActionResult(ResultStatus.OK, ResultFollowUp.BACK);
                    // Each choice returns OK with a BACK follow-up and passes the chosen entry,
                    // the name and the date to AddEventCallback as its post action.
                    actionResult.postAction =
                            new AddEventCallback(this, entry, name, date);
                    nextActions.add(actionResult);
                    followUps.add(entry.name);
                }
                // ask the user to choose the calendar to use
                String message = context.getString(R.string.action_multiple_results_results_calendars, followUps.size());
                // The message is the count text followed by the listed calendar names, while the
                // hint keeps only the count text.
                ActionResult result = new ActionResult(ResultStatus.MULTIPLE, ResultFollowUp.THIS);
                result.message = MultipleResultAction.buildResultsMessage(context, message, followUps);
                result.hint = message;
                result.nextResults = nextActions;
                result.followUps = followUps;
                return result;
            }
        }
    }

    /**
     * The annotation only silences lint about CalendarContract; the runtime SDK checks below
     * decide which column names are used.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    final ActionResult createCalendarEvent(int calendarId, String name, Date date) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The reminder defaults to on and to 15 minutes. The time is stored as text, so a
        // non-numeric preference throws NumberFormatException.
        boolean reminderEnabled = sharedPreferences.getBoolean("AddEventAction.reminder", true);
        int reminderMinutes = Integer.parseInt(sharedPreferences.getString("AddEventAction.reminderTime", "15"));
        ContentResolver cr = context.getContentResolver();
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        // cal2 copies the date's fields in the default time zone with seconds and milliseconds
        // dropped, so 14:30:45.500 becomes 14:30:00.000.
        Calendar cal2 = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), 0);
        ContentValues e = new ContentValues();
        // Each paired branch writes the same value under either the CalendarContract constant or
        // its literal column name, depending on the SDK level parsed from Build.VERSION.SDK.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            e.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        else
            e.put("calendar_id", calendarId);
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            e.put(CalendarContract.Events.TITLE, name);
        else
            e.put("title", name);
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            e.put(CalendarContract.Events.HAS_ALARM, 1);
        else
            e.put("hasAlarm", 1);
        // The time zone is the device default, because cal2 was built with the default TimeZone.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            e.put(CalendarContract.Events.EVENT_TIMEZONE, cal2.getTimeZone().getID());
        else
            e.put("eventTimezone", cal2.getTimeZone().getID());

        // set time fo the event
        if (cal.get(Calendar.HOUR_OF_DAY) == 0 && cal.get(Calendar.MINUTE) == 0) {
            // A time of exactly 00:00 is treated as an all-day event. Adding the zone offset turns
            // local midnight into midnight UTC of the same date: in UTC+2, local midnight is 22:00
            // UTC of the previous day, and adding 7,200,000 ms gives 00:00 UTC.
            long startMillis = cal2.getTime().getTime();
            // getOffset is evaluated at that instant, so daylight saving in effect on that date is
            // included.
            int offset = cal2.getTimeZone().getOffset(startMillis);
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                e.put(CalendarContract.Events.ALL_DAY, 1);
            else
                e.put("allDay", 1);
            // Start and end get the same value for all-day events.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                e.put(CalendarContract.Events.DTSTART, startMillis + offset);
            else
                e.put("dtstart", startMillis + offset);
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                e.put(CalendarContract.Events.DTEND, startMillis + offset);
            else
                e.put("dtend", startMillis + offset);
        } else {
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                e.put(CalendarContract.Events.DTSTART, cal2.getTime().getTime());
            else
                e.put("dtstart", cal2.getTime().getTime());
            // Timed events last one hour, so a 14:30 start ends at 15:30. add mutates cal2, so
            // DTSTART must be written before this line.
            cal2.add(Calendar.HOUR, 1);
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                e.put(CalendarContract.Events.DTEND, cal2.getTime().getTime());
            else
                e.put("dtend", cal2.getTime().getTime());
        }
        // The insert URI follows the SDK level: CalendarContract on ICE_CREAM_SANDWICH and later,
        // the com.android.calendar authority from level 8, and the calendar authority below level
        // 8.
        Uri uri;
        // compatibility issues
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            uri = cr.insert(CalendarContract.Events.CONTENT_URI, e);
        else {
            if (Build.VERSION.SDK_INT >= 8)
                uri = cr.insert(Uri.parse("content://com.android.calendar/events"), e);
            else
                uri = cr.insert(Uri.parse("content://calendar/events"), e);
        }

        // A null URI means no event row was created, so no reminder is added. The reminder needs
        // the new event's id.
        if (uri != null && reminderEnabled) {
            // The last path segment is the new row id; for example, .../events/42 gives 42.
            long eventID = Long.parseLong(uri.getLastPathSegment());
            // compatibility issues
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ContentValues values = new ContentValues();
                values.put(CalendarContract.Reminders.EVENT_ID, eventID);
                values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                values.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
                cr.insert(CalendarContract.Reminders.CONTENT_URI, values);
            } else {
                // METHOD_ALERT is a compile-time int constant, so using it in the
                // pre-ICE_CREAM_SANDWICH branch only copies its value.
                ContentValues values = new ContentValues();
                // The new event ID to associate the reminder with
                values.put("event_id", eventID);

                // The method used to alert the user, in this case using the device
                values.put("method", CalendarContract.Reminders.METHOD_ALERT);

                // The number of minutes before the event that the alarm should go off
                values.put("minutes", reminderMinutes);

                // Insert the new reminder into the events reminder table
                if (Integer.parseInt(Build.VERSION.SDK) >= 8)
                    cr.insert(Uri.parse("content://com.android.calendar/reminders"), values);
                else
                    cr.insert(Uri.parse("content://calendar/reminders"), values);
            }
        }

        // The confirmation message does not depend on whether either insert returned a row.
        return new ActionResult(ResultStatus.OK, ResultFollowUp.NONE, context.getString(R.string.action_add_event_message_confirm));
    }
}
