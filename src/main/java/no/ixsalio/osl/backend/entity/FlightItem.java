/*
 * Holds one flight's display state and normalizes its input: most string setters turn null into
 * "", and gate and belt statuses of "-" become "". External timestamps are parsed as UTC and
 * rendered in Oslo time for display. setScheduleDateTime keeps the epoch time and its three
 * derived strings in step, and setScheduleDateTimeExternal either goes through it or resets all
 * four. Items sort by schedule time, and getInternalId needs a direction to be set first.
 */
package no.ixsalio.osl.backend.entity;

import android.support.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import no.ixsalio.osl.utilities.DatesHelper;
import no.ixsalio.osl.utilities.SimpleDateFormatSynced;

public class FlightItem implements Comparable<FlightItem> {

    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms.
     */
    private static final long TIME_BEFORE_GATE_IS_AVAILABLE = 2 * 60 * 60 * 1000; // 2 hours
    /**
     * Puts the day before the month and is used only to build getInternalId, so changing it
     * changes every id.
     */
    private static final SimpleDateFormat INTERNAL_DATE_FORMATTER = new SimpleDateFormatSynced("yyyy-dd-MM", DatesHelper.OSLO_TZ);
    /**
     * Parses and formats external timestamps as UTC without a zone suffix.
     */
    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormatSynced("yyyy-MM-dd'T'HH:mm:ss", DatesHelper.UTC_TZ);
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormatSynced("dd.MM", DatesHelper.OSLO_TZ);
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormatSynced("HH:mm", DatesHelper.OSLO_TZ);

    private String flightId = "";
    /**
     * "-" is shown until a schedule time is set or after a parse failure.
     */
    private String scheduleDate = "-";
    private String scheduleTime = "-";
    private String scheduleDateInternal = "-";
    /**
     * Stays null until a setter runs; getInternalId dereferences it.
     */
    private FlightDirection direction;
    /**
     * Epoch milliseconds; 0 when unset or after a failed parse.
     */
    private long scheduleDateTime;
    private String airlineCode = "";
    private String airlineName = "";
    private String airportCode = "";
    private String airportName = "";
    private String viaAirport = "";
    private String checkIn = "";
    private FlightStatus flightStatus = FlightStatus.OTHER;
    private String flightStatusName = "";
    private long flightStatusDateTime;
    private String flightStatusTime = "";
    private String gate = "";
    private String gateStatus = "";
    private String belt = "";
    private String beltStatus = "";
    private boolean isMyFlight = false;
    private boolean isFutureFlight = false;

    public String getFlightId() {
        return flightId;
    }

    public void setFlightId(final String flightId) {
        this.flightId = (flightId == null) ? "" : flightId;
    }

    public FlightDirection getDirection() {
        return direction;
    }

    public void setDirection(final FlightDirection direction) {
        this.direction = (direction == null) ? FlightDirection.DEFAULT : direction;
    }

    public void setDirectionCode(final String directionCode) {
        this.direction = FlightDirection.fromCode(directionCode);
    }

    public long getScheduleDateTime() {
        return scheduleDateTime;
    }

    /**
     * The only path that sets the epoch time together with the display date, the display time and
     * the internal date.
     */
    public void setScheduleDateTime(final long schedule) {
        this.scheduleDateTime = schedule;

        Date date = new Date(schedule);

        this.scheduleDate = DATE_FORMAT.format(date);
        this.scheduleTime = TIME_FORMAT.format(date);
        this.scheduleDateInternal = INTERNAL_DATE_FORMATTER.format(date);
    }

    public String getScheduleDateTimeExternal() {
        return DATE_TIME_FORMAT.format(new Date(this.scheduleDateTime));
    }

    /**
     * Any failure, including a null or malformed string, resets all four schedule fields, so they
     * never hold a mix of old and new values.
     */
    public void setScheduleDateTimeExternal(final String datetime) {
        try {
            setScheduleDateTime(DATE_TIME_FORMAT.parse(datetime).getTime());
        } catch (Exception e) {
            e.printStackTrace();
            this.scheduleDateTime = 0;
            this.scheduleDate = "-";
            this.scheduleTime = "-";
            this.scheduleDateInternal = "-";
        }
    }

    public String getScheduleTime() {
        return scheduleTime;
    }

    public String getScheduleDate() {
        return scheduleDate;
    }

    public String getAirlineCode() {
        return airlineCode;
    }

    public void setAirlineCode(final String airlineCode) {
        this.airlineCode = (airlineCode == null) ? "" : airlineCode;
    }

    public String getAirlineName() {
        return airlineName;
    }

    public void setAirlineName(final String airlineName) {
        this.airlineName = (airlineName == null) ? "" : airlineName;
    }

    public String getAirportCode() {
        return airportCode;
    }

    public void setAirportCode(final String airportCode) {
        this.airportCode = (airportCode == null) ? "" : airportCode;
    }

    public String getAirportName() {
        return airportName;
    }

    public void setAirportName(final String airportName) {
        this.airportName = (airportName == null) ? "" : airportName;
    }

