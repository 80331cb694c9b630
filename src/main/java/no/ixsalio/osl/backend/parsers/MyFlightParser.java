/*
 * Reads every field of a flight feed into a FlightItem, including gate and belt status, with no
 * date filtering. A flight element opens a new item, and the status code and time come from the
 * status element's attributes. Other fields are copied from collected text as each element closes.
 * The result is held in currentItem, and a later flight element replaces it, so after parsing it
 * holds the last flight in the document.
 */
package no.ixsalio.osl.backend.parsers;

import no.ixsalio.osl.backend.entity.FlightItem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Will parse ALL item fields of a flight requested
 */
public class MyFlightParser extends AbstractParser<FlightItem> {
    static final String FLIGHT = "flight";

    static final String CODE = "code";
    static final String TIME = "time";
    static final String STATUS = "status";

    static final String AIRLINE = "airline";
    static final String FLIGHT_ID = "flight_id";
    static final String SCHEDULE_TIME = "schedule_time";
    static final String ARR_DEP = "arr_dep";
    static final String AIRPORT = "airport";
    static final String VIA_AIRPORT = "via_airport";
    static final String BELT = "belt";
    static final String GATE = "gate";
    static final String CHECK_IN = "check_in";

    static final String GATE_STATUS = "gate_status";
    static final String BELT_STATUS = "belt_status";

    private boolean in_flight_tag;

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);

        // Only the flight tag creates an item. Elements that close before any flight are skipped
        // by the null check in endElement.
        if (localName.equals(FLIGHT)) {
            in_flight_tag = true;
            currentItem = new FlightItem();
        } else if (localName.equals(STATUS)) {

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

        if (currentItem != null) {
            if (localName.equals(AIRLINE)) {
                currentItem.setAirlineCode(getTag());
            } else if (localName.equals(FLIGHT_ID)) {
                currentItem.setFlightId(getTag());
            } else if (localName.equals(SCHEDULE_TIME)) {
                currentItem.setScheduleDateTimeExternal(getTag());
            } else if (localName.equals(ARR_DEP)) {
                currentItem.setDirectionCode(getTag());
            } else if (localName.equals(AIRPORT) && in_flight_tag) {
                currentItem.setAirportCode(getTag());
            } else if (localName.equals(VIA_AIRPORT)) {
                currentItem.setViaAirport(getTag());
            } else if (localName.equals(BELT)) {
                currentItem.setBelt(getTag());
            } else if (localName.equals(GATE)) {
                currentItem.setGate(getTag());
            } else if (localName.equals(GATE_STATUS)) {
                currentItem.setGateStatus(getTag());
            } else if (localName.equals(BELT_STATUS)) {
                currentItem.setBeltStatus(getTag());
            } else if (localName.equals(CHECK_IN)) {
                currentItem.setCheckIn(getTag());
            } else if (localName.equals(MyFlightParser.FLIGHT)) {
                // Closing the flight clears in_flight_tag but keeps currentItem, so the parsed
                // flight stays available afterwards.
                in_flight_tag = false;
            }
        }


        // The collected text is cleared after each closing tag so the next element starts with
        // empty text.
        builder.setLength(0);
    }
}
