/*
 * Parses small XML strings with a SAX reader that uses AirportStatusParser as its content handler,
 * then checks the item that getMessage returns.
 */
package no.ixsalio.osl.backend.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;
import java.time.LocalDateTime;
import java.time.ZoneId;

import javax.xml.parsers.SAXParserFactory;

import no.ixsalio.osl.backend.entity.AirportStatusItem;

@RunWith(RobolectricTestRunner.class)
public class AirportStatusParserTest {

	private static AirportStatusItem status(String message) throws Exception {
		AirportStatusParser parser = new AirportStatusParser();
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(parser);
		// The given elements are wrapped in an airportStatus root, so an empty string is a status
		// with no message.
		reader.parse(new InputSource(new StringReader("<airportStatus>" + message + "</airportStatus>")));
		return parser.getMessage();
	}

	/**
	 * Epoch milliseconds of a local ISO time in Oslo's zone, the zone the parsed dates are
	 * expected in.
	 */
	private static long oslo(String time) {
		return LocalDateTime.parse(time).atZone(ZoneId.of("Europe/Oslo")).toInstant().toEpochMilli();
	}

	@Test
	public void datesAreOsloTimeAndAMessageWithoutPublishDateIsNone() throws Exception {
		AirportStatusItem message = status("<message><title> Snow </title><ingress>Delays</ingress>"
				+ "<startdate>01.02.2026 00:00:00</startdate><enddate>03.02.2026 23:59:59</enddate>"
				+ "<publishDate>31.01.2026 18:30:00</publishDate></message>");
		// The spaces around the title are trimmed.
		assertEquals("Snow", message.getTitle());
		assertEquals("Delays", message.getIngress());
		// Dates read as day.month.year, so 01.02.2026 is 1 February.
		assertEquals(oslo("2026-02-01T00:00:00"), message.getStartdate());
		assertEquals(oslo("2026-02-03T23:59:59"), message.getEnddate());
		assertEquals(oslo("2026-01-31T18:30:00"), message.getPublishDate());

		// no message: no publish date; an empty end date is 0, an empty start date now
		long before = System.currentTimeMillis();
		AirportStatusItem none = status("");
		// With no message, the publish date is 0 and the ingress is empty rather than null.
		assertEquals(0, none.getPublishDate());
		assertEquals("", none.getIngress());
		// Three kinds of unusable date in one message: an empty element, a self-closing element
		// and text that is not a date.
		AirportStatusItem open = status("<message><startdate></startdate><enddate/><publishDate>x</publishDate></message>");
		assertEquals(0, open.getEnddate());
		assertTrue(open.getStartdate() >= before && open.getStartdate() <= System.currentTimeMillis());
		assertTrue(open.getPublishDate() >= before); // unreadable: now
	}
}
