/*
 * Wraps a DefaultHttpClient made by newInstance and forwards every HttpClient call to it. The four
 * plain execute methods go through buffer, which copies the status line, headers and body into a
 * new response before releasing the original one. The overloads without a context pass null to
 * their context overload, so buffering sits in one place for each request form. The four handler
 * overloads call the matching plain execute first, so every handler gets the buffered copy.
 */
package no.ixsalio.osl.backend;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * An HttpClient that sends the given User-Agent and hands back each response as a
 * BasicHttpResponse whose body has already been read into memory, so the connection is free again
 * when execute returns. Close it when done.
 */
public final class AndroidHttpClient implements HttpClient {

	/**
	 * The only engine: requests, params and the connection manager all come from it.
	 */
	private final DefaultHttpClient delegate;

	private AndroidHttpClient(DefaultHttpClient delegate) {
		this.delegate = delegate;
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		DefaultHttpClient client = new DefaultHttpClient();
		// Set on the delegate's shared params, so it goes out with every request this client
		// sends.
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
		return new AndroidHttpClient(client);
	}

	/**
	 * Releases the client's connections; the client is not used after this.
	 */
	public void close() {
		delegate.getConnectionManager().shutdown();
	}

	@Override
	public HttpParams getParams() {
		return delegate.getParams();
	}

	@Override
	public ClientConnectionManager getConnectionManager() {
		return delegate.getConnectionManager();
	}

	@Override
	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return execute(request, (HttpContext) null);
	}

	@Override
	public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
		// The delegate's own response is never handed out, only its buffered copy.
		return buffer(delegate.execute(request, context));
	}

	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException {
		return execute(target, request, (HttpContext) null);
	}

	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
		return buffer(delegate.execute(target, request, context));
	}

	/**
	 * Reads the body into memory and lets the connection go.
	 */
	private static HttpResponse buffer(HttpResponse response) throws IOException {
		// Read before the try so the finally block can release it even when copying fails; a reply
		// without a body has a null entity and skips buffering.
		HttpEntity entity = response.getEntity();
		try {
			// Only the status line, the headers and the entity are carried over to the copy.
			BasicHttpResponse buffered = new BasicHttpResponse(response.getStatusLine());
			buffered.setHeaders(response.getAllHeaders());
			if (entity != null) {
				// BufferedHttpEntity reads a streaming body fully into memory; if the read throws,
				// the finally block still consumes the entity and the IOException goes to the
				// caller.
				buffered.setEntity(new BufferedHttpEntity(entity));
			}
			return buffered;
		} finally {
			// The body has been read, so the connection can go back to the client.
			EntityUtils.consume(entity);
		}
	}

	@Override
	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler)
			throws IOException, ClientProtocolException {
		// The handler reads the in-memory copy, so the connection is already free while it runs,
		// and its exceptions pass straight out.
		return responseHandler.handleResponse(execute(request));
	}

	@Override
	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler, HttpContext context)
			throws IOException, ClientProtocolException {
		return responseHandler.handleResponse(execute(request, context));
	}

	@Override
	public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler)
			throws IOException, ClientProtocolException {
		return responseHandler.handleResponse(execute(target, request));
	}

	@Override
	public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler,
			HttpContext context) throws IOException, ClientProtocolException {
		return responseHandler.handleResponse(execute(target, request, context));
	}
}
