/*
 * Transcodes videos for JavaScript. The resource list is converted from a ReadableArray into a
 * Gson tree and then into ResourceEntity objects. The options map becomes a DefaultVideoStrategy.
 * Both go to VideoTranscoder, whose result list is serialized back into a WritableArray that
 * resolves the promise, while failures reject with the code as a string.
 */
package com.yh.sdk.rn.core.module

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.google.gson.reflect.TypeToken
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy
import com.otaliastudios.transcoder.strategy.TrackStrategy
import com.yh.sdk.common.callback.InnerCallback
import com.yh.sdk.common.util.GsonUtils
import com.yh.sdk.rn.core.module.entity.ResourceEntity
import com.yh.sdk.rn.core.module.filechoose.VideoTranscoder
import com.yh.sdk.rn.core.utils.ArgumentsUtils
import com.yh.sdk.rn.core.utils.RNCoreLogUtils

/**
 * 视频转码
 */
@ReactModule(name = YHTranscoderModule.NAME)
class YHTranscoderModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    companion object {
        const val NAME = "YHTranscoderModule"
    }

    override fun getName() = NAME

    /**
     * 转码
     */
    @ReactMethod
    fun transcoder(
        data: ReadableArray, options: ReadableMap, promise: Promise
    ) {
        RNCoreLogUtils.rnInvokeDebug("transcoder")
        // A parse failure gives a null list, which is still passed on to VideoTranscoder instead
        // of being rejected here.
        val fileResourceList = runCatching {
            GsonUtils.gson().fromJson<List<ResourceEntity>>(
                ArgumentsUtils.readableArrayToGson(data),
                object : TypeToken<List<ResourceEntity>>() {}.type
            )
        }.getOrNull()
        val jsonObject = ArgumentsUtils.readableMapToJson(options)
        // Each missing key uses its own default, so options {bitRate: 1000000} give an exact 720
        // and 1280 size, 30 fps, a key frame interval of 3 and 1 Mbps. If the map cannot be
        // converted, the strategy is null.
        val videoStrategy: TrackStrategy? = if (jsonObject != null) {
            DefaultVideoStrategy.exact(
                jsonObject.optInt("firstSize", 720), jsonObject.optInt("secondSize", 1280)
            ).bitRate(jsonObject.optLong("bitRate", 2000000))
                .frameRate(jsonObject.optInt("frameRate", 30))
                .keyFrameInterval(jsonObject.optDouble("keyFrameInterval", 3.0).toFloat()).build()
        } else {
            null
        }
        VideoTranscoder.transcoder(fileResourceList, videoStrategy,
            object : InnerCallback<List<ResourceEntity>> {
                override fun onSuccess(data: List<ResourceEntity>?) {
                    // The entities are serialized to a Gson tree and then to a WritableArray,
                    // keeping Gson's field names.
                    promise.resolve(
                        ArgumentsUtils.gsonArrayToWritableArray(
                            GsonUtils.gson().toJsonTree(data)
                        )
                    )
                }

                override fun onFailure(code: Int, message: String?) {
                    promise.reject(code.toString(), message)
                }
            }
        )
    }

}
