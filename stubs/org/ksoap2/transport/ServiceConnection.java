// Stand-in for the ksoap2 library (written for this app, not the library's code); the class comment says what it does.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for ksoap2's ServiceConnection: one HTTP exchange as a transport drives it (set the
 * method and headers, connect, write the request to openOutputStream, read the response from
 * openInputStream, disconnect).
 */
public interface ServiceConnection {

	void connect() throws IOException;

	void disconnect() throws IOException;

	InputStream getErrorStream();

	InputStream openInputStream() throws IOException;

	OutputStream openOutputStream() throws IOException;

	void setRequestMethod(String requestMethod) throws IOException;

	void setRequestProperty(String key, String value) throws IOException;
}
