/*
 * Supplies two device identifiers and the privacy-consent flag. Each is cached in a static field
 * after it is first loaded from CoreSpUtils, which must already be initialised. The temporary ID
 * is a random UUID that is created once and persisted. The real ID is returned only after consent;
 * it is derived from the Android ID and falls back to the temporary ID. Setting consent persists
 * the new state and notifies the one registered consumer.
 */
package com.yh.sdk.intl.util;

import android.text.TextUtils;

import com.yh.sdk.common.callback.Consumer;
import com.yh.sdk.common.util.DeviceUtils;

import java.util.UUID;

public class DeviceInfoStore {
    private static String sTempDeviceId;
    private static String sRealDeviceId;
    /**
     * Null means the flag has not yet been loaded from storage; the boxed type keeps that case
     * separate from false.
     */
    private static Boolean sPrivacyState;
    private static final String TEMP_DEVICE_ID = "temp_device_id";
    private static final String REAL_DEVICE_ID = "real_device_id";
    private static final String PRIVACY_POLICY_STATE = "privacy_policy_state";
    /**
     * Only one consumer is held, and setting another replaces it.
     */
    private static Consumer<Boolean> mPrivacyChangeConsumer;

    /**
     * 临时的设备 ID
     * 作用：Android 真实设备 ID 可能无法获取到，这种情况需要使用临时 ID
     */
    public static String getTempDeviceId() {
        if (sTempDeviceId != null) {
            return sTempDeviceId;
        }
        sTempDeviceId = CoreSpUtils.getString(TEMP_DEVICE_ID);
        // An empty value means no ID was ever stored, because CoreSpUtils.getString returns "" for
        // a missing key.
        if (sTempDeviceId.isEmpty()) {
            sTempDeviceId = UUID.randomUUID().toString();
            CoreSpUtils.putString(TEMP_DEVICE_ID, sTempDeviceId);
        }
        return sTempDeviceId;
    }

    /**
     * 设备 ID，只有在用户同意隐私政策后才返回，否则返回空字符串
     */
    public static String getRealDeviceId() {
        // This is checked before the cache, so revoking consent makes the method return "" again
        // even after an ID was loaded.
        if (!getPrivacyPolicyState()) {
            return "";
        }
        if (sRealDeviceId != null) {
            return sRealDeviceId;
        }
        sRealDeviceId = CoreSpUtils.getString(REAL_DEVICE_ID);
        // 替换掉之前保存的默认值
        if (!TextUtils.isEmpty(sRealDeviceId) && "1e4a1b03-d1b6-3d8a-974a-826f76e009f4".equals(sRealDeviceId)) {
            sRealDeviceId = getTempDeviceId();
            // Persisting the replacement means later loads no longer see the literal and skip this
            // branch.
            CoreSpUtils.putString(REAL_DEVICE_ID, sRealDeviceId);
        }
        //防止SP里面的值是空的
        if (!TextUtils.isEmpty(sRealDeviceId)) {
            return sRealDeviceId;
        }

        String androidId = DeviceUtils.getAndroidId();
        if (TextUtils.isEmpty(androidId)) {
            sRealDeviceId = getTempDeviceId();
        } else if ("0000000000000000".equals(androidId)) {
            sRealDeviceId = getTempDeviceId();
        } else {
            // nameUUIDFromBytes gives a name-based UUID, so the same Android ID always maps to the
            // same ID string.
            sRealDeviceId = UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
        }
        // The value is saved whichever branch chose it, so later calls reuse it without reading
        // the Android ID again.
        CoreSpUtils.putString(REAL_DEVICE_ID, sRealDeviceId);
        return sRealDeviceId;
    }

    /**
     * 隐私同意状态
     */
    public static boolean getPrivacyPolicyState() {
        if (sPrivacyState == null) {
            sPrivacyState = CoreSpUtils.getBoolean(PRIVACY_POLICY_STATE, false);
        }
        return sPrivacyState;
    }

    /**
     * The consumer runs on the caller's thread on every call, even when the state does not change.
     */
    public static void setPrivacyPolicyState(boolean state) {
        sPrivacyState = state;
        CoreSpUtils.putBoolean(PRIVACY_POLICY_STATE, state);
        if (mPrivacyChangeConsumer != null) {
            mPrivacyChangeConsumer.accept(state);
        }
    }

    public static void setPrivacyChangeConsumer(Consumer<Boolean> consumer) {
        mPrivacyChangeConsumer = consumer;
    }
}
