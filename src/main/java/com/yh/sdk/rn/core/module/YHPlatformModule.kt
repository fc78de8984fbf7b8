/*
 * Exposes SDK and device data to React Native JavaScript and carries replies from JavaScript back
 * to the native and Unity callers. Most methods are one-shot calls that read a value from YHSDK,
 * DeviceInfoStore or PresetUtils and settle the promise at once. onInvokeMethodCallback and
 * onOpenPageCallback route results by the prefix of callbackId. selectResources keeps the
 * FileChooseAction it creates in a field, so onCatalystInstanceDestroy can release it when the
 * bridge shuts down. Failures are reported in different ways: getGoogleId resolves an empty
 * string, getIpConfig and selectResources reject, and a bad IP payload resolves an empty map.
 */
package com.yh.sdk.rn.core.module

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.yh.sdk.common.callback.InnerCallback
import com.yh.sdk.intl.core.YHSDK
import com.yh.sdk.intl.util.DeviceInfoStore
import com.yh.sdk.rn.core.YHReactNative
import com.yh.sdk.rn.core.module.entity.ResourceListEntity
import com.yh.sdk.rn.core.module.filechoose.FileChooseAction
import com.yh.sdk.rn.core.platform.sdk.RNSdkWrapper
import com.yh.sdk.rn.core.platform.unity.RNUnityMessage
import com.yh.sdk.rn.core.utils.ArgumentsUtils
import com.yh.sdk.rn.core.utils.PresetUtils
import com.yh.sdk.rn.core.utils.RNCoreLogUtils
import com.yh.sdk.common.util.GsonUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * 管理RN与原生之间数据交互
 */
@ReactModule(name = YHPlatformModule.NAME)
class YHPlatformModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    companion object {
        const val NAME = "YHPlatform"

