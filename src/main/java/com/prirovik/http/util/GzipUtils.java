/*
 * Decompresses a whole gzip byte array in memory. Any IOException, including one from a malformed
 * header, is rethrown as an unchecked RuntimeException.
 */
package com.prirovik.http.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GzipUtils {

    public static byte[] decompress(byte[] compressed) {
        try {
            GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(compressed));
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Starting at 0 makes the loop run at least once. It stops when read returns -1 at the
            // end of the gzip data.
            int len = 0;
            try {
                while(len != -1) {
                    len = gis.read(buf);
                    if(len != -1) {
                        output.write(buf, 0, len);
                    }
                }
            } finally {
                gis.close();
            }
            output.close();
            return output.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
