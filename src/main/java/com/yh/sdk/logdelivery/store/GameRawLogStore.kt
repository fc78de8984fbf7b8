/*
 * Game log store that sends stored rows unparsed, as string elements of a "logs" array, to the
 * endpoint given at construction.
 */
package com.yh.sdk.logdelivery.store

import android.content.Context
import com.yh.sdk.intl.log.store.DBData
import org.json.JSONArray
import org.json.JSONObject

class GameRawLogStore(context: Context, dbName: String, private val api: String) :
    BaseGameLogStore(GameLogSQL(context, dbName)) {

    override fun packageData(events: List<DBData>): String {
        val result = JSONObject()
        val array = JSONArray()

        for (data in events) {
            // Rows go in as plain strings, so a row holding JSON appears escaped inside the array,
            // not as a nested object.
            array.put(data.data)
        }

        result.put("logs", array)
        return result.toString()
    }

    override fun getAPI(): String {
        return api
    }
}
