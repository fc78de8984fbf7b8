/*
 * Callable that asks payGoogleAction to show its progress UI each time it is invoked.
 */
package com.yh.sdk.pay.google

import kotlinx.coroutines.CoroutineScope

internal class YHPayPurchaseShowProgress(
    private val payGoogleAction: PayGoogleAction,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        payGoogleAction.showProgressUI()
    }

}
