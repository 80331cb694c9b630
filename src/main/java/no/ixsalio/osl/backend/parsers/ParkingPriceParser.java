/*
 * Builds one ParkingPrice for each getListValues element. The opening tag creates the item, and
 * the text of its child elements fills the area and the per-hour, per-day and per-week prices as
 * they close. The item's own closing tag adds it to messages. Prices are stored as the raw text,
 * without conversion.
 */
package no.ixsalio.osl.backend.parsers;

import no.ixsalio.osl.backend.entity.ParkingPrice;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses parking prices; each getListValues element holds:
 * <Omraade>  area
 * <En_time>  perHour
 * <Per_dogn>  perDay
 * <En_uke>  perWeek
 * <To_uker>  per2Weeks
 * <Tre_uker> per3Weeks
 */
public class ParkingPriceParser extends AbstractParser<ParkingPrice> {

    private static final String GET_LIST_VALUES = "getListValues";
    private static final String AREA = "Omraade";
    private static final String HOUR = "En_time";
    private static final String DAY = "Per_dogn";
    private static final String ONE_WEEK = "En_uke";
    private static final String TWO_WEEKS = "To_uker";
    private static final String THREE_WEEKS = "Tre_uker";

    public ParkingPriceParser() {
        super();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (localName.equals(GET_LIST_VALUES)) {
            currentItem = new ParkingPrice();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // Before the first getListValues opens, currentItem is null, so child elements outside any
        // list entry are ignored.
        if (currentItem != null) {
            if (localName.equals(AREA)) {
                currentItem.setArea(getTag());
            } else if (localName.equals(HOUR)) {
                currentItem.setPerHour(getTag());
            } else if (localName.equals(DAY)) {
                currentItem.setPerDay(getTag());
            } else if (localName.equals(ONE_WEEK)) {
                currentItem.setPerWeek(getTag());
            } else if (localName.equals(TWO_WEEKS)) {
                currentItem.setPer2Weeks(getTag());
            } else if (localName.equals(THREE_WEEKS)) {
                currentItem.setPer3Weeks(getTag());
            } else if (localName.equals(GET_LIST_VALUES)) {
                // Adding the item on its closing tag means all of its children have been read
                // first. A missing child leaves its setter uncalled.
                messages.add(currentItem);
            }
        }


        // Clearing the collected text after each closing tag stops whitespace or text from one
        // child being prepended to the next child's value.
        builder.setLength(0);
    }

}
