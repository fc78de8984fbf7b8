/* Stand-in for the MSA OAID SDK (com.bun.*): no MSA service on this device. */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
