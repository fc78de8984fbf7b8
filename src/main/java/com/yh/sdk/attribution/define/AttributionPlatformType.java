/*
 * Integer codes for attribution platforms: Firebase is 1, Adjust is 2.
 */
package com.yh.sdk.attribution.define;

public class AttributionPlatformType {
    public static final int Firebase = 1;
    public static final int Adjust = 2;
}
