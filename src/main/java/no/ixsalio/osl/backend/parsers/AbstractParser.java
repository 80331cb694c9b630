package no.ixsalio.osl.backend.parsers;

import java.util.ArrayList;
import java.util.List;

import no.ixsalio.osl.backend.interfaces.XMLParserInterface;
import no.ixsalio.osl.backend.statics.AppConstants;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the SAX parsers: subclasses build currentItem from the element text collected in
 * builder and add finished items to messages.
 */
public abstract class AbstractParser<T> extends DefaultHandler implements XMLParserInterface<T> {

    /**
     * Made fresh at the start of every document, so one parser can read several documents.
     */
    protected List<T> messages;
    protected T currentItem;
    protected StringBuilder builder = new StringBuilder();

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        messages = new ArrayList<T>();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        builder.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        builder.append(ch, start, length);
    }

    /**
     * The text collected for the current element, trimmed.
     */
    protected String getTag() {
        return builder.toString().trim();
    }

    @Override
    public List<T> getMessages() {
        return messages;
    }

    /**
     * The item being built or last built; null until one is started or after dropItem.
     */
    @Override
    public T getMessage() {
        return currentItem;
    }

    public void dropItem() {
        currentItem = null;
    }

    /**
     * Ends the parse early; the callers take this exception's message as a finished parse.
     */
    protected void stopParse() throws SAXException {
        throw new SAXException(AppConstants.XML_PARSE_FINISHED);
    }
}
