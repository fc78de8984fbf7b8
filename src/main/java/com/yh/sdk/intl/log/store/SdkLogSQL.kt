/*
 * Helper bound to the yh-sdk-log.db file at version 1, using the default log table.
 */
package com.yh.sdk.intl.log.store

import android.content.Context

internal class SdkLogSQL(context: Context) : BaseSQLiteHelper(context, "yh-sdk-log.db", 1)
