/*
 * Checks which flights FlightsParser keeps from a flights feed in time order for one calendar day
 * in Oslo time. The parse helper builds a feed from the flight snippets, sets the parser as the
 * SAX content handler and runs it. It then renders each kept item as "id time". The tests give
 * schedule times in UTC around the day's bounds, on an ordinary winter day and on the day summer
 * time begins.
 */
package no.ixsalio.osl.backend.parsers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.SAXParserFactory;

import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.utilities.DatesHelper;

/**
 * FlightsParser keeps the flights of one Oslo day from a feed in time order: it skips those
 * before the day and stops at the first one after it, as FlightsFetcher runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightsParserTest {

	private static List<String> parse(int year, int month, int day, String... flights) throws Exception {
		Calendar oslo = Calendar.getInstance(TimeZone.getTimeZone("Europe/Oslo"));
		// Calendar months are zero-based, so the 1-based month is shifted down by one.
		oslo.set(year, month - 1, day);
		FlightsParser parser = new FlightsParser(DatesHelper.packDay(oslo));
		StringBuilder xml = new StringBuilder("<airport><flights>");
		for (String flight : flights) xml.append(flight);
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(parser);
		// The parser ends the reading early by throwing a SAXException; that message is the only
		// one accepted, and a parse that reaches the end without throwing also passes.
		try {
			reader.parse(new InputSource(new StringReader(xml.append("</flights></airport>").toString())));
		} catch (SAXException e) {
			assertEquals("xml_parse_finished", e.getMessage());
		}
		List<String> ids = new ArrayList<>();
		// The schedule time comes out as Oslo local time: 2026-12-16T23:00Z is 00:00 on the 17th,
		// since Oslo is UTC+1 in winter.
		for (FlightItem item : parser.getMessages()) ids.add(item.getFlightId() + " " + item.getScheduleTime());
		return ids;
	}

	private static String flight(String id, String utc) {
		return "<flight><airline>SK</airline><flight_id>" + id + "</flight_id><schedule_time>" + utc
				+ "</schedule_time><arr_dep>D</arr_dep><airport>BGO</airport><gate>D12</gate></flight>";
	}

	@Test
	public void keepsTheOsloDayAndStopsAfterIt() throws Exception {
		// SK1 is 23:59 on the 16th and is skipped; SK2 (00:00) and SK3 (23:59) fall on the 17th;
		// SK4 is 00:00 on the 18th and ends the parse, so SK5 is never kept although its time lies
		// inside the day.
		assertEquals(List.of("SK2 00:00", "SK3 23:59"), parse(2026, 12, 17,
				flight("SK1", "2026-12-16T22:59:00Z"),
				flight("SK2", "2026-12-16T23:00:00Z"),
				flight("SK3", "2026-12-17T22:59:00Z"),
				flight("SK4", "2026-12-17T23:00:00Z"),
				flight("SK5", "2026-12-17T12:00:00Z")));
	}

	/**
	 * SK3 at 21:30Z is 23:30 in summer time (UTC+2), and SK4 at 22:30Z is already 00:30 on the
	 * 30th, so the parse stops there.
	 */
	@Test
	public void aDaylightSavingDayHas23Hours() throws Exception {
		// 29 March 2026 begins at 23:00Z the day before and ends at 22:00Z, when summer time has begun
		assertEquals(List.of("SK2 00:00", "SK3 23:30"), parse(2026, 3, 29,
				flight("SK1", "2026-03-28T22:30:00Z"),
				flight("SK2", "2026-03-28T23:00:00Z"),
				flight("SK3", "2026-03-29T21:30:00Z"),
				flight("SK4", "2026-03-29T22:30:00Z")));
	}
}
