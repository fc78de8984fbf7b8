/*
 * Static entry points that Unity calls on Android. init stores the name of the Unity game object
 * that receives callbacks and starts the platform with the given options. Asynchronous calls
 * (image upload, IP lookup, Google ID, saving media) report back by building a JSON or plain
 * string and passing it to sendMessage. sendMessage delivers it to that game object under a fixed
 * method name per operation. Simple getters return their value directly. Until init sets a
 * non-empty object name, sendMessage drops every callback.
 */
package com.yh.sdk.intl;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;
import com.yh.sdk.common.callback.InnerCallback;
import com.yh.sdk.common.network.bean.FileFormPart;
import com.yh.sdk.common.network.callback.JsonResponseCallback;
import com.yh.sdk.common.util.HttpUtils;
import com.yh.sdk.common.util.MediaUtils;
import com.yh.sdk.intl.bean.InitOptions;
import com.yh.sdk.intl.constant.YHCode;
import com.yh.sdk.intl.core.YHSDK;
import com.yh.sdk.intl.network.YHHttpHeaders;
import com.yh.sdk.intl.util.CoreLogUtils;
import com.yh.sdk.intl.util.InAppReviewUtils;
import com.yh.sdk.intl.websocket.WebSocketManager;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供Unity调用的方法
 */
public class UnityWrapper {

    /**
     * Target of every callback sent through the two-argument sendMessage. It is null until init
     * runs, and callbacks are discarded while it is null or empty.
     */
    private static String sGameObject = null;

    /**
     * @param gameObject 回调父对象，用于回调
     * @param appId      AppId
     * @param appKey     AppKey
     * @param locale     语言
     */
    public static void init(String gameObject, String appId, String appKey, String locale, String urlsJson) {
        CoreLogUtils.unityInvokeDebug("init");

        // Set before platform init so any later sendMessage can reach Unity.
        sGameObject = gameObject;
        InitOptions initOptions = new InitOptions.Builder()
                .appId(appId)
                .appKey(appKey)
                .locale(locale)
                .urlsJson(urlsJson)
                .build();

        YHPlatform.init(initOptions);
    }

    //region  UploadImageHandler

    /**
     * @param token 上传接口使用的token
     * @param bytes 图片数据（bytes[]）
     */
    public static void uploadImage(String token, byte[] bytes) {
        CoreLogUtils.unityInvokeDebug("uploadImage");

        // 获取上传url
        String uploadUrl = YHSDK.sharedInstance().getInitOptions().getUrlsJson().optString("YHFileUpload");

        Map<String, Object> params = new HashMap<>();
        // The image goes out as a multipart part named img with a fixed file name. The bytes are
        // passed as given.
        FileFormPart fileFormPart = new FileFormPart();
        fileFormPart.setFileName("tempImg");
        fileFormPart.setByteArray(bytes);
        params.put("img", fileFormPart);

        // Whichever branch runs, Unity is told under OnImageUploadFinish.
        HttpUtils.postMultipart(uploadUrl, token, true, params,
                YHHttpHeaders.getCommonHeaders(),
                null,
                new JsonResponseCallback() {
                    @Override
                    protected void onSucceed(JSONObject jsonObject) {
                        // The raw response JSON is forwarded, or an empty string if the body
                        // parsed to null.
                        sendMessage("OnImageUploadFinish", jsonObject != null ? jsonObject.toString() : "");
                    }

                    @Override
                    public void onFailed(int errorCode, Throwable e) {
                        JSONObject jsonObject = new JSONObject();
                        // Any exception while filling the JSON is swallowed, so Unity still gets a
                        // message, possibly with fewer fields.
                        try {
                            jsonObject.put("code", YHCode.NETWORK_ERROR);
                            jsonObject.put("message", e.getMessage());
                        } catch (Exception ignored) {
                        }
                        sendMessage("OnImageUploadFinish", jsonObject.toString());
                    }
                });

    }

    //endregion

