/*
 * Game log store that parses each stored row as a JSON object and sends all rows nested under a
 * "logs" array to the endpoint given at construction.
 */
package com.yh.sdk.logdelivery.store

import android.content.Context
import com.yh.sdk.intl.log.store.DBData
import org.json.JSONArray
import org.json.JSONObject

class GameLogStore(context: Context, dbName: String, private val api: String) :
    BaseGameLogStore(GameLogSQL(context, dbName)) {

    override fun packageData(events: List<DBData>): String {
        val result = JSONObject()
        val array = JSONArray()

        for (data in events) {
            // Each row must hold JSON object text, otherwise the JSONObject constructor throws
            // JSONException and packaging fails.
            array.put(JSONObject(data.data))
        }

        result.put("logs", array)

        return result.toString()
    }

    override fun getAPI(): String {
        return api
    }
}
