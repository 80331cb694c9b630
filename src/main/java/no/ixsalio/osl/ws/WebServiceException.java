/*
 * An IOException that records one kind of service failure: an HTTP status, an API error code with
 * its message, or a plain message, with -1 marking an absent status or code.
 */
package no.ixsalio.osl.ws;

import java.io.IOException;

public class WebServiceException extends IOException {
	private static final long serialVersionUID = 1L;

	private final int mHttpStatus;
	private final int mApiErrorCode;
	private final String mMessage;

	public WebServiceException(int httpStatus) {
		this(httpStatus, -1, null);
	}

	public WebServiceException(String message) {
		this(-1, -1, message);
	}

	public WebServiceException(int apiErrorCode, String apiErrorMessage) {
		this(-1, apiErrorCode, apiErrorMessage);
	}

	private WebServiceException(int httpStatus, int apiErrorCode, String message) {
		mHttpStatus = httpStatus;
		mApiErrorCode = apiErrorCode;
		mMessage = message;
	}

	public boolean isHttpError() {
		return mHttpStatus != -1;
	}

	public int getHttpStatusCode() {
		return mHttpStatus;
	}

	public boolean isApiError() {
		return mApiErrorCode != -1;
	}

	@Override
	public String getMessage() {
		// An HTTP status takes priority and its text is built from the code, so 503 gives "Server
		// returned wrong status code: 503"; otherwise the stored message, which may be null, is
		// returned.
		return isHttpError() ? "Server returned wrong status code: " + mHttpStatus : mMessage;
	}

}
