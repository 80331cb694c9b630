/*
 * Flight status enum with one-letter codes; fromCode maps anything unknown to OTHER, whose code is
 * empty.
 */
package no.ixsalio.osl.backend.entity;

import android.support.annotation.NonNull;

public enum FlightStatus {
    ARRIVED("A"), CANCELLED("C"), DEPARTED("D"), NEW_TIME("E"), OTHER("");

    public final String code;

    FlightStatus(final String value) {
        this.code = value;
    }

    /**
     * Null or empty input returns early. "C" gives CANCELLED, and any unmatched code such as "Z"
     * gives OTHER, so the result is never null.
     */
    @NonNull
    public static FlightStatus fromCode(final String code) {
        if (code == null || code.length() == 0) {
            return FlightStatus.OTHER;
        }

        for (FlightStatus flightStatus : FlightStatus.values()) {
            if (flightStatus.code.equals(code)) {
                return flightStatus;
            }
        }

        return FlightStatus.OTHER;
    }
}
