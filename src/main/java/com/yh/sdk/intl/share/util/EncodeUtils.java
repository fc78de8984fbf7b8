package com.yh.sdk.intl.share.util;

import android.net.Uri;
import android.util.Base64;

public class EncodeUtils {

    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);

    }

    /**
     * OAuth percent-encoding: everything is escaped except letters, digits and -._~ (Uri.encode
     * leaves !'()* too, so those are escaped after it), and spaces become %20.
     */
    public static String percentEncode(String value) {
        return Uri.encode(value).replace("!", "%21").replace("'", "%27").replace("(", "%28")
                .replace(")", "%29").replace("*", "%2A");
    }


}
