/*
 * Holds the calendar the user picked, with the event name and date, and creates the event there
 * when its follow-up result is asked for. All four fields are set at construction and never
 * changed.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionHandler2;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.util.CalendarEntry;

import java.util.Date;

/**
 * Adds the event to the calendar the user chose among several.
 */
final class AddEventCallback implements ActionHandler2 {

    final AddEventAction action;
    final CalendarEntry calendar;
    final String name;
    final Date date;

    AddEventCallback(AddEventAction action, CalendarEntry calendar, String name, Date date) {
        this.action = action;
        this.calendar = calendar;
        this.name = name;
        this.date = date;
    }

    @Override
    public ActionResult createResult() {
        // Only the calendar's id reaches the add-event action; the rest of the calendar entry is
        // not read.
        return action.createCalendarEvent(calendar.id, name, date);
    }
}
