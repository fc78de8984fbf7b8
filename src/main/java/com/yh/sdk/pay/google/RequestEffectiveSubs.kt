/*
 * Queries subscription purchases, keeps those both purchased and acknowledged, and passes the
 * callback a JSON object keyed by product id, each value holding that purchase's auto-renew flag;
 * any thrown error is logged and reported with its CodeException code, or -1 otherwise.
 */
package com.yh.sdk.pay.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.yh.sdk.common.callback.InnerCallback
import com.yh.sdk.pay.google.utils.PayLogUtils
import org.json.JSONObject

suspend fun requestEffectiveSubs(callback: InnerCallback<JSONObject>?) {
    val payGoogleAction = PayGoogleAction()

    val result = JSONObject()

    try {
        // If the query returns null, nothing is added and success still reports an empty object.
        payGoogleAction.queryPurchases(BillingClient.SkuType.SUBS, null)?.filter {
            it.second.purchaseState == Purchase.PurchaseState.PURCHASED &&
                    it.second.isAcknowledged
        }?.forEach {
            // A purchase with no product id lands under an empty key, and a repeated first product
            // id overwrites the earlier entry.
            result.put(it.second.products.firstOrNull() ?: "", JSONObject().apply {
                put("is_auto_renewing", it.second.isAutoRenewing)
            })
        }
        PayLogUtils.i("requestEffectiveSubsSuccess", mapOf("data" to payGoogleAction.extras))
        callback?.onSuccess(result)
    } catch (e: Throwable) {
        if (e is CodeException) {
            RequestEffectiveSubsFailedLog(payGoogleAction)(e.code, e.message)
            callback?.onFailure(e.code, e.message)
        } else {
            RequestEffectiveSubsFailedLog(payGoogleAction)(-1, e.message)
            callback?.onFailure(-1, e.message)
        }
    }

}
