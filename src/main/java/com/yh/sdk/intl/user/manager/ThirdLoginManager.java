/*
 * Contract shared by each third-party login provider. Extending ActivityResultCallback lets a
 * provider finish flows it started with startActivityForResult.
 */
package com.yh.sdk.intl.user.manager;

import com.yh.sdk.common.callback.InnerCallback;
import com.yh.sdk.intl.callback.ActivityResultCallback;
import com.yh.sdk.intl.user.bean.LoginInfo;
import com.yh.sdk.intl.user.callback.LogoutCallback;

public interface ThirdLoginManager extends ActivityResultCallback {

    /**
     * 第三方的登录操作
     */
    void login(InnerCallback<LoginInfo> callback);

    /**
     * 第三方的登出操作
     */
    void logout(LogoutCallback callback);

}
