/*
 * Defines the string keys for game log fields: short and full message, app version, uid and source
 * id.
 */
package com.yh.sdk.logdelivery.constant

object GameLogConstants {

    // 游戏服描述信息
    const val SHORT_MESSAGE = "short_message"

    const val FULL_MESSAGE = "full_message"
    const val APP_VERSION = "app_version"
    const val UID = "uid"
    const val SOURCE_ID = "source_id"
}
