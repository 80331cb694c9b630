/*
 * Turns each flightStatus element of a status-list XML into a StatusItem. The code and the English
 * and Norwegian texts come from the element's attributes as it opens. Items are appended to
 * messages in document order, and other elements are ignored.
 */
package no.ixsalio.osl.backend.parsers;

import no.ixsalio.osl.backend.entity.StatusItem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

//<?xml version="1.0" encoding="UTF-8" ?>
//<statusInfo>
//	<flightStatusList>
//      <flightStatus code="A" statusTextEn="Available" statusTextNo="Tilgjenglig"/>
//	</flightStatusList>
//</statusInfo>

public class FlightStatusesParser extends AbstractParser<StatusItem> {

    private static final String FLIGHT_STATUS = "flightStatus";
    private static final String CODE = "code";
    private static final String NAME_NO = "statusTextNo";
    private static final String NAME_ENG = "statusTextEn";

    public FlightStatusesParser() {
        super();
    }


    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        // All the data sits in attributes, so the item is finished at the opening tag. A missing
        // attribute leaves that field null.
        if (localName.equals(FLIGHT_STATUS)) {
            currentItem = new StatusItem();
            currentItem.setCode(attributes.getValue(CODE));
            currentItem.setStatusTextEn(attributes.getValue(NAME_ENG));
            currentItem.setStatusTextNo(attributes.getValue(NAME_NO));
            messages.add(currentItem);
        }
    }
}
