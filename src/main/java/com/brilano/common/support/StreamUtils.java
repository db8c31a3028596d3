/*
 * Reads a stream to its end and decodes the bytes with the named charset. The stream is closed
 * even if reading throws, and an unknown charset name raises UnsupportedEncodingException.
 */
package com.brilano.common.support;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
	public static String readString(InputStream is, String format) throws IOException{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		try {
			while((len = is.read(buf)) != -1){
				out.write(buf, 0, len);
			}
		} finally {
			is.close();
		}

		byte[] resultData = out.toByteArray();
		out.close();
		return new String(resultData, format);
	}
}
