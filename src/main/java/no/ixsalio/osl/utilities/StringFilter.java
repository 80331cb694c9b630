/*
 * Matches text against a search query split into words. The query is lowercased and each run of
 * the listed punctuation and whitespace becomes a single space. match then requires every word to
 * be a substring of the lowercased text; a null or empty query matches everything.
 */
package no.ixsalio.osl.utilities;

import java.util.Locale;

public class StringFilter {
	private boolean mSkipFiltering;
	private String[] mFilters;

	public StringFilter(String query) {
		if ((query == null) || (query.length() == 0))
			mSkipFiltering = true;
		else {
			mSkipFiltering = false;
			mFilters = query.toLowerCase(Locale.getDefault()).replaceAll("[#$%&+/!?:;,'\"\\s\\^\\*\\.\\-\\(\\)\\\\]+", " ").trim().split(" ");
		}
	}

	public boolean match(String text) {
		if (mSkipFiltering)
			return true;

		text = text.toLowerCase(Locale.getDefault());
		for (String filter : mFilters)
			if (!text.contains(filter))
				return false;

		return true;
	}

	public boolean isSkipFiltering() {
		return mSkipFiltering;
	}
}
