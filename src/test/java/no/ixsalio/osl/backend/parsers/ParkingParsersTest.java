/*
 * Checks two parsers that read SOAP answers: ParkingPriceParser builds a list of prices per
 * parking area, and ParkingCalculatorParser builds one calculation. ENVELOPE wraps each body in a
 * SOAP envelope whose elements carry the ns0 prefix. The parse helper runs the given parser as the
 * SAX handler and returns it. The caller then reads either getMessages or getMessage from it.
 */
package no.ixsalio.osl.backend.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import no.ixsalio.osl.backend.entity.ParkingCalculator;
import no.ixsalio.osl.backend.entity.ParkingPrice;

@RunWith(RobolectricTestRunner.class)
public class ParkingParsersTest {

	/**
	 * The %s is filled with the body by String.format in parse.
	 */
	private static final String ENVELOPE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
			+ " xmlns:ns0=\"urn:x\"><soapenv:Body>%s</soapenv:Body></soapenv:Envelope>";

	/**
	 * Returns the same parser instance so the result can be taken from whichever getter fits the
	 * parser.
	 */
	private static <T> AbstractParser<T> parse(AbstractParser<T> parser, String body) throws Exception {
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(String.format(ENVELOPE, body))), parser);
		return parser;
	}

	/**
	 * The hourly price is padded with spaces, so the expected values show that the parser trims
	 * it.
	 */
	private static String price(String area, int hour) {
		return "<ns0:getListValues><ns0:Omraade>" + area + "</ns0:Omraade><ns0:En_time> " + hour + " </ns0:En_time>"
				+ "<ns0:Per_dogn>200</ns0:Per_dogn><ns0:En_uke>900</ns0:En_uke><ns0:To_uker>1600</ns0:To_uker>"
				+ "<ns0:Tre_uker>2200</ns0:Tre_uker></ns0:getListValues>";
	}

	@Test
	public void priceListGivesAPricePerAreaNumberedFromItsLabel() throws Exception {
		// The lone Omraade outside any getListValues must not produce an entry, which is why only
		// two prices are expected.
		List<ParkingPrice> prices = parse(new ParkingPriceParser(), "<ns0:GetListResponse><ns0:Omraade>P9</ns0:Omraade>"
				+ price("P1", 45) + price("P10 P-hus", 55) + "</ns0:GetListResponse>").getMessages();
		assertEquals(2, prices.size());
		ParkingPrice p1 = prices.get(0), p10 = prices.get(1);
		// The label "P1" gives place 1 and pNum "P1"; the five prices are read from their own
		// elements.
		assertEquals("P1 1 P1 45 200 900 1600 2200", p1.getArea() + " " + p1.getPlace() + " " + p1.getpNum() + " "
				+ p1.getPerHour() + " " + p1.getPerDay() + " " + p1.getPerWeek() + " " + p1.getPer2Weeks() + " " + p1.getPer3Weeks());
		// A label with more words, "P10 P-hus", keeps the whole label as its area but takes 10 as
		// the place and "P10" as pNum.
		assertEquals("P10 P-hus 10 P10 55", p10.getArea() + " " + p10.getPlace() + " " + p10.getpNum() + " " + p10.getPerHour());
	}

	@Test
	public void calculatorAnswerGivesTheCarParksNumberAndWholeSum() throws Exception {
		// P-Hus_No 1102 yields pNum "02" and place 2, and the sum "1250,50" yields "1250": the
		// part after the decimal comma is dropped.
		ParkingCalculator p2 = parse(new ParkingCalculatorParser(), "<ns0:ServiceResponse><ns0:Facility_No>0007001</ns0:Facility_No>"
				+ "<ns0:P-Hus_No>1102</ns0:P-Hus_No><ns0:Fra_dato>a</ns0:Fra_dato><ns0:Til_dato>b</ns0:Til_dato>"
				+ "<ns0:Sum_pris>1250,50</ns0:Sum_pris></ns0:ServiceResponse>").getMessage();
		assertEquals("0007001 02 2 1250 a b", p2.getFacility() + " " + p2.getpNum() + " " + p2.getPlace() + " "
				+ p2.getSumPrice() + " " + p2.getFromTime() + " " + p2.getToTime());

		// 1110 gives place 10, and a zero sum "0,00" comes out as "0".
		ParkingCalculator p10 = parse(new ParkingCalculatorParser(), "<ns0:ServiceResponse><ns0:P-Hus_No>1110</ns0:P-Hus_No>"
				+ "<ns0:Sum_pris>0,00</ns0:Sum_pris></ns0:ServiceResponse>").getMessage();
		assertEquals(Integer.valueOf(10), p10.getPlace());
		assertEquals("0", p10.getSumPrice());

		// A SOAP fault carries no ServiceResponse, so the calculator parser has no result and
		// getMessage returns null.
		assertNull(parse(new ParkingCalculatorParser(), "<soapenv:Fault><faultcode>soapenv:Client</faultcode>"
				+ "<faultstring>No car park</faultstring></soapenv:Fault>").getMessage());
	}
}