    /**
     * IP归属地
     *
     * @param isIgnoreCache 是否忽略本地缓存，强制请求
     */
    public static void getIpConfig(boolean isIgnoreCache) {
        CoreLogUtils.unityInvokeDebug("getIpConfig");

        // OnGetIpConfigCallback receives code 0 with the parsed data on success, or the SDK's
        // error code and message on failure.
        YHSDK.sharedInstance().getIPConfig(isIgnoreCache, new InnerCallback<String>() {
            @Override
            public void onSuccess(String ipConfig) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", 0);
                    // If ipConfig is not valid JSON, the parse throws after code was set, so Unity
                    // receives just {"code":0} with no data field.
                    JSONObject dataJsonObj = new JSONObject(ipConfig);
                    jsonObject.put("data", dataJsonObj);
                } catch (JSONException ignored) {
                }
                sendMessage("OnGetIpConfigCallback", jsonObject.toString());
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", errorCode);
                    jsonObject.put("message", errorMsg);
                } catch (Exception ignored) {
                }
                sendMessage("OnGetIpConfigCallback", jsonObject.toString());
            }
        });
    }

    public static void getGoogleId() {
        CoreLogUtils.unityInvokeDebug("getGoogleId");

        // Unity gets the plain ID string here, not JSON.
        YHSDK.sharedInstance().getGoogleId(new InnerCallback<String>() {
            @Override
            public void onSuccess(String googleId) {
                sendMessage("OnGetGoogleIdCallback", googleId);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Failure sends an empty string with no error code, so an empty ID is how Unity
                // sees a failure.
                sendMessage("OnGetGoogleIdCallback", "");
            }
        });
    }

    public static String getVisitorId() {
        CoreLogUtils.unityInvokeDebug("getVisitorId");

        // Returned synchronously to the Unity caller; no callback is involved.
        return YHSDK.sharedInstance().getVisitorId();
    }

    public static String getPackageId() {
        CoreLogUtils.unityInvokeDebug("getPackageId");

        return YHSDK.sharedInstance().getPackageId();
    }

    public static void setLocale(String locale) {
        CoreLogUtils.unityInvokeDebug("setLocale");

        YHSDK.sharedInstance().setLocale(locale);
    }

    public static void connectWebSocket(String socketUrl, int recordLength, String topic) {
        CoreLogUtils.unityInvokeDebug("connectWebSocket");

        WebSocketManager.sharedInstance().connect(socketUrl, recordLength, topic);
    }

    //region 语言

    /**
     * 获取当前系统语言
     */
    public static String getSystemLanguage() {
        CoreLogUtils.unityInvokeDebug("getSystemLanguage");

        return YHSDK.sharedInstance().getSystemLanguage();
    }

    /**
     * 获取当前国家
     */
    public static String getSystemCountry() {
        CoreLogUtils.unityInvokeDebug("getSystemCountry");

        return YHSDK.sharedInstance().getSystemCountry();
    }

    //endregion

    //region 应用内评论

    /**
     * 检查是否符合触发条件并提前请求弹窗
     */
    public static void preInAppReview() {
        CoreLogUtils.unityInvokeDebug("preInAppReview");

        InAppReviewUtils.preInAppReview();
    }

    /**
     * 检查是否符合触发条件并打开应用内评论弹窗
     */
    public static void openInAppReview() {
        CoreLogUtils.unityInvokeDebug("openInAppReview");

        InAppReviewUtils.openInAppReview();
    }

    /**
     * 检查是否符合触发条件并打开应用内评论弹窗
     */
    public static void openInAppReviewWithPolicy() {
        CoreLogUtils.unityInvokeDebug("openInAppReviewWithPolicy");

        InAppReviewUtils.openInAppReviewWithPolicy();
    }

    //endregion

    //region 存储到相册

    public static void saveMediaToPhotosAlbum(String resourceName, String mediaType) {
        // Any mediaType other than Image, in any letter case, is treated as video. This includes
        // null, since the call is on the literal.
        MediaUtils.MediaType type = "Image".equalsIgnoreCase(mediaType) ? MediaUtils.MediaType.IMAGE : MediaUtils.MediaType.VIDEO;

        // The callback's result is mapped to JSON: code 0 with data.uri on success. Failures get a
        // negative code: -1 missing permission, -2 denied permission, -3 file not found, -4
        // anything else.
        MediaUtils.copyToAlbumJava(
                YHSDK.sharedInstance().getActivity(),
                resourceName,
                type,
                result -> {
                    JsonObject jsonObject = new JsonObject();
                    if (result.isSuccess()) {
                        Uri uri = result.getOrNull();
                        if (uri != null) {
                            jsonObject.addProperty("code", 0);
                            JsonObject dataJsonObj = new JsonObject();
                            dataJsonObj.addProperty("uri", uri.toString());
                            jsonObject.add("data", dataJsonObj);
                        } else {
                            // A success that yields no URI is still reported as a failure, using
                            // code -4.
                            jsonObject.addProperty("code", -4);
                            jsonObject.addProperty("message", "uri is empty");
                        }
                    } else {
                        Throwable throwable = result.exceptionOrNull();

                        if (throwable instanceof MediaUtils.MissingPermissionException) {
                            jsonObject.addProperty("code", -1);
                            jsonObject.addProperty("message", throwable.getMessage());
                        } else if (throwable instanceof MediaUtils.DeniedPermissionException) {
                            jsonObject.addProperty("code", -2);
                            jsonObject.addProperty("message", throwable.getMessage());
                        } else if (throwable instanceof FileNotFoundException) {
                            jsonObject.addProperty("code", -3);
                            jsonObject.addProperty("message", throwable.getMessage());
                        } else {
                            jsonObject.addProperty("code", -4);
                            // Guards against a failure without an exception, which then reports
                            // "unknown error".
                            jsonObject.addProperty("message",
                                    throwable != null ? throwable.getMessage() : "unknown error"
                            );
                        }
                    }

                    sendMessage("OnSaveMediaFinish", jsonObject.toString());
                    // Returns null only to satisfy the callback's required return type.
                    return null;
                });
    }

    //endregion

    public static void sendMessage(String methodName, String message) {
        // Uses the game object stored by init.
        sendMessage(sGameObject, methodName, message);
    }

    public static void sendMessage(String gameObject, String methodName, String message) {
        // Skips delivery when the target name is null or empty, for example before init.
        if (TextUtils.isEmpty(gameObject)) {
            return;
        }
        UnityPlayer.UnitySendMessage(gameObject, methodName, message);
        // Logged only after the message is handed to Unity, so dropped messages leave no callback
        // log.
        CoreLogUtils.unityCallbackDebug(methodName);
    }
}
