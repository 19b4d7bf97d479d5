/*
 * Turns a spoken date with an optional time of day into a Date and a display string. The
 * constructor loads the localized keywords once. resolve splits the text at the time splitter and
 * resolves the date part through the today, tomorrow and after-tomorrow words and then format
 * parsing, while parseTimeOfDay reads the part after the splitter. getDateString and buildDate
 * join the two TimedString halves, taking the calendar day from the first and only hour and minute
 * from the second.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider.impl;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.parser.provider.Result;
import com.zensadex.android.voicecontrolcommons.parser.provider.ResultProvider;
import com.zensadex.android.voicecontrolcommons.util.ActionUtils;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.text.DateFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class DateTimeMinutesProvider implements ResultProvider {

	private final String timeSplitter;
	private final String today;
	private final String tomorrow;
	private final List<String> afterTomorrowWords;
	private final List<String> nextWeekdayWords;
	private final List<String> hourMinutesWords;
	private final List<String> dateWords;
    private final List<String> weekdayNames;
    private final Context context;

	/**
	 * Order matters: resolve identifies these patterns by index, so 0 is day only, 1 adds the
	 * month, 2 and 3 are full dates and 4 is a bare weekday.
	 */
	private static final List<String> datePatterns = Arrays.asList(new String[] { "d", "d MMMM", "d MMMM y", "EEEE d MMMM y", "EEEE" });
	/**
	 * Tried in this order with the first full match winning; TimeAbsRelProvider reuses this list.
	 */
	protected static final List<String> hourPatterns = Arrays.asList(new String[] { "H", "H m", "ha", "h a", "h ma", "h m a" });

	public DateTimeMinutesProvider(final Context _context, final String type) {

		context = _context;
		final Locale locale = AndroidUtils.getAppLocale(_context);
		timeSplitter = _context.getString(R.string.action_format_timeSplitter);
		today = _context.getString(R.string.action_format_today);
		tomorrow = _context.getString(R.string.action_format_tomorrow);
		afterTomorrowWords = Arrays.asList(VoiceTextUtils.splitLines(_context.getString(R.string.action_format_afterTomorrow)));
		nextWeekdayWords = Arrays.asList(VoiceTextUtils.splitLines(_context.getString(R.string.action_format_nextWeekday)));
		hourMinutesWords = Arrays.asList(VoiceTextUtils.splitLines(_context.getString(R.string.action_format_hourMinutes)));
		dateWords = Arrays.asList(VoiceTextUtils.splitLines(_context.getString(R.string.action_format_dates)));

        final DateFormatSymbols symbols = new DateFormatSymbols();
        this.weekdayNames = new ArrayList<>(symbols.getWeekdays().length);
        for (final String day : symbols.getWeekdays()) {
            weekdayNames.add(day.toLowerCase(locale));
        }
	}

	@Override
	public final Result<Date> resolve(final String voice) {

		final Locale locale = AndroidUtils.getAppLocale(context);
		// After lowercasing, " am" and " pm" are put back in upper case so the AM/PM markers reach
		// the a-patterns in that form.
		final String initArg = voice.toLowerCase(locale).replace(" am", " AM").replace(" pm", " PM");
        final String arg = VoiceTextUtils.convertNumberWordsWhole(context, initArg);

		final List<String> dateFormats = new ArrayList<>();
		dateFormats.addAll(datePatterns);
		dateFormats.addAll(dateWords);
		dateFormats.addAll(nextWeekdayWords);

		// Only the text before the first time splitter is the date part; with a splitter of "at",
		// "friday at 9" gives "friday".
		String datePart = arg.trim().toLowerCase(locale);
		if (datePart.indexOf(timeSplitter) != -1) {
			datePart = datePart.substring(0, datePart.indexOf(timeSplitter)).trim();
		}
		TimedString date = null;
		final int threshold = ActionUtils.getMatchingThreshold(context);
		// No date words, or text close enough to the today word, means today; the value keeps the
		// raw date part, so it is empty when only a time was spoken, and getDateString relies on
		// that.
		if (datePart.length() == 0 || VoiceTextUtils.similarityPercent(datePart, today, threshold, locale) >= threshold) {
			date = new TimedString(datePart, new Date());
		}
		else {
			// check tomorrow
			if (VoiceTextUtils.similarityPercent(datePart, tomorrow, threshold, locale) >= threshold) {
				final Calendar calendar = new GregorianCalendar();
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				date = new TimedString(tomorrow, calendar.getTime());
			}
			else {
				// check the day after
				final String closest = VoiceTextUtils.closestMatchByPercent(datePart, afterTomorrowWords, threshold, locale);
				if (closest != null) {
					final Calendar calendar = new GregorianCalendar();
					calendar.add(Calendar.DAY_OF_MONTH, 2);
					date = new TimedString(closest, calendar.getTime());
				}
				else {
					// try all valid date formats
					final SimpleDateFormat dateFormat = new SimpleDateFormat(datePatterns.get(0), locale);
					dateFormat.setLenient(false);
					final ParsePosition datePosition = new ParsePosition(0);
					final LinkedHashMap<String, TimedString> dates = new LinkedHashMap<String, TimedString>();
					for (int i = 0; i < dateFormats.size(); i++) {
						final String dateFormatString = dateFormats.get(i);
						dateFormat.applyPattern(dateFormatString);
						datePosition.setIndex(0);
						final Date parsedDate = dateFormat.parse(datePart, datePosition);

						if (parsedDate != null && datePosition.getIndex() == datePart.length()) {
							// see what became of the date
							final Calendar cal1 = java.util.GregorianCalendar.getInstance();
							cal1.setTime(parsedDate);
							Calendar cal2 = java.util.GregorianCalendar.getInstance();

							// handle the weird default values for SimpleDateFormat
							if (datePatterns.contains(dateFormatString)) {
								// SimpleDateFormat leaves unparsed fields at its epoch defaults,
								// so only the fields the pattern holds are copied onto today's
								// calendar: on the 10th of a month, "15" parsed with "d" becomes
								// the 15th of the current month and year.
								int pos = datePatterns.indexOf(dateFormatString);
								if (pos == 0) { // and default month to current
									cal2.set(Calendar.DAY_OF_MONTH, cal1.get(Calendar.DAY_OF_MONTH));
								}
								else if (pos == 1) { // default year to current
									cal2.set(Calendar.DAY_OF_MONTH, cal1.get(Calendar.DAY_OF_MONTH));
									cal2.set(Calendar.MONTH, cal1.get(Calendar.MONTH));
								}
								else if (pos == 2 || pos == 3) { // we are fine!
									cal2 = cal1;
								}
								else if (pos == 4) { // schedule for the selected weekday in the future
									// The bare weekday rolls forward from today to the first day
									// with that weekday, which is today itself when they already
									// match.
									while (cal2.get(Calendar.DAY_OF_WEEK) != cal1.get(Calendar.DAY_OF_WEEK)) {
										cal2.add(Calendar.DAY_OF_MONTH, 1);
									}
								}
							}
							else {
								if (nextWeekdayWords.contains(dateFormatString)) { // schedule for the selected weekday in the future
									while (cal2.get(Calendar.DAY_OF_WEEK) != cal1.get(Calendar.DAY_OF_WEEK)) {
										cal2.add(Calendar.DAY_OF_MONTH, 1);
									}
									// Next-weekday words go one week further: on a Monday, a
									// next-weekday phrase for Wednesday lands nine days later
									// rather than two.
									cal2.add(Calendar.DAY_OF_MONTH, 7);
								}
								else { // other date formats are taken as parsed
									cal2 = cal1;
								}
							}

							// result
							date = new TimedString(dateFormat.format(cal2.getTime()), cal2.getTime());
							// The display text is the resolved day re-formatted with the pattern
							// that matched, so it keeps that pattern's shape.
							dates.put(dateFormatString, date);
						}
					}

					// determine closest date format match
					final String closestDateFormat = VoiceTextUtils.closestMatch(datePart, dates.keySet(), Integer.MAX_VALUE, locale);
					date = closestDateFormat != null ? dates.get(closestDateFormat) : null;
				}
			}
		}

		// The time is read from the whole converted text, whichever date branch was taken.
		final TimedString hourMinutes = parseTimeOfDay(arg);

		return date == null ? null : new Result<Date>(getDateString(date, hourMinutes), buildDate(date, hourMinutes));
	}

	/** Parses the time of day that follows the time splitter in the given arguments.
	 * @param args
	 *            the arguments to parse
	 * @return the parsed time, or null if there is none */
	@SuppressLint("SimpleDateFormat")
	private TimedString parseTimeOfDay(final String args) {

		// parse through hour patterns and hour:minute patterns
		final List<String> hourForms = new ArrayList<String>();
		hourForms.addAll(hourPatterns);
		hourForms.addAll(hourMinutesWords);
		TimedString hourMinutes = null;
		// process the time
		if (args.indexOf(timeSplitter) != -1) {
			// The patterns are tried strictly in order and the first that consumes the whole time
			// text wins, so "17 30" fails "H", which stops at index 2, and is taken by "H m"; the
			// display is the time re-formatted with that pattern.
			final String timeString = args.substring(args.indexOf(timeSplitter) + timeSplitter.length()).trim();
			// try all valid time formats
			final SimpleDateFormat timeFormat = new SimpleDateFormat();
			timeFormat.setLenient(false);
			final ParsePosition timePosition = new ParsePosition(0);
			for (final String timeFormatString : hourForms) {
				timeFormat.applyPattern(timeFormatString);
				timePosition.setIndex(0);
				final Date time = timeFormat.parse(timeString, timePosition);
				if (time != null && timePosition.getIndex() == timeString.length()) {
					hourMinutes = new TimedString(timeFormat.format(time), time);
					break;
				}
			}
		}
		return hourMinutes;
	}

	/**
	 * With no date words and no time this falls back to the today word; with only a time, such as
	 * the value "17 30", it gives the splitter followed by "17 30".
	 */
	private String getDateString(final TimedString date, final TimedString hourMinutes) {

		if (date == null) {
			return null;
		}

		final StringBuffer buffer = new StringBuffer();
		if (!"".equals(date.value)) {
			buffer.append(date.value);
			buffer.append(' ');
		}
		else if ("".equals(date.value) && hourMinutes == null) {
			buffer.append(today);
		}
		if (hourMinutes != null) {
			buffer.append(timeSplitter);
			buffer.append(' ');
			buffer.append(hourMinutes.value);
		}
		return buffer.toString().trim();
	}

	/**
	 * Joins the year, month and day of the date with the hour and minute of the time at second
	 * zero; without a time the result is midnight of that day, and both calendars use the default
	 * time zone.
	 */
	private Date buildDate(final TimedString date, final TimedString hourMinutes) {

		if (date == null) {
			return null;
		}
		else {
            final Calendar arg = GregorianCalendar.getInstance();
            arg.setTime(date.time);

            final Calendar time = GregorianCalendar.getInstance();
            if (hourMinutes != null) {
                time.setTime(hourMinutes.time);
            }
            else {
                time.set(Calendar.HOUR_OF_DAY, 0);
                time.set(Calendar.MINUTE, 0);
            }
            return new java.util.GregorianCalendar(arg.get(Calendar.YEAR), arg.get(Calendar.MONTH), arg.get(Calendar.DAY_OF_MONTH), time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), 0).getTime();
		}
	}

}
