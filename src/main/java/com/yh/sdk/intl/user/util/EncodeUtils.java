package com.yh.sdk.intl.user.util;

import android.net.Uri;
import android.util.Base64;

public class EncodeUtils {
    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String percentEncode(String value) {
        // Encodes as UTF-8 percent escapes; a space becomes %20, not +.
        return Uri.encode(value);
    }
}
