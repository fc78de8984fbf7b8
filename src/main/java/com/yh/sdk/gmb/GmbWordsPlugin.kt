/*
 * Plugin reporting type GMB whose init runs the base adapter init first, then initializes the
 * shared YHGmbWords instance.
 */
package com.yh.sdk.gmb

import com.yh.sdk.gmb.words.YHGmbWords
import com.yh.sdk.intl.adapter.PluginAdapter
import com.yh.sdk.intl.constant.PluginType

class GmbWordsPlugin : PluginAdapter() {
    override fun getPluginType(): PluginType {
        return PluginType.GMB
    }

    override fun init() {
        super.init()

        val instance = YHGmbWords.sharedInstance()
        instance.init()
    }
}
