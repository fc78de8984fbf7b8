/*
 * Flattens each emitted list of SKU-type/purchase pairs into single emissions, in list order, and
 * cancels the collecting coroutine's context when a list is null or empty.
 */
package com.yh.sdk.pay.google

import com.android.billingclient.api.Purchase

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector

class PairEmitCollector<T>(private val collector: FlowCollector<Pair<String, Purchase>>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        val list = value as List<Pair<String, Purchase>>?
        // nothing left to handle: stop the surrounding coroutine
        if (list.isNullOrEmpty()) {
            coroutineContext.cancel()
            // Cancelling the context does not throw here, so this return is what stops the method.
            return
        }
        list.forEach {
            collector.emit(it)
        }
    }
}
