package com.yh.sdk.intl.user.util;

import android.net.Uri;
import android.util.Base64;

public class EncodeUtils {
    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String percentEncode(String value) {
        // Encodes as UTF-8 percent escapes; a space becomes %20, not +, and !'()* are escaped too.
        return Uri.encode(value).replace("!", "%21").replace("'", "%27").replace("(", "%28")
                .replace(")", "%29").replace("*", "%2A");
    }
}
