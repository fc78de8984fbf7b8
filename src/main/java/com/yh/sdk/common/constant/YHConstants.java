/*
 * Platform label "android" and the manifest meta-data name for the package ID.
 */
package com.yh.sdk.common.constant;

public class YHConstants {

    public static final String PLATFORM_TYPE = "android";

    /*
        在AndroidManifest.xml中
        <meta-data android:name="YH_PACKAGE_ID" android:value="..." />
     */
    public static final String KEY_PACKAGE_ID = "YH_PACKAGE_ID";

}
