/*
 * Lists the plugin kinds; each pairs a config file name with a plugin name, both fixed in the
 * constant list and read through two getters.
 */
package com.yh.sdk.intl.constant;

public enum PluginType {
    /**
     * FREE的plugin名称和文件名为空
     */
    FREE("", ""),

    /**
     * 日志服务plugin
     */
    LOG_DELIVERY("log-delivery.json", "logDeliveryPlugin"),

    /**
     * 用户系统plugin
     */
    USER("user-plugin.json", "userPlugin"),

    /**
     * 归因plugin
     */
    ATTRIBUTION("attribution-plugin.json", "attributionPlugin"),

    /**
     * 统计plugin
     */
    ANALYTICS("analytics-plugin.json", "analyticsPlugin"),

    /**
     * 分享plugin
     */
    SHARE("share-plugin.json", "sharePlugin"),

    /**
     * WEB插件
     */
    WEBVIEW("webview-plugin.json", "webViewPlugin"),

    /**
     * rn插件
     */
    REACTNATIVE("reactnative-plugin.json", "reactnativePlugin"),

    /**
     * push插件
     */
    PUSH("push-plugin.json", "pushPlugin"),

    /**
     * GMB插件
     */
    GMB("gmb-plugin.json", "gmbPlugin");

    /**
     * Config file name, e.g. "user-plugin.json".
     */
    private final String mPluginPath;
    /**
     * Plugin name, e.g. "userPlugin"; FREE is the only constant with empty strings in both fields.
     */
    private final String mPluginName;

    PluginType(String pluginPath, String pluginName) {
        mPluginPath = pluginPath;
        mPluginName = pluginName;
    }

    /**
     * 获取plugin配置文件名
     *
     * @return 路径
     */
    public String getPluginPath() {
        return mPluginPath;
    }

    /**
     * 获取plugin名称
     *
     * @return 名称
     */
    public String getPluginName() {
        return mPluginName;
    }
}
