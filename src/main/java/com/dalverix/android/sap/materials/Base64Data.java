/*
 * Collects Base64 text in chunks and decodes each chunk as it arrives into a byte buffer.
 * retrieveDecodedData then returns the concatenated bytes of all appended chunks.
 */
package com.dalverix.android.sap.materials;

import com.dalverix.android.sap.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.kobjects.base64.Base64;

public class Base64Data {
	
	private static final String LOG_TAG = "Base64Data";
	
	private ByteArrayOutputStream bos; //buffer decoded data in this array stream
	
	public Base64Data() {
		bos = new ByteArrayOutputStream();
	}
	
	public void append(String base64Data) throws IOException {
		bos.write(Base64.decode(base64Data));
	}
	
	public byte[] retrieveDecodedData() {
		try {
			bos.flush();
			return bos.toByteArray();
		} catch (IOException e) {
			Logger.e(LOG_TAG, "error retrieving decoded base 64 data", e);
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				//ignore
			}
		}
		// Reached only after an IOException is caught and logged; the stream has been closed by
		// then.
		return null;
	}
	
	public void destroy() {
		try {
			bos.close();
		} catch (IOException e) {
			//ignore
		}
	}
}
