/*
 * SQLite helper for game logs, opened on the given database name at schema version 1.
 */
package com.yh.sdk.logdelivery.store

import android.content.Context
import com.yh.sdk.intl.log.store.BaseSQLiteHelper

class GameLogSQL(context: Context, dbName: String) : BaseSQLiteHelper(context, dbName, 1) {
}
