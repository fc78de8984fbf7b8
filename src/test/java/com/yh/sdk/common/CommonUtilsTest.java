/*
 * Checks the static hash, HMAC, MD5 and Base64 helpers against fixed expected outputs, and the
 * Gson helper on null, malformed and valid input.
 */
package com.yh.sdk.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.yh.sdk.common.util.CipherUtils;
import com.yh.sdk.common.util.GsonUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void cipherUtilsMatchKnownVectors() throws Exception {
        // A null array yields a digest rather than an exception.
        assertEquals("2jmj7l5rSw0yVb/vlWAYkK/YBwk=", CipherUtils.getSha1Base64String(null));
        assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", CipherUtils.getSha1Base64String("abc".getBytes(StandardCharsets.UTF_8)));
        // RFC 2202-style vector: HMAC-SHA1("key", "The quick brown fox jumps over the lazy dog")
        assertEquals("3nybhbi3iqa8ino29wqQcBydtNk=",
                CipherUtils.getHmacSha1Base64String("The quick brown fox jumps over the lazy dog", "key".getBytes(StandardCharsets.UTF_8)));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CipherUtils.getMd5HexString("abc"));
        File file = File.createTempFile("md5", ".txt");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        // The file variant returns the digest in Base64 rather than the hex of the string variant,
        // and null when the file does not exist.
        assertEquals("kAFQmDzST7DWlj99KOF/cg==", CipherUtils.getMd5Base64String(file));
        assertNull(CipherUtils.getMd5Base64String(new File(file.getPath() + ".missing")));
        // no line wrapping, and decode reverses encode
        byte[] long64 = new byte[100];
        String encoded = CipherUtils.base64Encode(long64);
        assertEquals(-1, encoded.indexOf('\n'));
        assertArrayEquals(long64, CipherUtils.base64Decode(encoded));
    }

    @Test
    public void gsonGetObjectIsLenient() throws Exception {
        // Null or malformed input gives null instead of throwing, whether the target is Map or
        // JSONObject; valid text is still parsed into JSONObject and String.
        assertNull(GsonUtils.getObject(null, Map.class));
        assertNull(GsonUtils.getObject("{not json", Map.class));
        assertNull(GsonUtils.getObject("{not json", JSONObject.class));
        assertEquals(1, GsonUtils.getObject("{\"a\":1}", JSONObject.class).getInt("a"));
        assertEquals("text", GsonUtils.getObject("\"text\"", String.class));
    }
}
