/*
 * Names the keys of preset device, app and session properties, plus one value, OS_NAME, which
 * holds the system name "Android" rather than a key.
 */
package com.yh.sdk.intl.constant;

/**
 * Every key except OS_NAME is a lowercase snake_case string, and some differ from their constant
 * names, e.g. GOOGLE_ID is "gps_adid". Changing a string changes the key itself, not just a label,
 * and the two device id keys, real_device_id and temp_device_id, are separate strings.
 */
public class PresetConstants {
    /**
     * Android
     */
    public static final String OS_NAME = "Android";

    /**
     * 客户端ip
     */
    public static final String CLIENT_IP = "client_ip";

    /**
     * ipv6
     */
    public static final String IPV6 = "ipv6";

    /**
     * 操作系统
     */
    public static final String OS = "os";

    /**
     * 操作系统版本
     */
    public static final String OS_VERSION = "os_version";

    /**
     * android id
     */
    public static final String ANDROID_ID = "android_id";

    /**
     * google广告id
     */
    public static final String GOOGLE_ID = "gps_adid";

    /**
     * imei
     */
    public static final String IMEI = "imei";

    /**
     * oaid
     */
    public static final String OAID = "oaid";

    /**
     * 真实的设备id
     */
    public static final String REAL_DEVICE_ID = "real_device_id";

    /**
     * 临时的设备id
     */
    public static final String TEMP_DEVICE_ID = "temp_device_id";

    /**
     * 玩家id
     */
    public static final String PLAYER_ID = "player_id";

    /**
     * 手机制造商，如HUAWEI
     */
    public static final String MANUFACTURER = "manufacturer";

    /**
     * 手机型号，如HUAWEI Mate 8
     */
    public static final String DEVICE_MODEL = "device_model";

    /**
     * 客户端会话标识
     */
    public static final String CLIENT_SESSION = "client_session";

    /**
     * 客户端操作系统语言
     */
    public static final String OS_LANGUAGE = "os_language";

    /**
     * App版本号
     */
    public static final String APP_VERSION = "app_version";

    /**
     * App包名
     */
    public static final String PACKAGE_NAME = "package_name";

    /**
     * App包id
     */
    public static final String PACKAGE_ID = "package_id";

    /**
     * 运营商信息
     */
    public static final String CARRIER = "carrier";

    /**
     * 手机网络类型
     */
    public static final String NETWORK_TYPE = "network_type";

    /**
     * 屏幕宽度
     */
    public static final String SCREEN_WIDTH = "screen_width";

    /**
     * 屏幕高度
     */
    public static final String SCREEN_HEIGHT = "screen_height";
}
