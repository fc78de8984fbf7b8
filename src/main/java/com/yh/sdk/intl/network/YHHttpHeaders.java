/*
 * Holds the x-yh-* header names shared by the network interceptors and builds the common header
 * set. getCommonHeaders gathers the date, app id, SDK version, platform, device model, package,
 * device id, language and region from the SDK and device utilities, plus a new random nonce and
 * trace id on every call.
 */
package com.yh.sdk.intl.network;

import com.yh.sdk.common.util.CipherUtils;
import com.yh.sdk.common.util.DeviceUtils;
import com.yh.sdk.intl.BuildConfig;
import com.yh.sdk.intl.core.YHSDK;
import com.yh.sdk.intl.util.DeviceInfoStore;
import com.yh.sdk.intl.util.TimeUtils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class YHHttpHeaders {

    public static final String YH_APP_ID = "x-yh-appid";
    /**
     * HttpLogInterceptor reads this name back from request and response headers to log the trace
     * id.
     */
    public static final String YH_TRACE_ID = "x-yh-traceid";


    public static final String YH_DATE = "x-yh-date";
    public static final String YH_NONCE = "x-yh-nonce";
    /**
     * This matches the literal "Authorization" that HttpSignInterceptor adds after signing.
     */
    public static final String YH_AUTHORIZATION = "Authorization";

    public static final String YH_PACKAGE_NAME = "x-yh-sdk-package";
    public static final String YH_DEVICE_ID = "x-yh-sdk-device";
    public static final String YH_PLATFORM = "x-yh-sdk-platform";
    public static final String YH_MODEL = "x-yh-sdk-model";
    public static final String YH_SDK_VERSION = "x-yh-sdk-version";
    public static final String YH_META_LANG = "x-yh-meta-lang";
    public static final String YH_META_REGION = "x-yh-meta-region";

    /**
     * Returns a new map on each call, so each request gets its own date, nonce and trace id.
     */
    public static Map<String, String> getCommonHeaders() {
        Map<String, String> commonHeaders = new HashMap<>();
        commonHeaders.put(YH_DATE, TimeUtils.getRealNowUTCISO8601Time());
        commonHeaders.put(YH_NONCE, getRandomUUID());
        commonHeaders.put(YH_TRACE_ID, getRandomUUID());
        commonHeaders.put(YH_APP_ID, YHSDK.sharedInstance().getAppId());
        commonHeaders.put(YH_SDK_VERSION, BuildConfig.CORE_SDK_VERSION);
        commonHeaders.put(YH_PLATFORM, "android");
        commonHeaders.put(YH_MODEL, DeviceUtils.getDeviceModel());
        commonHeaders.put(YH_PACKAGE_NAME, YHSDK.sharedInstance().getPackageName());
        commonHeaders.put(YH_DEVICE_ID, DeviceInfoStore.getRealDeviceId());
        commonHeaders.put(YH_META_LANG, YHSDK.sharedInstance().getLang());
        commonHeaders.put(YH_META_REGION, YHSDK.sharedInstance().getRegion());
        return commonHeaders;
    }

    /**
     * Returns the Base64 of 16 fresh SecureRandom bytes, used for both the nonce and the trace id.
     */
    private static String getRandomUUID() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return CipherUtils.base64Encode(bytes);
    }
}
