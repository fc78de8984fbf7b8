/*
 * Builds the property maps attached to log records. A lazily created singleton fills the base map,
 * sent with every record, and the full-preset map at construction. Device identifiers and most
 * device properties are added only when the privacy policy state is true, either at once or later
 * through the privacy-change consumer. getLogBaseData and getLogPreset return unmodifiable copies
 * that LogStoreAdapter serializes.
 */
package com.yh.sdk.intl.log;

import android.text.TextUtils;

import com.yh.sdk.common.log.LogPreset;
import com.yh.sdk.common.util.DeviceUtils;
import com.yh.sdk.intl.util.DeviceInfoStore;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LogPresetHelper {

    /**
     * Base fields merged into every stored record; real_device_id joins them only after privacy
     * consent.
     */
    private final Map<String, Object> mLogData = new HashMap<>(16);

    /**
     * Any level other than tiny or full gets a copy of this empty map, meaning no extra
     * attributes.
     */
    private final Map<String, Object> mNormalPreset = Collections.emptyMap();

    private final Map<String, Object> mFullPreset = new HashMap<>(32);

    /**
     * The instance is created the first time this runs, through class initialization of
     * InstanceHolder.
     */
    public static LogPresetHelper sharedInstance() {
        return LogPresetHelper.InstanceHolder.sInstance;
    }

    private LogPresetHelper() {
        initPresetAttributes();
        // Without consent only the fields from initPresetAttributes exist until the consumer below
        // reports true.
        if (DeviceInfoStore.getPrivacyPolicyState()) {
            initDynamicProperties();
        }
        // Each true status reruns initDynamicProperties; putAll overwrites existing keys, so
        // repeated calls refresh values without duplicating them.
        DeviceInfoStore.setPrivacyChangeConsumer(status -> {
            if (status) {
                initDynamicProperties();
            }
        });
    }

    public synchronized Map<String, Object> getLogBaseData() {
        // Copying keeps the real_device_id added here out of mLogData and stops callers from
        // modifying the internal map.
        final Map<String, Object> preSet = new HashMap<>(mLogData);
        if (DeviceInfoStore.getPrivacyPolicyState()) {
            // Re-read on every call so an ID that becomes available after construction still
            // appears; an empty result leaves whatever value mLogData held.
            String realDeviceId = DeviceInfoStore.getRealDeviceId();
            if (!TextUtils.isEmpty(realDeviceId)) {
                preSet.put("real_device_id", realDeviceId);
            }
        }
        return Collections.unmodifiableMap(preSet);
    }

    public Map<String, Object> getLogPreset(int level) {
        // 1：不附带预置属性
        if (LogPreset.PRESET_TINY == level) {
            return Collections.unmodifiableMap(Collections.emptyMap());
        }
        return Collections.unmodifiableMap(getRuntimeAttributes(level));
    }

    private synchronized Map<String, Object> getRuntimeAttributes(int level) {
        // 2：附带完全属性
        Map<String, Object> set = LogPreset.PRESET_FULL == level ? mFullPreset : mNormalPreset;

        Map<String, Object> attributes = new HashMap<>(set);
        // These two IDs are fetched again on each call because they may not have been ready when
        // initDynamicProperties ran.
        if (DeviceInfoStore.getPrivacyPolicyState() && LogPreset.PRESET_FULL == level) {
            String oaid = DeviceUtils.getOaid();
            if (!TextUtils.isEmpty(oaid)) {
                attributes.put("oaid", oaid);
            }

            String googleId = DeviceUtils.getGoogleId();
            if (!TextUtils.isEmpty(googleId)) {
                attributes.put("gps_adid", googleId);
            }
        }
        return attributes;
    }

    /**
     * Runs regardless of consent, so it holds only fields that need no privacy gate.
     */
    private void initPresetAttributes() {
        //并入公共属性
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("os", "Android");
        attributes.put("app_version", DeviceUtils.getAppVersionName());
        attributes.put("package_id", DeviceUtils.getPackageId());
        attributes.put("temp_device_id", DeviceInfoStore.getTempDeviceId());
        mLogData.putAll(attributes);

        //完全日志时的属性
        Map<String, Object> fullAttributes = new HashMap<>();
        fullAttributes.put("manufacturer", DeviceUtils.getManufacturer());
        fullAttributes.put("device_model", DeviceUtils.getDeviceModel());
        mFullPreset.putAll(fullAttributes);
    }

    /**
     * Synchronized on the same object as the getters, so a reader never copies the maps while they
     * are being filled.
     */
    private synchronized void initDynamicProperties() {
        //并入公共属性
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("real_device_id", DeviceInfoStore.getRealDeviceId());
        mLogData.putAll(attributes);

        //完全日志时的属性
        Map<String, Object> fullAttributes = new HashMap<>();
        fullAttributes.put("network_type", DeviceUtils.getNetworkType());
        fullAttributes.put("screen_height", DeviceUtils.getScreenHeight());
        fullAttributes.put("screen_width", DeviceUtils.getScreenWidth());
        fullAttributes.put("android_id", DeviceUtils.getAndroidId());

        // Empty identifiers are left out instead of being stored as empty strings.
        String oaid = DeviceUtils.getOaid();
        if (!TextUtils.isEmpty(oaid)) {
            fullAttributes.put("oaid", oaid);
        }

        String googleId = DeviceUtils.getGoogleId();
        if (!TextUtils.isEmpty(googleId)) {
            fullAttributes.put("gps_adid", googleId);
        }

        String imei = DeviceUtils.getImei();
        if (!TextUtils.isEmpty(imei)) {
            fullAttributes.put("imei", imei);
        }

        fullAttributes.put("carrier", DeviceUtils.getCarrier());
        fullAttributes.put("os_version", DeviceUtils.getOsVersion());
        fullAttributes.put("os_language", DeviceUtils.getOsLanguage());

        mFullPreset.putAll(fullAttributes);
    }

    /**
     * Holder class; its static field is initialized only when sharedInstance first touches it.
     */
    private static final class InstanceHolder {
        private static final LogPresetHelper sInstance = new LogPresetHelper();
    }
}
