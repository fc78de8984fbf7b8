/*
 * Builds the device and app attribute maps that AnalyticsSDK attaches to events, in two tiers: a
 * normal set and a full set that holds every normal key plus device details. Static app values are
 * collected at construction. Device identifiers and other dynamic values are added only once the
 * privacy policy state is granted, either at construction or later through the consumer registered
 * with DeviceInfoStore. getLogPreset hands out a read-only snapshot for the requested preset and
 * re-reads a few identifiers on each call.
 */
package com.yh.sdk.intl.analytics;

import android.text.TextUtils;

import com.yh.sdk.common.log.LogPreset;
import com.yh.sdk.common.util.DeviceUtils;
import com.yh.sdk.intl.util.DeviceInfoStore;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class AnalyticsPresetHelper {
    public static AnalyticsPresetHelper sharedInstance() {
        return InstanceHolder.sInstance;
    }

    /**
     * Only the constructor and the privacy consumer write these maps; callers of getLogPreset get
     * copies or an empty map, never these maps.
     */
    private final Map<String, Object> mNormalPreset = new HashMap<>(32);
    private final Map<String, Object> mFullPreset = new HashMap<>(32);

    private AnalyticsPresetHelper() {
        initPresetAttributes();
        if (DeviceInfoStore.getPrivacyPolicyState()) {
            initDynamicProperties();
        }
        // Covers consent given after construction; a false value leaves the maps without dynamic
        // values.
        DeviceInfoStore.setPrivacyChangeConsumer(granted -> {
            if (granted) {
                initDynamicProperties();
            }
        });
    }

    public Map<String, Object> getLogPreset(int preset) {
        // preset 1: no preset attributes at all
        if (LogPreset.PRESET_TINY == preset) {
            return Collections.unmodifiableMap(Collections.emptyMap());
        } else {
            return Collections.unmodifiableMap(getRuntimeAttributes(preset));
        }
    }

    private Map<String, Object> getRuntimeAttributes(int preset) {
        // preset 2: full attribute set, otherwise the normal set
        Map<String, Object> runtimeAttributes =
                new HashMap<>(LogPreset.PRESET_FULL == preset ? mFullPreset : mNormalPreset);

        // real_device_id is re-read for each event and overwrites the stored copy only when
        // non-empty; oaid and gps_adid are re-read only for the full preset.
        if (DeviceInfoStore.getPrivacyPolicyState()) {
            String realId = DeviceInfoStore.getRealDeviceId();
            if (!TextUtils.isEmpty(realId)) {
                runtimeAttributes.put("real_device_id", realId);
            }

            if (LogPreset.PRESET_FULL == preset) {
                String oaid = DeviceUtils.getOaid();
                if (!TextUtils.isEmpty(oaid)) {
                    runtimeAttributes.put("oaid", oaid);
                }
                String gpsAdid = DeviceUtils.getGoogleId();
                if (!TextUtils.isEmpty(gpsAdid)) {
                    runtimeAttributes.put("gps_adid", gpsAdid);
                }
            }
        }
        return runtimeAttributes;
    }

    private void initPresetAttributes() {
        Map<String, Object> extraAttributes = new HashMap<>();

        extraAttributes.put("app_version", DeviceUtils.getAppVersionName());
        extraAttributes.put("package_id", DeviceUtils.getPackageId());
        extraAttributes.put("package_name", DeviceUtils.getPackageName());
        extraAttributes.put("temp_device_id", DeviceInfoStore.getTempDeviceId());

        // The normal set is filled here, before the three device keys are added, so it holds just
        // these four keys while the full set gets seven.
        mNormalPreset.putAll(extraAttributes);

        extraAttributes.put("os", "Android");
        extraAttributes.put("manufacturer", DeviceUtils.getManufacturer());
        extraAttributes.put("device_model", DeviceUtils.getDeviceModel());

        mFullPreset.putAll(extraAttributes);
    }

    private void initDynamicProperties() {
        Map<String, Object> extraAttributes = new HashMap<>();
        extraAttributes.put("network_type", DeviceUtils.getNetworkType());

        extraAttributes.put("real_device_id", DeviceInfoStore.getRealDeviceId());
        // Same split: normal gains network_type and real_device_id, for six keys. The full set
        // also gets everything below, giving 15 keys after consent, plus oaid, gps_adid and imei
        // when they are non-empty.
        mNormalPreset.putAll(extraAttributes);

        extraAttributes.put("screen_height", DeviceUtils.getScreenHeight());
        extraAttributes.put("screen_width", DeviceUtils.getScreenWidth());
        extraAttributes.put("android_id", DeviceUtils.getAndroidId());
        String oaid = DeviceUtils.getOaid();
        if (!TextUtils.isEmpty(oaid)) {
            extraAttributes.put("oaid", oaid);
        }
        String gpsAdid = DeviceUtils.getGoogleId();
        if (!TextUtils.isEmpty(gpsAdid)) {
            extraAttributes.put("gps_adid", gpsAdid);
        }
        String imei = DeviceUtils.getImei();
        if (!TextUtils.isEmpty(imei)) {
            extraAttributes.put("imei", imei);
        }
        extraAttributes.put("carrier", DeviceUtils.getCarrier());
        extraAttributes.put("os_version", DeviceUtils.getOsVersion());
        extraAttributes.put("os_language", DeviceUtils.getOsLanguage());

        mFullPreset.putAll(extraAttributes);
    }

    private static final class InstanceHolder {
        private static final AnalyticsPresetHelper sInstance = new AnalyticsPresetHelper();
    }
}
