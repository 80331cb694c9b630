package no.ixsalio.osl.map.utils;

import java.util.Locale;
import java.util.regex.Pattern;

public class StringFilter {
  /**
   * Runs of these punctuation and whitespace characters separate filter parts.
   */
  private static final Pattern STRING_FIX = Pattern.compile("[#$%&+/!?:;,'\"\\s\\^\\*\\.\\-\\(\\)\\\\]+");
  
  private String[] mParts;

  /**
   * A null or blank filter matches everything, including null text. Any mode other than WORD or
   * WORD_START, null included, does plain substring matching.
   */
  public StringFilter(String filter, Mode mode) {
    filter = (filter == null) ? null : filter.trim();

    if ((filter == null) || (filter.length() == 0)) {
      mParts = null;
    } else {
      filter = filter.toLowerCase(Locale.getDefault());
      
      mParts = STRING_FIX.split(filter);

      for (int i = 0; i < mParts.length; i++) {
        // A filter that begins with a separator has an empty first part, which matches anything.
        if (mParts[i].length() == 0) {
          continue;
        }
        if (mode == Mode.WORD) {
          // The padding, together with the padded text in match, requires whole words. Example:
          // WORD "gate 5" needs " gate " and " 5 ".
          mParts[i] = " " + mParts[i] + " ";
        } else if (mode == Mode.WORD_START) {
          mParts[i] = " " + mParts[i];
        }
      }
    }
  }

  public boolean match(String text) {
    if ((mParts != null)) {
      if (text == null) {
        return false;
      }

      // '|' and the separators count as a space. The outer spaces let the first and last words
      // match padded parts.
      text = " " + STRING_FIX.matcher(text.toLowerCase(Locale.getDefault()).replace('|', ' ')).replaceAll(" ").trim() + " ";

      for (String part : mParts) {
        if (!text.contains(part)) {
          return false;
        }
      }
    }

    return true;
  }

  public static enum Mode {
    WORD, WORD_START 
  }
}
