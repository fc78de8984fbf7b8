package com.yh.sdk.pay.google

/**
 * Codes fall into separate ranges: 0 for success, small negatives for the SDK, -1000 to -1007 for
 * Google Play, and positive values for the server. GOOGLE_ERROR is also the fallback for billing
 * codes CodeException does not map, and it is distinct from SDK_UNKNOWN_ERROR.
 */
object PayCodes {

    /**
     * 成功
     */
    const val SUCCESS = 0

    /**
     * SDK
     */
    /**
     * 未知错误
     */
    const val SDK_UNKNOWN_ERROR = -1

    /**
     * 用户取消支付
     */
    const val SDK_USER_CANCEL = -2

    /**
     * 在 Google 后台配置的产品 ID 与本地 Google 获取到的不符合，或者其它数据上的未找到异常
     */
    const val SDK_NOT_FOUND_PRODUCT = -3

    /**
     * 网络请求错误
     */
    const val SDK_NETWORK_ERROR = -4

    /**
     * Google 错误
     */

    /**
     * 未知错误
     */
    const val GOOGLE_ERROR = -1000

    /**
     * Google 服务超时或网络错误
     */
    const val GOOGLE_SERVICE_TIMEOUT = -1001

    /**
     * 当前设备不支持请求的功能
     */
    const val GOOGLE_FEATURE_NOT_SUPPORT = -1002

    /**
     * 与 Google Play 服务的连接已断开
     */
    const val GOOGLE_SERVICE_DISCONNECTED = -1003

    /**
     * Google Play 服务不可用
     */
    const val GOOGLE_SERVICE_UNAVAILABLE = -1004

    /**
     * Google Play 结算不可用
     */
    const val GOOGLE_BILLING_UNAVAILABLE = -1005

    /**
     * 请求的商品不可用
     */
    const val GOOGLE_ITEM_UNAVAILABLE = -1006

    /**
     * 该商品已经拥有
     */
    const val GOOGLE_ITEM_ALREADY_OWNED = -1007

    /**
     * Server
     */
    /**
     * 未知
     */
    const val SERVER_UNKNOWN_ERROR_CODE = 2

    /**
     * 没有读取到之前补单成功的订单，验证 Google 订单返回了错误
     */
    const val SERVER_VERIFY_FAILED = 6002

    /**
     * 该角色的支付功能已关闭
     */
    const val SERVER_ROLE_PAY_CLOSED = 6008

    /**
     * 全局支付功能已关闭
     */
    const val SERVER_PAY_CLOSED = 6009

}
