package no.ixsalio.osl.backend.parsers;

import no.ixsalio.osl.backend.entity.CodeNameItem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses airport names. Airports whose code is already a key of itemsToFetch are added to messages,
 * and every parsed name is stored in itemsToFetch under its code.
 */
public class AirportNamesParser extends CodeNamesParser<CodeNameItem> {

    final static String AIRPORT_NAME = "airportName";
    // attributes of <airportName>
    final static String NAME = "name";
    final static String CODE = "code";

    public AirportNamesParser() {
        super();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);

        if (localName.equals(AIRPORT_NAME)) {
            String airportCode = attributes.getValue(CODE);
            String airportName = attributes.getValue(NAME);
            currentItem = new CodeNameItem();
            currentItem.code = airportCode;
            currentItem.name = airportName;

            // containsKey runs before put, so only codes already in the caller's map, or seen
            // earlier in this document, are added to messages. A code repeated twice is added
            // once.
            if (itemsToFetch.containsKey(airportCode)) {
                messages.add(currentItem);
            }

            // A repeated code overwrites the earlier name. itemsToFetch must be set before
            // parsing.
            itemsToFetch.put(airportCode, airportName);
        }
    }

}
