/*
 * Reads one airport status notice from XML into a single AirportStatusItem created when the
 * document starts. As each title, ingress, startdate, enddate or publishDate element closes, its
 * collected text is copied into the matching field of the item. The three dates are read as
 * dd.MM.yyyy HH:mm:ss in Oslo time and stored as epoch milliseconds.
 */
package no.ixsalio.osl.backend.parsers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import no.ixsalio.osl.backend.entity.AirportStatusItem;
import no.ixsalio.osl.utilities.DatesHelper;
import no.ixsalio.osl.utilities.SimpleDateFormatSynced;

import org.xml.sax.SAXException;

public class AirportStatusParser extends AbstractParser<AirportStatusItem> {

    private static final String TITILE = "title";
    private static final String INGRESS = "ingress";
    private static final String STARTDATE = "startdate";
    private static final String ENDDATE = "enddate";
    private static final String PUBDATE = "publishDate";

    private static final SimpleDateFormat START_DATE_TIME_FORMAT = new SimpleDateFormatSynced("dd.MM.yyyy HH:mm:ss", DatesHelper.OSLO_TZ);


    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // There is one item per document, and each matching element overwrites its field, so a
        // repeated title keeps the last value.
        currentItem = new AirportStatusItem();
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);
        if (currentItem != null) {
            switch (localName) {
                case TITILE:
                    currentItem.setTitle(getTag());
                    break;
                case INGRESS:
                    currentItem.setIngress(getTag());
                    break;
                case STARTDATE:
                    currentItem.setStartdate(parseDateTime2long(getTag(), false));
                    break;
                case ENDDATE:
                    currentItem.setEnddate(parseDateTime2long(getTag(), true));
                    break;
                case PUBDATE:
                    currentItem.setPublishDate(parseDateTime2long(getTag(), false));
                    break;
            }
        }
        // Clearing the collected text after every closing tag stops one element's text from being
        // prepended to the next element's.
        builder.setLength(0);
    }

    /**
     * An empty end date becomes 0, any other empty or unparsable date becomes the current time.
     */
    private long parseDateTime2long(final String sourceDateTime, boolean isEndDate) {
        // For example, an empty enddate yields 0, while an empty startdate or publishDate yields
        // the moment of parsing.
        long dateInMilis;
        if (sourceDateTime == null || sourceDateTime.length() == 0) {
            dateInMilis = isEndDate ? 0 : System.currentTimeMillis();
        } else {
            try {
                // The pattern has no zone field, so the text is read in the Oslo zone given to the
                // formatter.
                Date date = START_DATE_TIME_FORMAT.parse(sourceDateTime);
                dateInMilis = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                dateInMilis = System.currentTimeMillis();
            }
        }
        return dateInMilis;
    }
}
