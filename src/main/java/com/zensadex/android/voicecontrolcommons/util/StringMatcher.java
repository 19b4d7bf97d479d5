package com.zensadex.android.voicecontrolcommons.util;

import android.util.SparseIntArray;

import java.util.Locale;

/**
 * Fuzzy matching: a Bitap search for an approximate location, and a case-insensitive Levenshtein
 * distance. Each thread reuses its own buffers, so calls from different threads do not share
 * state.
 */
public class StringMatcher {

	/**
	 * This is mutable and shared by all threads. With 0, any match away from the expected location
	 * scores 1.0.
	 */
	public static int distanceScale = 1000; // Higher numbers reduce the penalty for distance from the expected location.
	/**
	 * The pattern bits live in an int, so a pattern can have at most 32 characters.
	 */
	private static short maxPatternLength = 32;

	/*
	 * Keep preallocated objects and arrays per thread in order avoid costly allocation and deallocation of big objects.
	 */
	private final static ThreadLocal<int[]> scratchA = new IntArrayLocalA();
	private final static ThreadLocal<int[]> scratchB = new IntArrayLocalB();
	private final static ThreadLocal<int[]> scratchC = new IntArrayLocalC();

	/**
	 * buildCharMasks returns this per-thread map itself. The next call on the same thread
	 * overwrites it.
	 */
	static ThreadLocal<SparseIntArray> charMaskCache = new SparseIntArrayLocal();

	/*
	 * Preallocated rows for the Levenshtein distance, grown when needed.
	 */
	private final static ThreadLocal<int[]> levenshteinPrev = new LargeIntArrayLocalA();
	private final static ThreadLocal<int[]> levenshteinCurr = new LargeIntArrayLocalB();


	/**
	 * Lower is better. For example, 2 errors in an 8-char pattern found 50 chars away, with a
	 * scale of 1000, give 0.25 + 0.05 = 0.30.
	 */
	private static double positionScore(int errors, int location, int expectedLoc, String pattern) {
		// Compute and return the score for a match with e errors and x location.
		// Accuracy reflects the error in the match divided by the length of the pattern
		// Proximity reflects the distance between the match location and the expected location.
		float s1 = (float) errors / pattern.length();
		int s2 = Math.abs(expectedLoc - location);
		if (distanceScale == 0) {
			// Dodge divide by zero error.
			return s2 == 0 ? s1 : 1.0;
		}
		return s1 + (float) s2 / distanceScale;
	}

