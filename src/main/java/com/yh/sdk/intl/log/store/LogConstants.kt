package com.yh.sdk.intl.log.store

/**
 * 固定JSON数据Key
 */
object LogConstants {
    const val OS = "os"                         // 系统类型
    const val SDK = "sdk"                       // SDK类型
    const val SDK_VERSION = "sdk_version"       // SDK版本号
    const val EVENT = "event"                   // 事件名称
    const val MSG = "msg"                       // 事件信息
    const val ATTRIBUTES = "attributes"         // 事件属性扩展
    const val LOG_LEVEL = "log_level"           // 日志类型
    const val CLIENT_SESSION = "client_session" // 会话ID
    const val LOG_TIME = "log_time"             // 日志生成时间戳
    const val PACKAGE_NAME = "package_name"     // 包名
    const val RN_VERSION = "rn_version"         // RN Bundle版本号
    const val LOG_ID = "log_id"                 // 日志ID
}
