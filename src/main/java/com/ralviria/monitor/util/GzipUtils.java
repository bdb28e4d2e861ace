/*
 * Gzip-compresses a string, encoded in the platform default charset, into an in-memory byte stream
 * that is handed back already closed.
 */
package com.ralviria.monitor.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {
    public static ByteArrayOutputStream compress(String str) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(str.length());
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(str.getBytes());
        // Closing the gzip stream writes the gzip trailer; the output bytes are complete only
        // after this call.
        gzip.close();
        out.close();
        return out;
    }
}
