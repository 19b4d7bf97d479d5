/*
 * String helpers for matching recognized speech against expected text and for pulling numbers out
 * of it. Fuzzy lookups use StringMatcher's Levenshtein and bitap routines, and
 * closestMatchByPercent and similarityPercent turn a percent level into an edit-distance limit.
 * Number handling acts only when the hasNumberConversion string is "true". It reads the
 * numberWords array, where an entry's index is the value written in place of that entry's
 * newline-separated spellings. Other helpers normalize, trim, split, join and capitalize text,
 * parse key=value lines and build bullet lists.
 */
package com.zensadex.android.voicecontrolcommons.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;

import com.zensadex.android.voicecontrol.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VoiceTextUtils {
	private static final Pattern whitespacePattern = Pattern.compile("\\s+"); //$NON-NLS-1$
	private static final Pattern newlinePattern = Pattern.compile("\n"); //$NON-NLS-1$
	
	/**
	 * Read and written only inside the synchronized cachedPattern. Nothing is ever removed, so the
	 * map grows by one entry per distinct regex.
	 */
	private static Map<String, Pattern> patternCache = new HashMap<String, Pattern>();
	
	private static synchronized Pattern cachedPattern(String regex) {
		Pattern pattern = patternCache.get(regex);
		if (pattern == null) {
			pattern = Pattern.compile(regex);
			patternCache.put(regex, pattern);
		}
		return pattern;
	}
	
	private static String replaceWord(String sequence, String searched, String replacement) {
		// \b word boundaries make a spelling match only as a whole word, and Pattern.quote makes
		// its characters literal. The replacement is passed to replaceAll unchanged; callers in
		// this class pass only digit strings.
		String regex = "\\b" + Pattern.quote(searched) + "\\b"; //$NON-NLS-1$ //$NON-NLS-2$
		Pattern pattern = cachedPattern(regex);
		Matcher m = pattern.matcher(sequence);
		return m.replaceAll(replacement);
	}
	
	public static String closestMatchByPercent(String text, Iterable<String> options, int level, Locale locale) {
		// Example: a 10-character text at level 80 gives maxDist = round(10 * 20 / 100) = 2. Level
		// 100 gives 0, which only an exact match can satisfy.
		int maxDist = Math.round(text.length() * (100f - level) / 100f);
		return closestMatch(text, options, maxDist, locale);
	}
	
	public static String closestMatch(String text, Iterable<String> options, int maxDist, Locale locale) {
		String lc = text.toLowerCase(locale);
		String result = null;
		for (String s : options) {
			// Only the text is lowercased here; the options are passed as given.
			int dist = StringMatcher.levenshteinDistance(lc, s, maxDist, locale);
			if (dist == 0) {
				return s;
			} else if (dist < maxDist) {
				maxDist = dist; // maximum length of remaining distance
				result = s;
			}
		}
		return result;
	}

	public static String normalizeSentence(String input) {
		String result;
		if (!isBlank(input)) {
			// Every run of whitespace, including newlines, becomes a single space before trimming.
			result = whitespacePattern.matcher(input).replaceAll(" "); //$NON-NLS-1$
			result = result.trim();
			int l = result.length(); 
			// isBlank was false, so at least one non-whitespace character survives the trim and l
			// - 1 is a valid index.
			char lastChar = result.charAt(l - 1);
			// Example: "call  mom" becomes "call mom.", while "call mom?" is left unchanged.
			if (Character.isLetterOrDigit(lastChar) || lastChar == '"' || lastChar == '\'') {
				result = result + "."; //$NON-NLS-1$
			}
		} else {
			// Null or blank input gives a single space, not an empty string.
			result = " "; //$NON-NLS-1$
		}
		return result;
	}
	
	public static String toLowerTrimmed(String s, Locale locale) {
		return (s == null ? null : s.toLowerCase(locale).trim());
	}

	/**
	 * Locate the best instance of 'pattern' in 'text' near 'loc' using a
	 * fuzzy match. Returns -1 if no match found.
	 * 
	 * @param text
	 *                   The text to search.
	 * @param pattern
	 *                   The pattern to search for.
	 * @param loc
	 *                   The location to search around.
	 * @param locale
	 *                   The locale to use for lower-case comparison
	 * @return Best match index or -1.
	 */
	public static int matchIndex(String text, String pattern, int loc, Locale locale) {
		if (text == null || pattern == null) {
			throw new IllegalArgumentException("Null inputs. (match_main)"); //$NON-NLS-1$
		}
		
		// Both strings are lowercased with the given locale, so every comparison below ignores
		// case.
		text = text.toLowerCase(locale);
		pattern = pattern.toLowerCase(locale);

		// Clamps loc to the range 0 to text.length(): -3 becomes 0, and 50 on a 10-character text
		// becomes 10.
		loc = Math.max(0, Math.min(loc, text.length()));
		if (text.equals(pattern)) {
			// Shortcut
			return 0;
		} else if (text.length() == 0) {
			// Nothing to match.
			return -1;
		} else if (loc + pattern.length() <= text.length()
				&& text.substring(loc, loc + pattern.length()).equals(
						pattern)) {
			// Perfect match at the perfect spot! (Includes case of empty
			// pattern)
			return loc;
		} else {
			// Do a fuzzy compare.
			return StringMatcher.bitapIndexOf(text, pattern, loc);
		}
	}

	/**
	 * Same as {@link #matchIndex(String, String, int, Locale)}, but returns the offset from the end of the string. 
	 */
	public static int matchOffsetFromEnd(String text, String pattern, int pos, Locale locale) {
		if (text == null || pattern == null) {
			throw new IllegalArgumentException("Null inputs. (match_main)"); //$NON-NLS-1$
		}
		
		text = text.toLowerCase(locale);
		pattern = pattern.toLowerCase(locale);

		// pos counts back from the end. With a 10-character text and pos 3, the search starts at
		// loc 7. A negative pos clamps loc to the length, and a pos beyond the length clamps it to
		// 0.
		int loc = Math.max(0, Math.min(text.length() - pos, text.length()));
		if (text.equals(pattern)) {
			// Shortcut
			return text.length();
		} else if (text.length() == 0) {
			// Nothing to match.
			return -1;
		} else if (loc + pattern.length() <= text.length()
				&& text.substring(loc, loc + pattern.length()).equals(
						pattern)) {
			// Perfect match at the perfect spot! (Includes case of empty
			// pattern)
			return text.length() - loc;
		} else {
			// Do a fuzzy compare.
			int index = StringMatcher.bitapIndexOf(text, pattern, loc);
			// Converts the match start into its distance from the end, so a match starting at 7 in
			// a 10-character text gives 3. Negative results pass through unchanged.
			return index >= 0 ? text.length() - index : index;
		}
	}

	// Reverses the string, keeping surrogate pairs in their order
	public static String reverseString(String s) {
		// A null string throws NullPointerException.
		char[] array = s.toCharArray();
		int last = array.length - 1;
		boolean hasSur = false;
		// Swaps mirrored pairs working toward the ends. For length 5, i runs 1 then 0, and the
		// middle character stays in place. Lengths 0 and 1 skip the loop.
		for (int i = (last - 1) >> 1; i >= 0; i--) {
			char c1 = array[i];
			char c2 = array[last - i];
			// Checks the whole surrogate range D800 to DFFF, so both high and low surrogates set
			// the flag and trigger the repair pass.
			if (!hasSur
					&& ((c1 <= '\uDFFF' && c1 >= '\uD800') || (c2 <= '\uDFFF' && c2 >= '\uD800'))) {
				hasSur = true;
			}
			array[i] = c2;
			array[last - i] = c1;
		}

		if (hasSur) {
			// translate surrogate pairs
			for (int i = 0; i < last; i++) {
				char c = array[i];
				if (Character.isLowSurrogate(c)) {
					char hc = array[i + 1];
					if (Character.isHighSurrogate(hc)) {
						array[i] = hc;
						array[i + 1] = c;
						i++;
					}
				}
			}
		}

		return new String(array);
	}

	public static String join(final CharSequence[] array, final CharSequence separator) {
		StringBuilder sb = new StringBuilder();
	    for (final CharSequence value : array) {
	        // A separator is added only after the builder has content. ["", "b"] with "," gives
	        // "b", while ["a", ""] gives "a,". A null element is appended as "null".
	        if (sb.length() != 0) {
	        	sb.append(separator);
	        }
	        sb.append(value);
	    }
	    return sb.toString();
	}
	
	public static String capitalize(String s) {
		String result;
		if (s == null) {
			result = null;
		} else if (s.length() == 0 || Character.isUpperCase(s.charAt(0))) {
			result = s;
		} else {
			// Only the first character changes; "hELLO" becomes "HELLO".
			result = Character.toUpperCase(s.charAt(0)) + s.substring(1);
		}
        return result;
    }
	
	public static Spanned capitalizeSpanned(Spanned s) {
		Spanned result;
		if (s == null) {
			result = null;
		} else if (s.length() == 0 || Character.isUpperCase(s.charAt(0))) {
			result = s;
		} else {
			// valueOf returns s itself when it is already a SpannableStringBuilder, and replace
			// then changes the caller's object. Otherwise it copies the text with its spans. Spans
			// on the rest of the text are kept.
			SpannableStringBuilder builder = SpannableStringBuilder.valueOf(s);
			builder.replace(0, 1, Character.toString(Character.toUpperCase(s.charAt(0))));
			result = builder;
		}
        return result;
    }
	
	/**
	 * Returns the similarity of the matched string to the key in percent, or -1 if it is below 'minPercent'
	 */
	public static int similarityPercent(String key, String matchedString, int minPercent, Locale locale) {
		int result = -1;
		if (matchedString != null) {
			matchedString = matchedString.trim();
			// key must not be null; only matchedString is checked. Neither string is lowercased
			// here, and the locale is passed to the distance routine.
			key = key.trim();
			int len = key.length(); 
			// An empty key after trimming returns -1 rather than dividing by zero.
			if (len > 0) {
				// Example: key "weather" (7 characters) with minPercent 70 gives maxDist = round(7
				// * 30 / 100) = 2. A distance of 1 leaves 6, and round(600 / 7) = 86.
				int maxDist = Math.round(len * (100f - minPercent) / 100f);
				result = len - StringMatcher.levenshteinDistance(key, matchedString, maxDist, locale);
				result = Math.round(result * 100f / len);
				if (result < minPercent) {
					result = -1;
				}
			}
		}
		return result;
	}

	public static boolean isBlank(CharSequence s) {
		boolean isBlankString;
		int len;
		// The assignment inside the condition stores the length for the loop. Null and empty both
		// count as blank.
		if (s == null || (len = s.length()) == 0) {
			isBlankString = true;
		} else {
			isBlankString = true;
			for (int i = 0; i < len; i++) {
				if (!Character.isWhitespace(s.charAt(i))) {
					isBlankString = false;
					break;
				}
			}
		}
		return isBlankString;
	}

	public static String convertNumberWordsWhole(Context context, String s) {
		String result;
		// Conversion runs only when the localized flag string is exactly "true"; otherwise the
		// input comes back unchanged.
		if ("true".equals(context.getString(R.string.hasNumberConversion))) {
			Resources r = context.getResources();
			String[] strings = r.getStringArray(R.array.numberWords);
			result = s;
			for (int i = strings.length - 1; i >= 0; i--) { // Start with the highest number
				String numberStrings = strings[i];
				StringTokenizer tok = new StringTokenizer(numberStrings, "\n");
				while (tok.hasMoreTokens()) {
					String nr = tok.nextToken().trim();
					// Each spelling in entry i becomes the decimal string of i, matched as a whole
					// word and case-sensitively.
					result = replaceWord(result, nr, Integer.toString(i));
					// Also tries the hyphenated or spaced variant of the same spelling, so "x-y"
					// in the resources also matches "x y" in the input, and the other way round.
					if (nr.contains("-")) {
						result = replaceWord(result, nr.replace('-', ' '), Integer.toString(i));
					} else if (nr.contains(" ")) {
						result = replaceWord(result, nr.replace(' ', '-'), Integer.toString(i));
					}
				}
			}
		} else {
			result = s;
		}
		return result;
	}

	public static String convertNumberWordsSimple(Context context, String s) {
		String result;
		if ("true".equals(context.getString(R.string.hasNumberConversion))) {
			Resources r = context.getResources();
			String[] strings = r.getStringArray(R.array.numberWords);
			result = s;
			for (int i = strings.length - 1; i >= 0; i--) { // Start with the highest number
				String numberStrings = strings[i];
				StringTokenizer tok = new StringTokenizer(numberStrings, "\n");
				while (tok.hasMoreTokens()) {
					String nr = tok.nextToken().trim();
					// Unlike convertNumberWordsWhole, a plain substring replace also changes
					// spellings that sit inside longer words.
					result = result.replace(nr, Integer.toString(i));
					if (nr.contains("-")) {
						result = result.replace(nr.replace('-', ' '), Integer.toString(i));
					} else if (nr.contains(" ")) {
						result = result.replace(nr.replace(' ', '-'), Integer.toString(i));
					}
				}
			}
		} else {
			result = s;
		}
		return result;
	}
	
	public static String[] splitLines(String s) {
		// Splits on \n only; trimming then removes any trailing \r. Empty lines are dropped, and
		// LinkedHashSet removes duplicates while keeping first-seen order. Example: "a\n\n a \nb"
		// gives [a, b].
		String[] actions = newlinePattern.split(s);
		for (int i = 0; i < actions.length; i++) {
			actions[i] = actions[i].trim();
		}
		LinkedHashSet<String> trimmedLines = new LinkedHashSet<String>(actions.length);
		for (String line : actions) {
			if (line.length() != 0) {
				trimmedLines.add(line);
			}
		}
		return trimmedLines.toArray(new String[trimmedLines.size()]);
	}
	
	public static Map<String, String> parseKeyValues(String[] lines) {
		Map<String, String> result = new LinkedHashMap<String, String>(lines.length);
        for (String line : lines) {
            // Splits at the first '=', so "k=a=b" gives key "k" and value "a=b". Lines without '='
            // are skipped. A repeated key keeps the last value but stays in its first position.
            int idx = line.indexOf('=');
            if (idx != -1) {
                String key = line.substring(0, idx).trim();
                String value = line.substring(idx + 1).trim();
                result.put(key, value);
            }
        }
        return result;
	}
	
	public static String[] toKeyValueStrings(Map<String, String> map) {
		List<String> result = new ArrayList<String>(map.size());
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// Produces lines that parseKeyValues reads back, as long as keys contain no '='. A
			// null key or value is written as "null".
			result.add(entry.getKey() + "=" + entry.getValue());
		}
		return result.toArray(new String[result.size()]);
	}
	
	/**
	 * Returns the concatenation of all occurrences of words, word sequences or pauses in the original that could relate to a number. 
	 */
	public static String filterNumericTokens(Context context, String originalSentence) {
		// The alternatives are a single +, *, #, - digit or whitespace character, followed by the
		// quoted number spellings. At any position the regex engine tries alternatives left to
		// right, so spellings from higher indices are tried before lower ones.
		StringBuilder regExp = new StringBuilder("(?:\\+|\\*|\\#|\\-|\\d|\\s"); //$NON-NLS-1$
		if ("true".equals(context.getString(R.string.hasNumberConversion))) {
			Resources r = context.getResources();
			String[] strings = r.getStringArray(R.array.numberWords);
			for (int i = strings.length - 1; i >= 0; i--) { // Start with the highest number
				String numberStrings = strings[i];
				StringTokenizer tok = new StringTokenizer(numberStrings, "\n");
				while (tok.hasMoreTokens()) {
					String nr = tok.nextToken().trim();
					regExp.append('|').append(Pattern.quote(nr));
				}
			}
		}
		
		regExp.append(')');
		// Compiled on every call; this regex does not go through cachedPattern.
		Pattern p = Pattern.compile(regExp.toString());
		StringBuilder b = new StringBuilder(originalSentence.length());
		Matcher match = p.matcher(originalSentence);
		// Matches are joined in order and everything else is dropped. Example without number
		// words: "+49 (30) 12" gives "+49 30 12".
		while(match.find()) {
			b.append(match.group());
		}
		return b.toString();
	}
	
	/**
	 * Extracts all digits and the characters '+', '*' and '#', each followed by a space.
	 */
	public static String extractDigitsSpaced(String originalSentence) {
		StringBuilder b = new StringBuilder();
		for (char c : originalSentence.toCharArray()) {
			// Example: "call 0 1 5" gives "0 1 5 " with a trailing space. Character.isDigit also
			// accepts non-ASCII digits.
			if (Character.isDigit(c) || c == '+' || c == '*' || c == '#') {
				b.append(c).append(' ');
			}
		}
		return b.toString();
	}
	
	/**
	 * Extracts all digits AND SPACES, together with the characters '+', '*' and '#'. 
	 */
	public static String extractDigitsAndSpaces(String originalSentence) {
		StringBuilder b = new StringBuilder();
		for (char c : originalSentence.toCharArray()) {
			// Example: "dial +1 (555)" gives " +1 555": the leading space is kept and the
			// parentheses are dropped.
			if (Character.isDigit(c) || Character.isWhitespace(c) || c == '+' || c == '*' || c == '#') {
				b.append(c);
			}
		}
		return b.toString();
	}
	
	/**
	 * Returns the concatenation of all occurrences of digits, words, word sequences or pauses in the original that could relate to a number. 
	 */
	public static String filterDigitTokens(Context context, String originalSentence) {
		// Same as filterNumericTokens, but the symbols +, *, # and - are not kept.
		StringBuilder regExp = new StringBuilder("(?:\\d|\\s"); //$NON-NLS-1$
		if ("true".equals(context.getString(R.string.hasNumberConversion))) {
			Resources r = context.getResources();
			String[] strings = r.getStringArray(R.array.numberWords);
			for (int i = strings.length - 1; i >= 0; i--) { // Start with the highest number
				String numberStrings = strings[i];
				StringTokenizer tok = new StringTokenizer(numberStrings, "\n");
				while (tok.hasMoreTokens()) {
					String nr = tok.nextToken().trim();
					regExp.append('|').append(Pattern.quote(nr));
				}
			}
		}
		
		regExp.append(')');
		Pattern p = Pattern.compile(regExp.toString());
		StringBuilder b = new StringBuilder(originalSentence.length());
		Matcher match = p.matcher(originalSentence);
		while(match.find()) {
			b.append(match.group());
		}
		return b.toString();
	}
	
	public static String extractDigitsNoLeadingZeros(String s) {
		String result;
		if (s == null) {
			result = null;
		} else if (isBlank(s)) {
			result = "";
		} else {
			StringBuilder sb = new StringBuilder(s.length());
			boolean noLeading = true;
			for (char c : s.toCharArray()) {
				if (Character.isDigit(c)) {
					// Zeros are skipped until the first non-zero digit, and every digit after that
					// is kept. Example: "a 007 0" gives "70". All zeros give "".
					if (!noLeading || Long.valueOf(Character.toString(c)).longValue() != 0l) { 
						noLeading = false;
						sb.append(c);
					}
				}
			}
			result = sb.toString();
		}
		return result;
	}

	public static String trimOrNull(String s) {
		return (s != null ? s.trim() : null);
	}
	
	public static CharSequence trimSequence(CharSequence sequence) {
		CharSequence result;
		if (sequence != null) {
			int len = sequence.length();
			int st = 0;
			int off = 0;
	
			// off stays 0, so this works like String.trim. Example: "  hi " gives st 2 and len 4,
			// and subSequence(2, 4) is "hi". All whitespace gives an empty subsequence, and
			// unchanged input is returned as the same object.
			while ((st < len) && (Character.isWhitespace(sequence.charAt(off + st)))) {
				st++;
			}
			while ((st < len) && (Character.isWhitespace(sequence.charAt(off + len - 1)))) {
				len--;
			}
			if (st != 0 || len != sequence.length()) {
				result = sequence.subSequence(st, len);
			} else {
				result = sequence;
			}
		} else {
			result = null;
		}
		return result;
	}
	
	public static boolean equalsNullSafe(CharSequence s1, CharSequence s2) {
		boolean result;
		if (s1 == null && s2 == null) {
			result = true;
		} else if (s1 == null || s2 != null) {
			result = (s1 != null) && s1.equals(s2);
		} else {
			result = false;
		}
		return result;
	}
	
	public static CharSequence toBulletList(Collection<CharSequence> options) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
	    for (final CharSequence value : options) {
	    	sb.append(value);
	        // The span covers just the appended value, with a 5-pixel gap. Every item, including
	        // the last, ends with \n.
	        sb.setSpan(new BulletSpan(5), sb.length() - value.length(), sb.length(), 0);
	        sb.append("\n");
	    }
	    return sb;
	}
	
	public static void replaceAllContent(StringBuilder sb, String s) {
		sb.replace(0, sb.length(), s);
	}
	
	public static void replaceFirstOccurrence(StringBuilder sb, String searchedSequence, String replaceSequence) {
		// searchedSequence must occur in sb. If it does not, indexOf gives -1 and replace(-1, ...)
		// throws StringIndexOutOfBoundsException.
		int start = sb.indexOf(searchedSequence);
		int end = start + searchedSequence.length();
		sb.replace(start, end, replaceSequence);
	}

	public static String randomLine(String s) {
		// Input with no non-blank lines gives an empty array, and nextInt(0) then throws
		// IllegalArgumentException. Duplicate lines count once, because splitLines removes them.
		String[] lines = splitLines(s);
		Random r = new Random();
		return lines[r.nextInt(lines.length)];
	}
	
	public static String[] splitAfterPunctuation(Context context, String label) {
		String punctation = context.getString(R.string.punctationChar);
		// A zero-width lookbehind splits right after each occurrence of the punctuation string, so
		// the punctuation stays at the end of each piece. With ".", "a.b.c" gives [a., b., c], and
		// trailing empty pieces are dropped.
		Pattern p = Pattern.compile("(?<="+ Pattern.quote(punctation) + ")");
		return p.split(label);
	}

}
