/*
 * Exposes static entry points for Unity callers. Each one logs a unity_invoke_ debug line and then
 * forwards to the gift-code or words singleton. The words checks return their result directly,
 * while the gift-code exchange answers later through a Unity message.
 */
package com.yh.sdk.gmb

import com.yh.sdk.gmb.gift.YHGmbGiftCode
import com.yh.sdk.gmb.utils.GmbLogUtils
import com.yh.sdk.gmb.words.YHGmbWords
import com.yh.sdk.intl.UnityWrapper
import kotlin.jvm.JvmStatic

object GmbUnityWrapper {
    @JvmStatic
    fun exchangeGiftCode(roleId: String?, giftCode: String?) {
        GmbLogUtils.unityInvokeDebug("exchangeGiftCode")
        // The exchange is asynchronous: its JSONObject result is sent as a string to the
        // OnReceiveExchangeGiftCode message, and nothing is returned here.
        YHGmbGiftCode.sharedInstance().exchangeGiftCode(
            roleId, giftCode
        ) { result ->
            UnityWrapper.sendMessage("OnReceiveExchangeGiftCode", result.toString())
        }
    }

    @JvmStatic
    fun containsWords(situation: String?, text: String?): Boolean {
        GmbLogUtils.unityInvokeDebug("containsWords")
        return YHGmbWords.sharedInstance().contains(situation, text)
    }

    @JvmStatic
    fun replaceWords(situation: String?, text: String?, replace: String?): String {
        GmbLogUtils.unityInvokeDebug("replaceWords")
        return YHGmbWords.sharedInstance().replace(situation, text, replace)
    }

}
