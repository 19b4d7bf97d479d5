/*
 * Checks how the command parser matches spoken text against phrase patterns. spans() parses a
 * pattern with the test's parameter ids, runs parseCommand on the text and reduces every match to
 * its variable spans. A test can then compare whole result sets without caring in what order the
 * matches come back. The parser, the application context and a two-thread executor are fields
 * shared by every helper call in a test. The threshold test writes a default shared preference
 * that the later parseCommand call reads. The static validateVariables and parsePattern are
 * checked directly against the patterns they refuse, and parseValue against a type with no
 * provider.
 */
package com.zensadex.android.voicecontrolcommons.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.model.ActionParam;
import com.zensadex.android.voicecontrolcommons.parser.provider.alias.AppEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The matching rules of the phrase patterns: the fuzzy threshold, the spans of the placeholders
 * (with the alternatives a repeated literal forks), the patterns that are refused, and a type
 * without provider.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandParserTest {

	final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The parser is built with an empty list of app entries.
	 */
	final CommandParser parser = new CommandParser(context, new ArrayList<AppEntry>());
	/**
	 * Passed to every parseCommand call made through spans().
	 */
	final ExecutorService executor = Executors.newFixedThreadPool(2);

	/**
	 * Builds a parameter map keyed by id, each ActionParam carrying only its id; a repeated id
	 * keeps a single entry because the map is keyed by id.
	 */
	static Map<String, ActionParam> params(String... ids) {
		Map<String, ActionParam> params = new HashMap<String, ActionParam>();
		for (String id : ids) {
			ActionParam param = new ActionParam();
			param.id = id;
			params.put(id, param);
		}
		return params;
	}

	/** Each way the text fits the pattern, as its variables' spans: "CONTACT=mario|MESSAGE=hi". */
	Set<String> spans(String text, String pattern, String... ids) {
		Set<String> spans = new HashSet<String>();
		// Each MatchList is one way the whole text fits the pattern; its matches pair each token
		// with the start and end offsets it covers in the text.
		for (MatchList matches : parser.parseCommand(text, CommandParser.parsePattern(context, pattern, params(ids)), executor)) {
			StringBuilder sb = new StringBuilder();
			for (TokenMatch match : matches.matches) {
				// Literal tokens are skipped, so a pattern with no placeholders yields an empty
				// string per match, and in the set all such matches collapse into one entry; the
				// threshold test therefore only counts the size.
				if (!match.token.literal) {
					// Trimmed so the spaces next to the surrounding literals don't count in the
					// compared span.
					sb.append(sb.length() > 0 ? "|" : "").append(match.token.variable).append('=')
							.append(text.substring(match.start, match.end).trim());
				}
			}
			// Being a set, two matches with identical spans count once.
			spans.add(sb.toString());
		}
		return spans;
	}

	@Test
	public void literalsMatchAboveTheThresholdOnly() {
		// An exact repetition of the pattern gives exactly one match.
		assertEquals(1, spans("what time is it", "what time is it").size());
		// one letter lost of fifteen: 93%
		assertEquals(1, spans("what tme is it", "what time is it").size());
		// A different sentence falls below the default threshold and gives no match.
		assertTrue(spans("what is the weather", "what time is it").isEmpty());
		// commit() writes at once, so the next parse reads 95 and the same one-letter loss that
		// passed above now fails.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("matching_threshold", 95).commit();
		assertTrue(spans("what tme is it", "what time is it").isEmpty());
	}

	@Test
	public void placeholdersTakeTheTextBetweenLiteralsWithEveryAlternative() {
		// 'send a message to' and 'saying' each occur once in the text, so a single split is
		// possible.
		assertEquals(new HashSet<String>(Arrays.asList("CONTACT=mario rossi|MESSAGE=i am late")),
				spans("send a message to mario rossi saying i am late", "send a message to [CONTACT] saying [MESSAGE]",
						"CONTACT", "MESSAGE"));
		// a literal met twice forks a second match; both must come back
		assertEquals(new HashSet<String>(Arrays.asList("CONTACT=mario|MESSAGE=he is saying hi",
				"CONTACT=mario saying he is|MESSAGE=hi")),
				spans("text mario saying he is saying hi", "text [CONTACT] saying [MESSAGE]", "CONTACT", "MESSAGE"));
		// a placeholder left empty fails the match
		assertTrue(spans("call", "call [CONTACT]", "CONTACT").isEmpty());
	}

	@Test
	public void invalidPatternsAreRefused() {
		// Only the values are passed: validateVariables takes the parameters as a collection,
		// while parsePattern takes the id-keyed map.
		Collection<ActionParam> ab = params("A", "B").values();
		// validateVariables returns the localized message for the problem it finds, or null when
		// it accepts the pattern; a blank pattern counts as empty.
		assertEquals(context.getString(R.string.config_customize_action_validation_empty),
				CommandParser.validateVariables(context, "  ", ab));
		assertEquals(context.getString(R.string.config_customize_action_validation_variable_conflict, "A"),
				CommandParser.validateVariables(context, "[A] and [A]", ab));
		// Two placeholders with only a space between them are refused, as no literal would mark
		// where one value ends and the next starts.
		assertEquals(context.getString(R.string.config_customize_action_validation_variable_not_separated),
				CommandParser.validateVariables(context, "call [A] [B]", ab));
		assertNull(CommandParser.validateVariables(context, "[A] then [B]", ab));
		// parsePattern refuses the same pattern by returning null rather than a message.
		assertNull(CommandParser.parsePattern(context, "call [A] [B]", params("A", "B")));
		// a bracket that names no parameter stays literal text
		ParsedPattern literal = CommandParser.parsePattern(context, "call [X]", params("A"));
		assertNotNull(literal);
		assertEquals(1, literal.tokens.length);
		// The single token holds the whole pattern lowercased with its brackets kept, so pattern
		// text is lowercased before tokenizing.
		assertEquals("call [x]", literal.tokens[0].text);
	}

	@Test
	public void aTypeWithoutProviderResolvesNothing() {
		// A type whose provider isn't found gives null rather than an exception, even with a null
		// first argument.
		assertNull(parser.parseValue(null, "com.example.removed|city", "rome"));
	}
}
