/*
 * Maps the app's map_language string resource onto a two-value language enum.
 */
package no.ixsalio.osl.map.logic;

import no.ixsalio.osl.map.MapApplicationHolder;
import no.ixsalio.osl.map.R;

public class MapLocalizationUtils {

    /**
     * Only the exact string "no" gives NO, so any other value, including a different case such as
     * "NO", falls back to EN.
     */
    public static Lang getLanguage() {
        String lang = MapApplicationHolder.getAppContext().getString(R.string.map_language);
        if ("no".equals(lang)) {
            return Lang.NO;
        } else {
            return Lang.EN;
        }
    }

    public enum Lang {
        EN,
        NO,
    }
}
