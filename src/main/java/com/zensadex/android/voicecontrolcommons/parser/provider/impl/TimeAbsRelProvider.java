/*
 * Resolves a spoken time either relative to now or as a clock time. Text after the until splitter
 * must fully match a localized regex, whose hour and minute groups are read and added to the
 * current time. Otherwise the text after the at splitter, or the whole text, is parsed with the
 * shared hour patterns and then the localized hour-minute patterns. The group numbers resolve
 * reads depend on how the regex resource lays out its groups.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider.impl;

import android.content.Context;
import android.content.res.Resources;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.parser.provider.Result;
import com.zensadex.android.voicecontrolcommons.parser.provider.ResultProvider;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeAbsRelProvider implements ResultProvider {

	private Context context;
	private final String[] altHourForms;
	private final String[] altMinForms;
	private final String atSplitter;
	private final String unitlSplitter;
	protected final List<String> hourMinutePatterns;
	private final Pattern unitlPattern;
	private final int minuteGroupStart; // index of the first minute capture group in unitlPattern

	public TimeAbsRelProvider(final Context context, final String type) {

		this.context = context;
		this.altHourForms = VoiceTextUtils.splitLines(context.getResources().getString(R.string.altHourForms));
		this.altMinForms = VoiceTextUtils.splitLines(context.getResources().getString(R.string.altMinForms));
		atSplitter = context.getString(R.string.action_format_atSplitter);
		unitlSplitter = context.getString(R.string.action_format_unitlSplitter);
		hourMinutePatterns = Arrays.asList(VoiceTextUtils.splitLines(context.getString(R.string.action_format_hourMinutes)));

		// The hour groups are one plain group plus one per alternative hour form; with two
		// alternative forms they are groups 1 to 3, and the minutes start at 4.
		minuteGroupStart = 1 + altHourForms.length + 1; // hour groups take 1 .. altHourForms.length + 1
		// The placeholders are filled with each alternative quoted as its own capture group, which
		// is what makes the group counts above line up.
		unitlPattern = Pattern.compile(context.getString(R.string.action_format_unitlPattern)
				.replace("{altHourForms}", quoteAlternatives(altHourForms))
				.replace("{altMinForms}", quoteAlternatives(altMinForms)));
	}

	@Override
	public final Result<Date> resolve(final String voice) {

		final Locale locale = AndroidUtils.getAppLocale(context);
		final String initArg = voice.toLowerCase(locale).replace(" am", " AM").replace(" pm", " PM");
		// Number words become digits here, before any matching.
		final String arg = VoiceTextUtils.convertNumberWordsSimple(context, initArg);

		Result<Date> result = null;
		if (arg.indexOf(unitlSplitter) != -1) {
			final String unitlSpec = arg.substring(arg.indexOf(unitlSplitter) + unitlSplitter.length()).trim();
			final Matcher unitlMatcher = unitlPattern.matcher(unitlSpec);
			if (unitlMatcher.matches()) {
				Calendar unitl = GregorianCalendar.getInstance();

				int hours = 0, minutes = 0;
				boolean hasHours = false, hasMinutes = false;
				// Every hour group is scanned and the last non-null one decides; a matched
				// alternative form counts as one hour, and anything else is read as an integer.
				for (int i = 1; i <= altHourForms.length + 1; i++) {
					String hourSpec = unitlMatcher.group(i);
					if (hourSpec != null) {
						hourSpec = hourSpec.trim();
						if (containsForm(hourSpec, altHourForms)) {
							hours = 1;
							hasHours = true;
						}
						else {
							hours = Integer.parseInt(hourSpec);
							hasHours = true;
						}
					}
				}
				// The offsets are added to the current time, so 2 hours and 30 minutes give now
				// plus 2:30, and Calendar carries over into the next day when needed.
				unitl.add(Calendar.HOUR_OF_DAY, hours);
				for (int i = minuteGroupStart; i <= altMinForms.length + minuteGroupStart; i++) {
					String minuteSpec = unitlMatcher.group(i);
					if (minuteSpec != null) {
						minuteSpec = minuteSpec.trim();
						if (containsForm(minuteSpec, altMinForms)) {
							minutes = 1;
							hasMinutes = true;
						}
						else {
							minutes = Integer.parseInt(minuteSpec);
							hasMinutes = true;
						}
					}
				}
				unitl.add(Calendar.MINUTE, minutes);
				Resources res = context.getResources();
				String dateString;
				// The plural resources get the count both to choose the form and as the value
				// shown; the last branch also covers a match where neither group was set, showing
				// zero hours.
				if (hasHours && hasMinutes) {
					dateString = context.getString(R.string.action_format_unitlFull,
							res.getQuantityString(R.plurals.action_format_unitlFormatHour, hours, hours),
							res.getQuantityString(R.plurals.action_format_unitlFormatMinute, minutes, minutes));
				}
				else if (hasMinutes) {
					dateString = context.getString(R.string.action_format_unitlPartial,
							res.getQuantityString(R.plurals.action_format_unitlFormatMinute, minutes, minutes));
				}
				else {
					dateString = context.getString(R.string.action_format_unitlPartial,
							res.getQuantityString(R.plurals.action_format_unitlFormatHour, hours, hours));
				}
				result = new Result<Date>(dateString, unitl.getTime());
			}
		}
		else {
			// determine if at clause
			List<String> allFormats = new ArrayList<String>();
			allFormats.addAll(DateTimeMinutesProvider.hourPatterns);
			allFormats.addAll(hourMinutePatterns);
			final boolean hasAt = arg.indexOf(atSplitter) != -1;
			// Without an at splitter the whole text is parsed, and the display then has no
			// splitter prefix.
			final String timeSpec = hasAt ? arg.substring(arg.indexOf(atSplitter) + atSplitter.length()).trim() : arg;
			// try all valid time formats
			final SimpleDateFormat dateFormat = new SimpleDateFormat();
			dateFormat.setLenient(false);
			final ParsePosition position = new ParsePosition(0);
			Date time = null;
			for (final String format : allFormats) {
				dateFormat.applyPattern(format);
				position.setIndex(0);
				time = dateFormat.parse(timeSpec, position);
				// Strict parsing with full consumption; the first pattern that fits wins, and the
				// returned Date holds only the parsed time of day on SimpleDateFormat's default
				// date.
				if (time != null && position.getIndex() == timeSpec.length()) {
					String timeString = dateFormat.format(time);
					if (hasAt) {
						result = new Result<Date>(atSplitter + " " + timeString, time);
					}
					else {
						result = new Result<Date>(timeString, time);
					}
					break;
				}
			}
		}

		return result;
	}

	/** Quotes each alternative and prefixes it with a | */
	private static String quoteAlternatives(String[] alternatives) {

		// For {"a","b"} this gives |(\Qa\E)|(\Qb\E), where the leading bar joins the list onto
		// whatever alternative comes before the placeholder.
		StringBuffer buffer = new StringBuffer();
		for (final String string : alternatives) {
			buffer.append('|');
			// quote
			buffer.append("(\\Q" + string + "\\E)");
		}
		return buffer.toString();
	}

	/** Returns true if forms contains the given element */
	private static boolean containsForm(String element, String[] forms) {

		// The comparison is exact and case-sensitive, so callers trim the group text first.
		boolean found = false;
		for (final String string : forms) {
			if (string.equals(element)) {
				found = true;
				break;
			}
		}
		return found;
	}
}
