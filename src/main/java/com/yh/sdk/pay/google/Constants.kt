/*
 * Key names for payment record fields: Google order id, backend pay id, product, role, SKU type
 * and detail, retrieve flag, purchase, error code and message.
 */
package com.yh.sdk.pay.google

object Constants {

    const val GOOGLE_ORDER_ID = "google_order_id"

    // 我们后台订单 id
    const val PAY_ID = "pay_id"
    const val PRODUCT_ID = "product_id"
    const val ROLE_ID = "role_id"
    const val SKU_TYPE = "sku_type"
    const val SKU_DETAIL = "sku_detail"
    const val IS_RETRIEVE = "is_retrieve"
    const val PURCHASE = "purchase"
    const val CODE = "code"
    const val ERR_MSG = "err_msg"

}