	/**
	 * Maps each pattern char to a bitmask of the positions where it occurs, with the first char in
	 * the highest bit. For "aba": a -> 0b101, b -> 0b010.
	 */
	private static SparseIntArray buildCharMasks(String pattern) {
		SparseIntArray charMask = charMaskCache.get();
		charMask.clear();
		for (int i = 0; i < pattern.length(); i++) {
			charMask.put(pattern.charAt(i), 0);
		}
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			// Add bit to previously set bits.
			charMask.put(c, charMask.get(c) | (1 << (pattern.length() - i - 1)));
		}
		return charMask;
	}

	/**
	 * Locate the best instance of 'pattern' in 'text' near 'loc' using the Bitap algorithm. Returns -1 if no match found.
	 *
	 * @param text    The text to search.
	 * @param pattern The pattern to search for.
	 * @param loc     The location to search around.
	 * @return Best match index or -1.
	 */
	public static int bitapIndexOf(String text, String pattern, int loc) {
		// Initialise the alphabet.
		assert (maxPatternLength == 0) || (pattern.length() <= maxPatternLength)
				: "Pattern too long for this application.";
		SparseIntArray charMask = buildCharMasks(pattern);
		// Initialise the score threshold(in other words only accept matches with a score smaller or equal to this).
		double acceptableScore = 0.35f;

		// Is there a nearby exact match? (Speedup)
		int firstLoc = text.indexOf(pattern, loc);
		// Exact matches near loc lower the threshold, so a fuzzy result must score at least as
		// well as they do.
		if (firstLoc != -1) {
			acceptableScore = Math.min(positionScore(0, firstLoc, loc, pattern), acceptableScore);
			// What about behind our search location? +Length to make sure we
			// don't miss an exact match.
			int lastLoc = text.lastIndexOf(pattern, loc + pattern.length());
			if (lastLoc != -1) {
				acceptableScore = Math.min(positionScore(0, lastLoc, loc, pattern), acceptableScore);
			}
		}

		// Initialise the bit arrays.
		int matchmask = 1 << (pattern.length() - 1);
		int bestLoc = -1;

		// binMax starts as the widest possible radius and only shrinks across error levels.
		int binMin, binMax = pattern.length() + text.length();
		int start; // The number of errors permitted increases from 0 up
		// until length of pattern. Start is the defacto radius around the match.

		int[] internalScratchA = scratchA.get();
		int[] internalScratchB = scratchB.get();
		int[] internalScratchC = scratchC.get();

		// B is written at index finish + 1, and finish can reach text.length() + pattern.length(),
		// hence the + 2.
		int internalScratchMinimumSize = text.length() + pattern.length() + 2;

		// Only A's length is checked. All three arrays are always replaced together, so their
		// lengths stay equal.
		if ((internalScratchA.length < internalScratchMinimumSize)) {
			internalScratchA = new int[internalScratchMinimumSize];
			internalScratchB = new int[internalScratchMinimumSize];
			internalScratchC = new int[internalScratchMinimumSize];

			scratchA.set(internalScratchA);
			scratchB.set(internalScratchB);
			scratchC.set(internalScratchC);
		}

		int finish;
		// Bit array of the previous error level.
		int[] lastRd = internalScratchC;
		// A is only ever read from, so it stays all zeros and is used as the source for clearing B
		// and C.
		System.arraycopy(internalScratchA, 0, internalScratchC, 0, internalScratchA.length);

		// Lev search round e
		for (int e = 0; e < pattern.length(); e++) {
			// Scan for the best worst match. Use a binary search to adjust the
			// radius of the search.
			binMin = 0;
			finish = binMax;

			// A binary search for the largest radius at which a match with e errors could still
			// score within acceptableScore.
			while (binMin < finish) {
				if (positionScore(e, loc + finish, loc, pattern) <= acceptableScore) {
					binMin = finish;
				} else {
					binMax = finish;
				}
				finish = binMin + (binMax - binMin) / 2;
			}
			binMax = finish;

			// start is at least 1 because index j maps to text position j - 1.
			start = Math.max(1, loc - finish + 1);
			finish = Math.min(loc + finish, text.length()) + pattern.length();

			System.arraycopy(internalScratchA, 0, internalScratchB, 0, finish + 2);
			// This sentinel has the low e bits set, so the first e characters may be errors. For e
			// = 2 it is 0b11.
			internalScratchB[finish + 1] = (1 << e) - 1;

			for (int j = finish; j >= start; j--) {
				int charMatch;
				// Positions past the end of the text, and chars not in the pattern, contribute no
				// match bits.
				if ((text.length() <= j - 1) || charMask.indexOfKey(text.charAt(j - 1)) < 0) {
					// Out of range.
					charMatch = 0;
				} else {
					charMatch = charMask.get(text.charAt(j - 1));
				}
				if (e == 0) {
					// First pass: exact match.
					internalScratchB[j] = ((internalScratchB[j + 1] << 1) | 1) & charMatch;
				} else {
					// Subsequent passes: fuzzy match.
					// Agrep's core formula.
					internalScratchB[j] = (((internalScratchB[j + 1] << 1) | 1) & charMatch)
							| ((((lastRd[j + 1] | lastRd[j]) << 1) | 1) | lastRd[j + 1]);
				}
				// When the top bit is set, the whole pattern matches with at most e errors
				// starting at text position j - 1.
				if ((internalScratchB[j] & matchmask) != 0) {
					double score = positionScore(e, j - 1, loc, pattern);
					// This match will almost certainly be better than any
					// existing match. But check anyway.
					if (score <= acceptableScore) {
						acceptableScore = score;
						bestLoc = j - 1;
						if (bestLoc > loc) {
							// When passing loc, don't exceed our current distance from loc.
							start = Math.max(1, 2 * loc - bestLoc);
						} else {
							// Already passed loc, downhill from here on in.
							break;
						}
					}
				}
			}

			if (positionScore(e + 1, loc, loc, pattern) > acceptableScore) {
				// No hope for a (better) match at greater error levels.
				break;
			}

			// lastRd refers to C, so this copy turns the current level into the previous level for
			// the next e.
			System.arraycopy(internalScratchB, 0, internalScratchC, 0, finish + 2);
		}

		return bestLoc;
	}


	/**
	 * Compute the difference between two strings. If not equal returns the minimum number of single edits (insertion, deletion or substitution) required to change one string to the other.
	 * <p/>
	 *
	 * @param a
	 * @param b
	 * @param threshold If a and b differ in length by more than threshold, return,
	 *                  this is an optimalisation. Use a negative number to ignore.
	 * @return the edit distance, or Integer.MAX_VALUE if the threshold is exceeded.
	 */
	static public int levenshteinDistance(String a, String b, int threshold, Locale defaultLocale) {
		// The length difference is a lower bound on the distance. For "cat" vs "cattle" with
		// threshold 2, the difference is 3, so the result is MAX_VALUE.
		if ((threshold >= 0) && Math.abs(a.length() - b.length()) > threshold) {
			return Integer.MAX_VALUE;
		}

		// Lowercasing happens after the length check, so that check uses the original lengths.
		a = a.toLowerCase(defaultLocale);
		b = b.toLowerCase(defaultLocale);

		int alength = a.length(); // Horizontal.
		int blength = b.length(); // Vertical.

		if (alength == 0) {
			return blength;
		} else if (blength == 0) {
			return alength;
		}

		int[] cost = levenshteinPrev.get();
		int[] costB = levenshteinCurr.get();
		int currentVal; // Cost.

		// Ensure there is enough space on the cost and costB arrays.
		if ((cost.length < (alength + 1))) {
			cost = new int[alength + 1];
			costB = new int[alength + 1];

			levenshteinPrev.set(cost);
			levenshteinCurr.set(costB);
		}

		// Initialisation of the row0: [0,1,2,3,4,...]
		for (int i = 0; i <= alength; i++) {
			cost[i] = i;
		}

		// Two rows roll forward. After each swap, cost holds row i.
		for (int i = 1; i <= blength; i++) {
			char bJ = b.charAt(i - 1);
			costB[0] = i;

			// Iterate j for each char of a.
			for (int j = 1; j <= alength; j++) {
				char aI = a.charAt(j - 1);
				currentVal = (aI == bJ) ? 0 : 1;
				// Computation of current row.
				costB[j] = Math.min(Math.min(costB[j - 1] + 1, /* Insertion. */
						cost[j] + 1), /* Deletion. */
						cost[j - 1] + currentVal); /* Substitution. */
			}

			// Switch cost arrays.
			int[] cloneA = cost;
			cost = costB;
			costB = cloneA;
		}

		// After the last swap, cost is the final row. For "kitten" vs "sitting" this gives 3.
		return cost[alength];
	}
}
