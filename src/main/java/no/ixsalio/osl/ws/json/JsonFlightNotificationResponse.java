/*
 * checkResponse accepts only a body statusCode of 201; any other, including 0 when the field is
 * absent, throws an API-error exception.
 */
package no.ixsalio.osl.ws.json;

import no.ixsalio.osl.ws.WebServiceException;

/**
 * Json representation of response from api call.
 */
public class JsonFlightNotificationResponse {

	private int statusCode;
	private String statusMessage;

	public void checkResponse() throws WebServiceException {
		if (statusCode != 201) {
			throw new WebServiceException(statusCode, statusMessage);
		}
	}
}
