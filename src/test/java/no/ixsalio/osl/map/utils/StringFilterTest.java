/*
 * Pins down StringFilter's matching. WORD_START needs each filter word to start some word of the
 * text, WORD needs each one to be a whole word, and a null mode matches anywhere. Punctuation and
 * "|" split words, and a blank or null filter matches everything, even null text.
 */
package no.ixsalio.osl.map.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringFilterTest {

	@Test
	public void wordStartMatchesTheStartOfEveryWordOfTheFilter() {
		// The spaces and the trailing "-" drop out, which leaves "gat" and "d". "Bogate" fails
		// because "gat" must start a word.
		StringFilter filter = new StringFilter("  Gat d-", StringFilter.Mode.WORD_START);
		assertTrue(filter.match("Gate D7"));
		assertTrue(filter.match("d7 GATE"));
		assertFalse(filter.match("Gate C12"));
		assertFalse(filter.match("Bogate D7"));
		assertTrue(new StringFilter("wine", StringFilter.Mode.WORD_START).match("beer|wine|drinks"));
		assertFalse(new StringFilter("wine", StringFilter.Mode.WORD_START).match(null));
	}

	@Test
	public void wordMatchesWholeWordsOnly() {
		StringFilter filter = new StringFilter("gate (d7)", StringFilter.Mode.WORD);
		assertTrue(filter.match("Gate D7"));
		assertFalse(filter.match("Gate D70"));
		assertFalse(filter.match("Gates D7"));
		assertTrue(new StringFilter("c12", StringFilter.Mode.WORD).match("c12|c14"));
	}

	@Test
	public void otherModesMatchAnywhereAndABlankFilterMatchesAll() {
		assertTrue(new StringFilter("late", null).match("Chocolate"));
		assertTrue(new StringFilter(" ", StringFilter.Mode.WORD).match(null));
		assertTrue(new StringFilter(null, StringFilter.Mode.WORD_START).match("anything"));
	}
}
