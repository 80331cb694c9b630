/*
 * Flight direction enum whose one-letter codes are matched by fromCode, which falls back to
 * DEPARTURE.
 */
package no.ixsalio.osl.backend.entity;

import android.support.annotation.NonNull;

public enum FlightDirection {
    ARRIVAL("A"), DEPARTURE("D");

    public static final FlightDirection DEFAULT = FlightDirection.DEPARTURE;

    public final String code;

    FlightDirection(String value) {
        this.code = value;
    }

    /**
     * Null, empty or unmatched codes all return DEFAULT, so the result is never null; "A" gives
     * ARRIVAL and "X" gives DEPARTURE.
     */
    @NonNull
    public static FlightDirection fromCode(String code) {
        if (code == null || code.length() == 0) {
            return DEFAULT;
        }

        for (FlightDirection direction : FlightDirection.values()) {
            if (direction.code.equals(code)) {
                return direction;
            }
        }

        return FlightDirection.DEFAULT;
    }
}