    public String getViaAirport() {
        return viaAirport;
    }

    public void setViaAirport(final String viaAirport) {
        this.viaAirport = (viaAirport == null) ? "" : viaAirport;
    }

    public boolean hasViaAirport() {
        return viaAirport.length() > 0;
    }

    /**
     * The guard matters because "".split(",") would return one empty element; "BGO,TRD" gives two
     * codes.
     */
    public String[] getViaAirportCodes() {
        return hasViaAirport() ? viaAirport.split(",") : new String[0];
    }

    public String getCheckIn() {
        return checkIn;
    }

    public void setCheckIn(final String checkIn) {
        this.checkIn = (checkIn == null) ? "" : checkIn;
    }

    public boolean hasCheckIn() {
        return checkIn.length() > 0;
    }

    public FlightStatus getStatus() {
        return flightStatus;
    }

    /**
     * Empty or unknown codes become OTHER, and hasStatus treats OTHER as no status.
     */
    public void setStatus(final String statusCode) {
        this.flightStatus = FlightStatus.fromCode(statusCode);
    }

    public String getStatusName() {
        return flightStatusName;
    }

    public void setStatusName(final String status) {
        this.flightStatusName = (status == null) ? "" : status;
    }

    public boolean hasStatus() {
        return this.flightStatus != FlightStatus.OTHER;
    }

    public long getStatusDateTime() {
        return flightStatusDateTime;
    }

    /**
     * Both fields are cleared first, so null, empty or unparsable input leaves 0 and "".
     */
    public void setStatusDateTimeExternal(final String datetime) {
        this.flightStatusDateTime = 0;
        this.flightStatusTime = "";

        if (datetime != null && datetime.length() != 0) {
            try {
                Date date = DATE_TIME_FORMAT.parse(datetime);

                this.flightStatusDateTime = date.getTime();
                this.flightStatusTime = TIME_FORMAT.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public String getStatusTime() {
        return flightStatusTime;
    }

    /**
     * Replaces only the text; flightStatusDateTime keeps its earlier value.
     */
    public void setStatusTime(final String statusTime) {
        this.flightStatusTime = (statusTime == null) ? "" : statusTime;
    }

    public boolean hasStatusTime() {
        return flightStatusTime.length() > 0;
    }

    /**
     * Returns null when the status is OTHER or has no name; otherwise it returns the name,
     * followed by a space and the time when one is set, for example "Departed 14:05".
     */
    public String getStatusLine() {
        if (!hasStatus() || flightStatusName.length() == 0) {
            return null;
        }
        if (!hasStatusTime()) {
            return flightStatusName;
        }
        return flightStatusName + " " + flightStatusTime;
    }

    public String getGate() {
        return gate;
    }

    public void setGate(final String gate) {
        this.gate = (gate == null) ? "" : gate;
    }

    /**
     * A gate counts only when the flight is scheduled less than two hours from now. A flight three
     * hours ahead reports false even with a gate set, while past flights report true.
     */
    public boolean hasGate() {
        return this.gate.length() > 0 && getScheduleDateTime() < System.currentTimeMillis() + TIME_BEFORE_GATE_IS_AVAILABLE;
    }

    public String getGateStatus() {
        return gateStatus;
    }

    public void setGateStatus(final String status) {
        // "-" is treated the same as no status.
        this.gateStatus = (status == null || status.equals("-")) ? "" : status;
    }

    public boolean hasGateStatus() {
        return this.gateStatus.length() > 0;
    }

    public String getBelt() {
        return belt;
    }

    public void setBelt(final String belt) {
        this.belt = (belt == null) ? "" : belt;
    }

    public boolean hasBelt() {
        return this.belt.length() > 0;
    }

    public String getBeltStatus() {
        return beltStatus;
    }

    public void setBeltStatus(final String status) {
        this.beltStatus = (status == null || status.equals("-")) ? "" : status;
    }

    public boolean hasBeltStatus() {
        return this.beltStatus.length() > 0;
    }

    public boolean isMyFlight() {
        return isMyFlight;
    }

    public void setMyFlight(final boolean isMyFlight) {
        this.isMyFlight = isMyFlight;
    }

    public boolean isFutureFlight() {
        return isFutureFlight;
    }

    public void setFutureFlight(final boolean futureFlight) {
        isFutureFlight = futureFlight;
    }

    /**
     * Joins the flight id, the direction code and the day-first internal date, for example
     * "X100_D_" followed by that date. It throws NullPointerException if no direction was ever
     * set.
     */
    public String getInternalId() {
        return flightId + "_" + direction.code + "_" + scheduleDateInternal;
    }

    /**
     * Returns the sign of the difference instead of casting it to int, because the cast would
     * truncate large millisecond gaps.
     */
    @Override
    public int compareTo(@NonNull final FlightItem another) {
        long diff = this.scheduleDateTime - another.scheduleDateTime;
        return diff == 0 ? 0 : (diff > 0 ? 1 : -1);
    }
}
