/*
 * Three states a subscription interval can be in: active, idle or paused.
 */
package com.yh.sdk.pay.google.interval

enum class IntervalStatus {
    // 当用户的套餐处于首个付款周期或自动续期的状态 (包括已取消但尚未过期的套餐).
    STATE_ACTIVE,

    STATE_IDLE,

    // 由于用户未更改其付款方式,用户的套餐处于结算暂停状态.
    STATE_PAUSE,
}
