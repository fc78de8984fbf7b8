package com.yh.sdk.intl.interfaze;

import android.content.ComponentCallbacks2;

import com.yh.sdk.intl.constant.PluginType;

/**
 * SDK 插件接口；
 */
public interface IPlugin extends Initializable, ILifecycle, ComponentCallbacks2 {

    /**
     * 获取插件对应的类型；
     */
    PluginType getPluginType();

    /**
     * 插件对应的 manager，供 {@link com.yh.sdk.intl.core.YHSDK#requireManager(Class, PluginType)} 使用；
     */
    Object getManager();
}
