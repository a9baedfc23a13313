/*
 * Runs a JDK HttpServer on a free loopback port that keeps the headers and body of the last
 * request and answers either a fixed SOAP data-service response or, for the path "/refused", a 401
 * HTML page. Each test points a BasicAuthProxyHttpTransport at that server, calls it with an
 * envelope holding a PAGE_ORDERS request, and then checks what the server received along with the
 * transport's dumps, its byte callback and the parsed answer or the KsoapIOException. The server
 * is created before and stopped after every test, so the recorded fields always belong to the
 * current test.
 */
package com.dalverix.android.sap.comm.ws.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalverix.android.sap.comm.exception.KsoapIOException;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import de.drarivel.sap.comm.ws.callback.BytesLoadedCallback;
import de.drarivel.sap.comm.ws.wrapper.ZMobileSolutionServiceResponseWrapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.robolectric.RobolectricTestRunner;

import dorlaria.__lmob__dataService;
import dorlaria.__lmob__dataServiceResponse;
import dorlaria.__lmob__stTlPage;

@RunWith(RobolectricTestRunner.class)
public class BasicAuthProxyHttpTransportTest {

	private static final String NS = "urn:sap-com:document:sap:soap:functions:mc-style";
	/**
	 * Holds one page item named PAGE_ORDERS and an empty Error; the first test compares
	 * responseDump with this text verbatim and its length with the bytes reported, which match
	 * because every character is ASCII.
	 */
	private static final String RESPONSE = "<soap-env:Envelope xmlns:soap-env=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap-env:Body>"
			+ "<n0:_-lmob_-dataServiceResponse xmlns:n0=\"" + NS + "\"><Error/><Page><item><Pagename>PAGE_ORDERS</Pagename></item></Page>"
			+ "</n0:_-lmob_-dataServiceResponse></soap-env:Body></soap-env:Envelope>";

	private HttpServer server;
	private Headers requestHeaders;
	private String requestBody;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port; url() reads the chosen port back from the
		// server's address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler stores the request before it decides the answer, so the refused call's
		// headers can still be checked afterwards.
		server.createContext("/", exchange -> {
			requestHeaders = exchange.getRequestHeaders();
			requestBody = new String(readAll(exchange.getRequestBody()), "UTF-8");
			boolean refused = exchange.getRequestURI().getPath().equals("/refused");
			byte[] body = (refused ? "<html>no</html>" : RESPONSE).getBytes("UTF-8");
			// The body is fully built first, so its exact length can be sent as the fixed content
			// length.
			exchange.sendResponseHeaders(refused ? 401 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static byte[] readAll(InputStream is) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[256];
		// Keeps reading until read() returns -1 at the end of the stream, writing only the rd
		// bytes filled on each pass.
		for (int rd; (rd = is.read(buf)) != -1;)
			bos.write(buf, 0, rd);
		return bos.toByteArray();
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static SoapSerializationEnvelope envelope() {
		__lmob__dataService service = new __lmob__dataService();
		service.setPagename("PAGE_ORDERS");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(service);
		// These mappings tie the element names in NS to classes, which lets the response element
		// be parsed into an object that the test casts and reads the page item from.
		envelope.addMapping(NS, "_-lmob_-dataService", __lmob__dataService.class);
		envelope.addMapping(NS, "_-lmob_-dataServiceResponse", ZMobileSolutionServiceResponseWrapper.class);
		return envelope;
	}

	@Test
	public void postsTheEnvelopeWithAuthDeviceAndSsoCookieAndReadsTheAnswer() throws Exception {
		// A one-element array serves as a counter that the anonymous callback can change.
		final int[] loaded = new int[1];
		// The two nulls leave those arguments empty, and the test expects no Proxy-Authorization
		// header; the cookie name and value are sent joined as name=value.
		BasicAuthProxyHttpTransport transport = new BasicAuthProxyHttpTransport(url("/sap/data"), "alice", "secret", null, null, "MYSAPSSO2",
				"ticket42", "device-7", new BytesLoadedCallback() {
					public void bytesLoaded(int delta) {
						loaded[0] += delta;
					}
				});
		// With debug on, the transport keeps requestDump and responseDump, which are compared
		// below.
		transport.debug = true;
		SoapSerializationEnvelope envelope = envelope();

		transport.call("urn:anonOutInOp", envelope);

		assertEquals("Basic YWxpY2U6c2VjcmV0", requestHeaders.getFirst("Authorization"));
		assertEquals("device-7", requestHeaders.getFirst("DeviceID"));
		assertEquals("MYSAPSSO2=ticket42", requestHeaders.getFirst("Cookie"));
		assertEquals("urn:anonOutInOp", requestHeaders.getFirst("SOAPAction"));
		assertEquals(null, requestHeaders.getFirst("Proxy-Authorization"));
		assertTrue(requestBody, requestBody.contains("<Pagename>PAGE_ORDERS</Pagename>"));
		assertEquals(requestBody, transport.requestDump);
		assertEquals(RESPONSE, transport.responseDump);
		// The deltas passed to the callback must add up to the whole response length.
		assertEquals(RESPONSE.length(), loaded[0]);
		__lmob__dataServiceResponse response = (__lmob__dataServiceResponse) envelope.getResponse();
		assertEquals("PAGE_ORDERS", ((__lmob__stTlPage) response.getPage().getItems().elementAt(0)).getPagename());
	}

	@Test
	public void refusedCredentialsComeBackAsKsoapIOExceptionWith401AndNoAuthHeaderWithoutUser() throws Exception {
		// An empty user and password with no cookie or device id must produce a request without
		// Authorization, Cookie or DeviceID headers.
		BasicAuthProxyHttpTransport transport = new BasicAuthProxyHttpTransport(url("/refused"), "", "", null, null, null, null, null, null);
		try {
			transport.call("urn:anonOutInOp", envelope());
			fail("no exception");
		} catch (KsoapIOException e) {
			// The 401 status and the HTML body of the refused answer both travel inside the
			// exception.
			assertEquals(401, e.getHttpResponseCode());
			assertEquals("<html>no</html>", e.getHtmlResponse());
		}
		assertEquals(null, requestHeaders.getFirst("Authorization"));
		assertEquals(null, requestHeaders.getFirst("Cookie"));
		assertEquals(null, requestHeaders.getFirst("DeviceID"));
	}
}
