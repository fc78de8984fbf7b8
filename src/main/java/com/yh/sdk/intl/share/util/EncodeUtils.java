package com.yh.sdk.intl.share.util;

import android.net.Uri;
import android.util.Base64;

public class EncodeUtils {

    public static String base64Encode(byte[] v) {
        return Base64.encodeToString(v, Base64.NO_WRAP);

    }

    /**
     * Uri.encode escapes everything except letters, digits and _-!.~'()*, and turns spaces into
     * %20.
     */
    public static String percentEncode(String v) {
        return Uri.encode(v);
    }


}
