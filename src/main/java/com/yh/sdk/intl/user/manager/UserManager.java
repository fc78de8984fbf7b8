/*
 * Contract for account-level operations: reading the signed-in user and logging out of every
 * third-party provider at once.
 */
package com.yh.sdk.intl.user.manager;

import com.yh.sdk.intl.user.bean.UserInfo;
import com.yh.sdk.intl.user.callback.LogoutCallback;

public interface UserManager {

    /**
     * 获取当前登录的用户信息
     */
    UserInfo getCurrentUserInfo();

    /**
     * 各三方的登出操作
     */
    void allThirdLogout(LogoutCallback callback);
}
