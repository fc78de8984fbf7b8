/*
 * Compresses a byte array to GZIP in memory. finish writes the trailer before the buffer is copied
 * out. After an IOException, whatever was written so far is returned. A null input throws
 * NullPointerException out of write, because only IOException is caught.
 */
package com.yh.sdk.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public final class GzipUtils {
    private GzipUtils() {
    }

    public static byte[] gZip(byte[] data) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            gzip.finish();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ObjectUtils.closeQuietly(gzip);
        }
        return bos.toByteArray();
    }
}
