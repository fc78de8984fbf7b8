/*
 * Log store for SDK logs. It is backed by SdkLogSQL, capped at 100 through setMaxSize, and sends
 * to the SDK log API path.
 */
package com.yh.sdk.intl.log.store

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

internal class SdkLogStore(context: Context) : BaseLogStore(SdkLogSQL(context)) {

    override fun getAPI(): String {
        return "/apis/v1/sdk/log"
    }

    init {
        this.setMaxSize(100)
    }

    /**
     * Each row's data must be a JSON object string. The output is {"logs":[...]}, and a malformed
     * row throws a JSONException.
     */
    override fun packageData(events: List<DBData>): String {
        val eventsData = JSONObject()
        JSONArray().apply {
            events.forEach { put(JSONObject(it.data)) }
        }.let { eventsData.put("logs", it) }
        return eventsData.toString()
    }
}
