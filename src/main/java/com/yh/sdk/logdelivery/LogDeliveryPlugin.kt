/*
 * Reports itself as the log-delivery plugin and, when the application is created, builds the
 * shared GameLogManager so its flush timer and pause observer run from launch.
 */
package com.yh.sdk.logdelivery

import android.app.Application
import com.yh.sdk.intl.adapter.PluginAdapter
import com.yh.sdk.intl.constant.PluginType

class LogDeliveryPlugin : PluginAdapter() {
    override fun getPluginType(): PluginType {
        return PluginType.LOG_DELIVERY
    }

    override fun onAppCreate(application: Application?) {
        super.onAppCreate(application)
        //在应用启动时提前创建日志管理器
        GameLogManager.sharedInstance()
    }
}
