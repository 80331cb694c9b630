/*
 * Parses a flights XML feed into FlightItems for one requested day, using a window [startTime,
 * endTime) built from an Oslo calendar in the constructor. Each flight element starts a new item.
 * Its schedule_time decides whether the flight is in the window, is skipped as earlier, or is past
 * the window. Only flights still in the window at their closing tag are added to messages. Once a
 * flight past the window is seen, the next SAX callback calls stopParse.
 */
package no.ixsalio.osl.backend.parsers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.utilities.DatesHelper;
import no.ixsalio.osl.utilities.SimpleDateFormatSynced;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses flight's data of a single day.
 *
 * Faster due skipping unneeded lines in parsing.
 */
public class FlightsParser extends AbstractParser<FlightItem> {

    private final static String FLIGHT = "flight";

    private final static String CODE = "code";
    private final static String TIME = "time";
    private final static String STATUS = "status";

    private final static String AIRLINE = "airline";
    private final static String FLIGHT_ID = "flight_id";
    private final static String SCHEDULE_TIME = "schedule_time";
    private final static String ARR_DEP = "arr_dep";
    private final static String AIRPORT = "airport";
    private final static String VIA_AIRPORT = "via_airport";
    private final static String BELT = "belt";
    private final static String GATE = "gate";
    private final static String CHECK_IN = "check_in";

    private final static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormatSynced("yyyy-MM-dd'T'HH:mm:ss", DatesHelper.UTC_TZ);

    private final long startTime;
    private final long endTime;
    /**
     * in_flight_tag marks being inside a flight element. is_current_day says whether the current
     * flight's fields are stored. no_more_flights records that a flight past the window has been
     * seen.
     */
    private boolean in_flight_tag;
    private boolean is_current_day;
    private boolean no_more_flights;

    public FlightsParser(int day) {
        super();
        Calendar hmc = DatesHelper.newOsloCalendar();
        startTime = DatesHelper.unpackDay(hmc, day);

        // endTime comes from moving the calendar one day of the year past the point unpackDay set.
        // Because Calendar does this and not a fixed number of milliseconds, an Oslo day with a
        // clock change spans 23 or 25 hours.
        hmc.add(Calendar.DAY_OF_YEAR, 1);
        endTime = hmc.getTimeInMillis();
    }

    @Override
    public void startDocument() throws SAXException {
        // The flags are reset for each document, so a reused parser starts every parse from the
        // same state.
        super.startDocument();
        in_flight_tag = false;
        is_current_day = false;
        no_more_flights = false;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);

        if (no_more_flights) {
            stopParse();
        }

        if (localName.equals(FLIGHT)) {
            in_flight_tag = true;
            // A new flight counts as in the window until its schedule_time shows otherwise, so
            // fields and status read before schedule_time are stored regardless.
            is_current_day = true;
            currentItem = new FlightItem();
        } else if (localName.equals(STATUS) && is_current_day) {
            if (attributes.getValue(CODE) != null) {
                currentItem.setStatus(attributes.getValue(CODE));
            }
            if (attributes.getValue(TIME) != null) {
                currentItem.setStatusDateTimeExternal(attributes.getValue(TIME));
            }
        }
    }


    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);

        if (no_more_flights) {
            stopParse();
        }

        // currentItem is set to null at the end of every flight, so elements outside a flight are
        // not applied to any item.
        if (currentItem != null && in_flight_tag) {
            //Parse line only if flight in flights

            if (localName.equals(SCHEDULE_TIME) && timeDateParserAndCompare(getTag()) >= 0) {
                currentItem.setScheduleDateTimeExternal(getTag());
            }

            if (is_current_day) {
                switch (localName) {
                    case AIRLINE:
                        currentItem.setAirlineCode(getTag());
                        break;
                    case FLIGHT_ID:
                        currentItem.setFlightId(getTag());
                        break;
                    case ARR_DEP:
                        currentItem.setDirectionCode(getTag());
                        break;
                    case AIRPORT:
                        currentItem.setAirportCode(getTag());
                        break;
                    case VIA_AIRPORT:
                        currentItem.setViaAirport(getTag());
                        break;
                    case BELT:
                        currentItem.setBelt(getTag());
                        break;
                    case GATE:
                        currentItem.setGate(getTag());
                        break;
                    case CHECK_IN:
                        currentItem.setCheckIn(getTag());
                        break;
                    // A flight still marked current at its end is kept. This includes a flight
                    // with no schedule_time, which never clears the flag.
                    case FLIGHT:
                        messages.add(currentItem);
                        break;
                }

            }
        }
        // This runs after the field switch, so the flight's own closing tag can still add the item
        // before it is dropped.
        if (localName.equals(FlightsParser.FLIGHT)) {
            in_flight_tag = false;
            currentItem = null;
        }
        builder.setLength(0);
    }

    /**
     * return 1 flight is for the next day, has to be stopped.
     * return 0 flight is for current day, has to be parsed
     * return -1 flight is for previous day. has to be skipped, but parsing continued.
     * return -1 also if date is null
     */
    private int timeDateParserAndCompare(final String sourceDateTime) {
        int result = 0;

        if (sourceDateTime == null || sourceDateTime.length() == 0) {
            result = -1;
        } else {
            long dateInMilis = -1;

            try {
                Date date = DATE_TIME_FORMAT.parse(sourceDateTime);
                dateInMilis = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The window is half-open. A schedule time equal to startTime returns 0, and one equal
            // to endTime returns 1 and ends the day. Feed times are parsed in UTC, while the
            // window comes from an Oslo calendar.
            if (startTime <= dateInMilis && dateInMilis < endTime) {
                is_current_day = true;
            } else if (dateInMilis >= endTime) {
                is_current_day = false;
                no_more_flights = true;
                result = 1;
            } else {
                is_current_day = false;
                result = -1;
            }
        }
        return result;
    }

    /**
     * Collects text only inside a flight tag, and stops parsing once the flights
     * of the requested day are over.
     */
    @Override
    public void characters(char ch[], int start, int length) throws SAXException {
        // Text outside flight elements is never buffered. After a flight past the window, any
        // further text stops the parse.
        if (in_flight_tag) {
            if (no_more_flights) {
                stopParse();
            } else {
                super.characters(ch, start, length);
            }
        }
    }
}
