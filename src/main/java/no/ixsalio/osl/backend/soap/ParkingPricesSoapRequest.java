/*
 * Writes a SOAP GetList request into a StringWriter with the platform XmlSerializer, using the
 * same envelope layout as the calculator request but the price list URN. The header holds fixed
 * authentication values, and the body holds the caller's qualification plus a fixed paging window.
 */
package no.ixsalio.osl.backend.soap;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class ParkingPricesSoapRequest {

	private static final String SOAPENV = "";

	private static final String ENVELOPE = "soapenv:Envelope";
	private static final String HEADER = "soapenv:Header";
	private static final String BODY = "soapenv:Body";

	private static final String URN = "urn:OB:PL:PriceList";

	private static final String AUTHINFO = "AuthenticationInfo";
	private static final String USERNAME = "userName";
	private static final String PASS = "password";

	private static final String GETLIST = "GetList";
	private static final String QUALIF = "Qualification";
    private static final String STARTREC = "startRecord";
    private static final String MAXLIM = "maxLimit";

	/**
	 * The caller need not escape characters such as < or & in the qualification, because text()
	 * writes it as character data.
	 */
	public StringWriter createSOAPRequest(String qualification){

		StringWriter soapText = null;

		XmlSerializer serializer;

			soapText = new StringWriter();
			serializer = Xml.newSerializer();
			try {
				serializer.setOutput(soapText);
				serializer.startDocument("UTF-8", true);

				// Binds soapenv before the root tag is opened so its declaration lands on
				// Envelope.
				serializer.setPrefix("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
				serializer.startTag(SOAPENV, ENVELOPE);

				serializer.startTag(SOAPENV, HEADER);
				serializer.startTag(URN, AUTHINFO);
				serializer.startTag(URN, USERNAME);
				serializer.text("OSL");
				serializer.endTag(URN, USERNAME);
				serializer.startTag(URN, PASS);
				serializer.text("YOUR_PASSWORD");
				serializer.endTag(URN, PASS);
				serializer.endTag(URN, AUTHINFO);
				serializer.endTag(SOAPENV, HEADER);

				serializer.startTag(SOAPENV, BODY);
				serializer.startTag(URN, GETLIST);
					serializer.startTag(URN, QUALIF);
					serializer.text(qualification);
					serializer.endTag(URN, QUALIF);


                // Asks for records starting at 0 with maxLimit 10, so a single call requests no
                // more than ten entries from the start.
                serializer.startTag(URN, STARTREC);
                serializer.text("0");
                serializer.endTag(URN, STARTREC);
                serializer.startTag(URN, MAXLIM);
                serializer.text("10");
                serializer.endTag(URN, MAXLIM);

				serializer.endTag(URN, GETLIST);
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
