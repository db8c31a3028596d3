package com.brilano.common.support;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
	/**
	 * Reads the whole stream and closes it; format is a charset name, and an unknown name throws
	 * UnsupportedEncodingException.
	 */
	public static String readString(InputStream is, String format) throws IOException{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		while((len = is.read(buf)) != -1){
			out.write(buf, 0, len);
		}

		byte[] resultData = out.toByteArray();
		out.close();
		is.close();
		String str = new String(resultData, format);
		return str;
	}
}
