/*
 * Keeps a server-corrected clock. startUpdateServerTime asks a time service for its current
 * milliseconds, retrying on failure, and records that value together with the device's
 * elapsedRealtime at the moment of the reply. getRealNowTimeMillis then adds the time elapsed
 * since that reply to the server value, and uses the device clock until a reply has arrived. The
 * formatting methods turn a time into a compact UTC timestamp string.
 */
package com.yh.sdk.intl.util;

import android.os.SystemClock;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yh.sdk.common.util.HttpUtils;
import com.yh.sdk.intl.jni.YHCoreJNI;
import com.yh.sdk.intl.network.bean.BaseResponse;
import com.yh.sdk.intl.network.callback.YHJsonResponseCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class TimeUtils {
    private static final String MODULE_HOST = "https://time-service.example";
    private static final String MODULE_PATH = "/ntp";
    private static final String API_TIME_MILLIS = "/apis/v1/millisec";

    /**
     * Server milliseconds at the moment of sync; this is meaningful only once elapsedRealTime is
     * nonzero.
     */
    private static long serverTime;
    /**
     * Zero doubles as the "not yet synced" marker that getRealNowTimeMillis tests.
     */
    private static long elapsedRealTime;

    /**
     * 尝试获取服务器时间，默认重试3次
     */
    public static void startUpdateServerTime() {
        startUpdateServerTimeWithRetry(3);
    }

    /**
     * 尝试更新获取服务器时间，成功或失败达到retry为止，失败时立即重试
     *
     * @param retry 重试次数，3代表总共请求4次
     */
    private static void startUpdateServerTimeWithRetry(final int retry) {
        if (retry < 0) {
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("x-yh-appid", YHCoreJNI.getAppId());
        HttpUtils.get(MODULE_HOST + MODULE_PATH, API_TIME_MILLIS, true, null, headers, new YHJsonResponseCallback<JsonObject>() {
            @Override
            public void onSucceed(BaseResponse<JsonObject> result) {
                // A successful response that lacks "ms" leaves the clock unsynced and does not
                // retry; only a non-success result or onFailed triggers a retry.
                if (result != null && result.isSuccess()) {
                    JsonElement element = result.getData().get("ms");
                    if (element != null) {
                        serverTime = element.getAsLong();
                        elapsedRealTime = SystemClock.elapsedRealtime();
                    }
                } else {
                    // Each retry is issued at once from inside the callback, and the count drops
                    // until retry goes below zero.
                    startUpdateServerTimeWithRetry(retry - 1);
                }
            }

            @Override
            public void onFailed(int errorCode, Throwable throwable) {
                startUpdateServerTimeWithRetry(retry - 1);
            }
        });
    }

    /**
     * 获取经过服务器时间校准的当前时间。
     * 已获取到服务器时间时，以服务器时间加上{@link android.os.SystemClock#elapsedRealtime()}的增量计算，
     * 与系统时间设置无关；尚未获取到时返回{@link System#currentTimeMillis()}。
     *
     * @return 时间戳，1970年1月1日到现在时刻的毫秒数
     */
    public static long getRealNowTimeMillis() {
        if (0 == elapsedRealTime) {
            return System.currentTimeMillis();
        }
        // For example, with serverTime 1,000,000 recorded at elapsed 5,000, a call at elapsed
        // 8,000 returns 8,000 - 5,000 + 1,000,000 = 1,003,000.
        return SystemClock.elapsedRealtime() - elapsedRealTime + serverTime;
    }

    /**
     * 返回{@link #getRealNowTimeMillis()}对应的当前时间字符串，UTC时间，时间字符串格式为：ISO8601
     *
     * @return UTC ISO8601 时间字符串
     */
    public static String getRealNowUTCISO8601Time() {
        return getUTCISO8601Time(new Date(getRealNowTimeMillis()));
    }

    /**
     * 返回指定时间字符串。UTC时间，时间字符串格式为：ISO8601
     *
     * @param date 时间
     * @return UTC ISO8601 时间字符串
     */
    public static String getUTCISO8601Time(Date date) {
        // The pattern is basic ISO 8601 without separators, so epoch 0 gives 19700101T000000Z. A
        // new formatter per call means no SimpleDateFormat, which is not thread-safe, is shared.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(date);
    }
}
