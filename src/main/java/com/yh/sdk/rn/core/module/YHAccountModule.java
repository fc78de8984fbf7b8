/*
 * Exposes account calls to JavaScript under the module name YHAccount and forwards each one to the
 * YHAccount and YHSDK classes. Results that come back as org.json objects are turned into bridge
 * maps by ArgumentsUtils.jsonToWritableMap before a promise is resolved. updatePlayerId returns
 * nothing to its caller.
 */
package com.yh.sdk.rn.core.module;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.yh.sdk.common.callback.InnerCallback;
import com.yh.sdk.intl.core.YHSDK;
import com.yh.sdk.intl.user.YHAccount;
import com.yh.sdk.intl.user.bean.LoginInfo;
import com.yh.sdk.intl.user.bean.UserInfo;
import com.yh.sdk.rn.core.utils.ArgumentsUtils;
import com.yh.sdk.rn.core.utils.RNCoreLogUtils;

@ReactModule(name = YHAccountModule.NAME)
public class YHAccountModule extends ReactContextBaseJavaModule {

    /**
     * JavaScript finds the module by this string, which getName returns and the ReactModule
     * annotation also uses.
     */
    static final String NAME = "YHAccount";

    public YHAccountModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * 获取当前用户信息
     */
    @ReactMethod
    public void getOldUserInfo(Promise promise) {
        RNCoreLogUtils.rnInvokeDebug("getOldUserInfo");
        UserInfo info = YHAccount.getCurrentUserInfo();
        // With no current user the promise resolves with null rather than rejecting, so callers
        // must check for an empty result.
        WritableMap map = info != null ? ArgumentsUtils.jsonToWritableMap(info.toJSONObject()) : null;
        promise.resolve(map);
    }

    /**
     * 三方账号登录
     */
    @ReactMethod
    public void thirdPartyAuth(int type, Promise promise) {
        RNCoreLogUtils.rnInvokeDebug("thirdPartyAuth");

        // The promise is settled only inside this callback: success resolves with the login info
        // as a map, and failure rejects with the numeric code turned into a string, e.g. -1
        // becomes the code "-1".
        YHAccount.thirdPartyAuth(type, new InnerCallback<LoginInfo>() {

            @Override
            public void onSuccess(LoginInfo loginInfo) {
                WritableMap map = ArgumentsUtils.jsonToWritableMap(loginInfo.toJSONObject());
                promise.resolve(map);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                promise.reject(String.valueOf(errCode), errMsg);
            }
        });
    }

    /**
     * 更新 playerId
     */
    @ReactMethod
    public void updatePlayerId(String playerId) {
        RNCoreLogUtils.rnInvokeDebug("updatePlayerId");

        YHSDK.sharedInstance().setPlayerId(playerId);
    }
}
