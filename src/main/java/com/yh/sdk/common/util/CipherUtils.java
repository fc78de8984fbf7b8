/*
 * Wraps JCA digests and HMAC, with output in Android's Base64 NO_WRAP mode so encoded strings
 * contain no line breaks. Failures are handled differently per method. HMAC and the file MD5 print
 * the error and return null. The private digest helper, used by the SHA-1 and hex MD5 methods,
 * throws IllegalStateException. The file hash reads 8 KB at a time and closes its stream through
 * ObjectUtils.
 */
package com.yh.sdk.common.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests and Base64 as the request signing and the caches use them.
 */
public final class CipherUtils {
    private CipherUtils() {
    }

    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] base64Decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }

    /**
     * Signs the UTF-8 bytes of data. An invalid key, such as null, makes the setup throw, and that
     * comes back as null.
     */
    public static String getHmacSha1Base64String(String data, byte[] key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            return base64Encode(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getSha1Base64String(byte[] data) {
        // A null array is hashed as empty input instead of failing.
        return base64Encode(digest("SHA-1", data == null ? new byte[0] : data));
    }

    public static String getMd5Base64String(File file) {
        // A missing path or a directory returns null before any stream is opened.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            return base64Encode(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            ObjectUtils.closeQuietly(is);
        }
    }

    public static String getMd5HexString(String data) {
        byte[] digest = digest("MD5", data.getBytes(StandardCharsets.UTF_8));
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff keeps negative bytes to two hex digits, so byte -1 becomes "ff".
            // The 16-byte MD5 gives 32 lowercase characters.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            // Turns any checked failure, such as an unknown algorithm name, into an unchecked
            // exception for the caller.
            throw new IllegalStateException(e);
        }
    }
}