        // 文件选择的requestCode
        internal const val FILE_CHOOSER_REQUEST_CODE = 20001
    }

    override fun getName() = NAME

    // 文件选择
    private var mFileChooseAction: FileChooseAction? = null


    override fun getConstants(): MutableMap<String, Any?> {
        RNCoreLogUtils.rnInvokeDebug("YHPlatformModule.getConstants")
        val constants: MutableMap<String, Any?> = mutableMapOf()
        constants["packageId"] = YHSDK.sharedInstance().packageId
        constants["packageName"] = YHSDK.sharedInstance().packageName
        val info = YHReactNative.getRNBundleInfo()
        constants["bundleVersion"] = info.version
        // globalConfig goes through toString and is parsed again as a JSONObject before it becomes
        // a WritableMap; when the bundle info has no globalConfig the constant is null.
        constants["globalConfig"] =
            info.globalConfig?.let { ArgumentsUtils.jsonToWritableMap(JSONObject(it.toString())) }
        return constants
    }

    /**
     * 获取GoogleId
     */
    @ReactMethod
    fun getGoogleId(promise: Promise) {
        RNCoreLogUtils.rnInvokeDebug("getGoogleId")
        YHSDK.sharedInstance().getGoogleId(
            object : InnerCallback<String> {
                override fun onSuccess(data: String?) {
                    promise.resolve(data)
                }

                override fun onFailure(code: Int, message: String?) {
                    // Failure resolves "" instead of rejecting, so JavaScript sees an empty string
                    // both on failure and when the SDK returns an empty id.
                    promise.resolve("")
                }
            }
        )
    }

    /**
     * 获取ipConfig
     */
    @ReactMethod
    fun getIpConfig(isFlush: Boolean, promise: Promise) {
        RNCoreLogUtils.rnInvokeDebug("getIpConfig")
        YHSDK.sharedInstance()
            .getIPConfig(isFlush, object : InnerCallback<String> {
                override fun onSuccess(data: String) {
                    try {
                        // A payload that is not a JSON object is not treated as an error; the
                        // catch below resolves an empty map.
                        promise.resolve(ArgumentsUtils.jsonToWritableMap(JSONObject(data)))
                    } catch (e: JSONException) {
                        promise.resolve(Arguments.createMap())
                    }
                }

                override fun onFailure(code: Int, message: String?) {
                    // The numeric SDK code is turned into the string reject code, so 404 becomes
                    // "404".
                    promise.reject(code.toString(), message)
                }
            })
    }

    /**
     * 设置用户是否同意隐私政策
     */
    @ReactMethod
    fun setUserAgreementState(isAgree: Boolean) {
        RNCoreLogUtils.rnInvokeDebug("setUserAgreementState")
        DeviceInfoStore.setPrivacyPolicyState(isAgree)
    }

    /**
     * 获取用户是否同意隐私政策
     */
    @ReactMethod
    fun getUserAgreementState(promise: Promise) {
        RNCoreLogUtils.rnInvokeDebug("getUserAgreementState")
        promise.resolve(DeviceInfoStore.getPrivacyPolicyState())
    }

    /**
     * 获取Locale
     */
    @ReactMethod
    fun getLocale(promise: Promise) {
        RNCoreLogUtils.rnInvokeDebug("getLocale")
        promise.resolve(YHSDK.sharedInstance().locale)
    }

    /**
     * 显示隐私政策
     */
    @ReactMethod
    fun showPrivacy(url: String) {
        RNCoreLogUtils.rnInvokeDebug("showPrivacy")
        YHSDK.sharedInstance().showPrivacyPolicy(url)
    }

    /**
     * 调用函数回调
     */
    @ReactMethod
    @Throws(JSONException::class)
    fun onInvokeMethodCallback(callbackId: String?, data: String?, keepAlive: Boolean?) {
        RNCoreLogUtils.rnInvokeDebug("onInvokeMethodCallback")
        // A null or empty id is dropped without a reply, since there is no promise here to settle.
        if (callbackId.isNullOrEmpty()) {
            return
        }
        // Only "UNITY-" and "NATIVE-" ids are forwarded, and any other prefix is ignored. A null
        // keepAlive becomes false and a null data becomes "".
        if (callbackId.startsWith("UNITY-")) {
            RNUnityMessage.onInvokeMethodCallback(callbackId, keepAlive ?: false, data ?: "")
        } else if (callbackId.startsWith("NATIVE-")) {
            RNSdkWrapper.onInvokeMethodCallback(callbackId, keepAlive ?: false, data ?: "")
        }
    }

    /**
     * 打开界面回调
     */
    @ReactMethod
    @Throws(JSONException::class)
    fun onOpenPageCallback(callbackId: String?, data: String?) {
        RNCoreLogUtils.rnInvokeDebug("onOpenPageCallback")
        if (callbackId.isNullOrEmpty()) {
            return
        }
        // This uses the same prefix routing as onInvokeMethodCallback, but without keepAlive.
        if (callbackId.startsWith("UNITY-")) {
            RNUnityMessage.onOpenPageCallback(callbackId, data ?: "")
        } else if (callbackId.startsWith("NATIVE-")) {
            RNSdkWrapper.onOpenPageCallback(callbackId, data ?: "")
        }
    }

    /**
     * 外部宿主通信
     */
    @ReactMethod
    fun sendMessageToHost(data: String?) {
        // This is the only bridge method here that logs nothing, and a null payload is sent as "".
        RNUnityMessage.sendMessageToUnity(data ?: "")
    }

    /**
     * 获取urls
     */
    @ReactMethod
    fun getBaseUrl(promise: Promise) {
        RNCoreLogUtils.rnInvokeDebug("getBaseUrl")
        // When there are no init options or no urlsJson, an empty map is resolved instead of null.
        promise.resolve(
            ArgumentsUtils.jsonToWritableMap(
                YHSDK.sharedInstance().initOptions?.urlsJson ?: JSONObject()
            )
        )
    }

    /**
     * 获取预置数据
     */
    @ReactMethod
    fun getPresetAttribute(promise: Promise) {
        RNCoreLogUtils.rnInvokeDebug("getPresetAttribute")
        promise.resolve(Arguments.makeNativeMap(PresetUtils.getPreset()))
    }

    /**
     * 选择资源
     */
    @ReactMethod
    fun selectResources(
        type: String, resourceNumber: Int, promise: Promise
    ) {
        RNCoreLogUtils.rnInvokeDebug("selectResources")
        // Each call replaces the field, so only the latest action can be reached by
        // onCatalystInstanceDestroy.
        mFileChooseAction = FileChooseAction()
        mFileChooseAction?.chooseResources(type, resourceNumber, object : InnerCallback<ResourceListEntity> {
            override fun onSuccess(data: ResourceListEntity?) {
                // The entity is serialized to a Gson tree and then converted, so the JavaScript
                // object keeps Gson's field names.
                promise.resolve(
                    ArgumentsUtils.gsonToWritableMap(
                        GsonUtils.gson().toJsonTree(data)
                    )
                )
            }

            override fun onFailure(code: Int, message: String?) {
                promise.reject(code.toString(), message)
            }
        })
    }

    // 清除处理
    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()
        // A safe call is used because the field stays null if selectResources never ran.
        mFileChooseAction?.onDestroy()
    }

}
