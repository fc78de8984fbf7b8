/*
 * Builds a fresh flat map of client and device attributes on every call. App, session, package and
 * basic device fields are always included. Screen, identifier, network and OS fields are added
 * only while the stored privacy-policy consent flag is true, so a change in consent shows up on
 * the next call.
 */
package com.yh.sdk.rn.core.utils

import android.text.TextUtils
import com.yh.sdk.common.util.DeviceUtils
import com.yh.sdk.intl.core.YHSDK
import com.yh.sdk.intl.util.DeviceInfoStore

object PresetUtils {
    fun getPreset(): Map<String, Any> {
        val preset = mutableMapOf<String, Any>()
        preset["os"] = "Android"
        preset["app_version"] = DeviceUtils.getAppVersionName()
        preset["client_session"] = YHSDK.sharedInstance().clientSession
        preset["package_id"] = DeviceUtils.getPackageId()
        preset["package_name"] = DeviceUtils.getPackageName()
        preset["temp_device_id"] = DeviceInfoStore.getTempDeviceId()
        preset["manufacturer"] = DeviceUtils.getManufacturer()
        preset["device_model"] = DeviceUtils.getDeviceModel()
        // 同意隐私政策后才上报设备参数
        if (DeviceInfoStore.getPrivacyPolicyState()) {
            preset["screen_height"] = DeviceUtils.getScreenHeight()
            preset["screen_width"] = DeviceUtils.getScreenWidth()
            preset["android_id"] = DeviceUtils.getAndroidId()
            // oaid, gps_adid, imei, player_id and real_device_id are each added only when
            // non-empty. TextUtils.isEmpty treats null and "" alike, so consumers must expect
            // these keys to be absent rather than blank.
            val oaid = DeviceUtils.getOaid()
            if (TextUtils.isEmpty(oaid).not()) {
                preset["oaid"] = oaid
            }
            val adId = DeviceUtils.getGoogleId()
            if (TextUtils.isEmpty(adId).not()) {
                preset["gps_adid"] = adId
            }
            val imei = DeviceUtils.getImei()
            if (TextUtils.isEmpty(imei).not()) {
                preset["imei"] = imei
            }
            val playerId = YHSDK.sharedInstance().playerId
            if (TextUtils.isEmpty(playerId).not()) {
                preset["player_id"] = playerId
            }
            val realDeviceId = DeviceInfoStore.getRealDeviceId()
            if (TextUtils.isEmpty(realDeviceId).not()) {
                preset["real_device_id"] = realDeviceId
            }
            // The remaining consent-gated fields are stored whatever value their getters return.
            preset["carrier"] = DeviceUtils.getCarrier()
            preset["network_type"] = DeviceUtils.getNetworkType()
            preset["client_ip"] = DeviceUtils.getClientIp()
            preset["ipv6"] = DeviceUtils.getIpV6()
            preset["os_version"] = DeviceUtils.getOsVersion()
            preset["os_language"] = DeviceUtils.getOsLanguage()
        }
        return preset
    }
}
