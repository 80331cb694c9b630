/*
 * Writes a SOAP request envelope into a StringWriter with the platform XmlSerializer. The header
 * carries AuthenticationInfo with a fixed user name and password. The body carries a Service
 * element with the fixed facility number, the caller's P number, the to and from dates, a filter
 * value and a gate price flag, all in the URN namespace. The caller's three strings are written
 * unchanged as element text.
 */
package no.ixsalio.osl.backend.soap;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class ParkingCalculatorSoapRequest {

	/**
	 * Envelope, Header and Body are written with an empty namespace and the soapenv prefix spelled
	 * into the tag name itself; the setPrefix call supplies the matching namespace declaration.
	 */
	private static final String SOAPENV = "";

	private static final String ENVELOPE = "soapenv:Envelope";
	private static final String HEADER = "soapenv:Header";
	private static final String BODY = "soapenv:Body";

	private static final String URN = "urn:OB:KA:Kalkulator";

	private static final String AUTHINFO = "AuthenticationInfo";
	private static final String USERNAME = "userName";
	private static final String PASS = "password";

	private static final String SERVICE = "Service";
	private static final String FACILITY = "Facility_No";
	private static final String P_NUMBER = "P-Hus_No";
	private static final String TO = "Til_dato";
	private static final String FROM = "Fra_dato";
	private static final String FILTER = "zTmpFyrFilter";
	private static final String GATE_PRICE = "GatePrice";

	private static final String V_FACILITY = "0007001";
	private static final String V_USERNAME = "OSL";
	private static final String V_PASS = "YOUR_PASSWORD";
	private static final String V_SERVICE_PRICE = "ServicePrice";
	private static final String V_YES = "Yes";

	public StringWriter createSOAPRequest(String pNumber, String fromDate, String toDate){

		StringWriter soapText = null;

		XmlSerializer serializer;

			soapText = new StringWriter();
			serializer = Xml.newSerializer();
			try {
				serializer.setOutput(soapText);
				serializer.startDocument("UTF-8", true);

				// This must come before the Envelope start tag so that the soapenv namespace
				// declaration is attached to the root element.
				serializer.setPrefix("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
				serializer.startTag(SOAPENV, ENVELOPE);

				serializer.startTag(SOAPENV, HEADER);
				serializer.startTag(URN, AUTHINFO);
				serializer.startTag(URN, USERNAME);
				serializer.text(V_USERNAME);
				serializer.endTag(URN, USERNAME);
				serializer.startTag(URN, PASS);
				serializer.text(V_PASS);
				serializer.endTag(URN, PASS);
				serializer.endTag(URN, AUTHINFO);
				serializer.endTag(SOAPENV, HEADER);

				serializer.startTag(SOAPENV, BODY);
				serializer.startTag(URN, SERVICE);
				serializer.startTag(URN, FACILITY);
				serializer.text(V_FACILITY);
				serializer.endTag(URN, FACILITY);
				serializer.startTag(URN, P_NUMBER);
				serializer.text(pNumber);
				serializer.endTag(URN, P_NUMBER);
				// Til_dato is written before Fra_dato, so toDate appears ahead of fromDate in the
				// body.
				serializer.startTag(URN, TO);
				serializer.text(toDate);
				serializer.endTag(URN, TO);
				serializer.startTag(URN, FROM);
				serializer.text(fromDate);
				serializer.endTag(URN, FROM);
				serializer.startTag(URN, FILTER);
				serializer.text(V_SERVICE_PRICE);
				serializer.endTag(URN, FILTER);
				serializer.startTag(URN, GATE_PRICE);
				serializer.text(V_YES);
				serializer.endTag(URN, GATE_PRICE);
				serializer.endTag(URN, SERVICE);
				serializer.endTag(SOAPENV, BODY);
				serializer.endTag(SOAPENV, ENVELOPE);

				serializer.endDocument();
				serializer.flush();

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		return soapText;
	}
}
