/*
 * Checks that RequestParams gives an empty query when empty and keeps names in first-put order,
 * both as JSON and as a URL query.
 */
package no.ixsalio.osl.ws;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestParamsTest {

	@Test
	public void valuesGoOutInTheirOrderAsJsonOrEncodedQuery() throws Exception {
		RequestParams params = new RequestParams();
		assertEquals("", params.asGetParams());
		params.put("flightId", "SK 4003");
		params.put("schedule", "2026-12-18");
		params.put("language", "nø&=?");
		params.put("schedule", "2026-12-19"); // a name put again keeps its place, takes the new value

		assertEquals("{\"flightId\":\"SK 4003\",\"schedule\":\"2026-12-19\",\"language\":\"nø\\u0026\\u003d?\"}", params.asJson());
		// Space becomes +, ø its UTF-8 bytes, and &, = and ? are percent-encoded so they can't
		// split pairs.
		assertEquals("?flightId=SK+4003&schedule=2026-12-19&language=n%C3%B8%26%3D%3F", params.asGetParams());
	}
}
