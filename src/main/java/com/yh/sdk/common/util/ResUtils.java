/*
 * Resolves a string resource by name; an unknown name yields id 0, which getString rejects.
 */
package com.yh.sdk.common.util;

import android.content.Context;

public class ResUtils {

    public static String getString(Context context, String resName) {
        return context.getResources().getString(context.getResources().getIdentifier(resName, "string", context.getPackageName()));
    }

}
