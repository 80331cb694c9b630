package no.ixsalio.osl.backend.parsers;

import no.ixsalio.osl.backend.entity.CodeNameItem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses airline names. Airlines whose code is already a key of itemsToFetch are added to messages,
 * and every parsed name is stored in itemsToFetch under its code.
 */
public class AirlineNamesParser extends CodeNamesParser<CodeNameItem>{

    final static String AIRLINE_NAME = "airlineName";
    // attributes of <airlineName>
    final static String NAME = "name";
    final static String CODE = "code";

    public AirlineNamesParser() {
        super();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);

        if (finished) {
            stopParse();
        }

        // containsKey runs before put, so only codes already in the caller's map, or repeated
        // earlier in the document, reach messages. Example: with the map holding SK and elements
        // SK, DY, DY, messages gets SK and the second DY.
        if (localName.equals(AIRLINE_NAME)) {
            String airlineCode = attributes.getValue(CODE);
            String airlineName = attributes.getValue(NAME);
            currentItem = new CodeNameItem();
            currentItem.code = airlineCode;
            currentItem.name = airlineName;

            if (itemsToFetch.containsKey(airlineCode)) {
                messages.add(currentItem);
            }

            // A repeated code overwrites the earlier name. itemsToFetch must be set before
            // parsing.
            itemsToFetch.put(airlineCode, airlineName);
        }
    }
}
