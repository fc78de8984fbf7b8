/*
 * Static entry points for account features that look up managers in ManagerRegistry by name and
 * delegate to them. Current-user queries and logout of all third-party sessions go to the manager
 * registered as "UserManager", while third-party authorization maps a LoginType channel id to one
 * of five named login managers. Each call casts the looked-up manager to the type it expects.
 */
package com.yh.sdk.intl.user;

import com.yh.sdk.common.callback.InnerCallback;
import com.yh.sdk.intl.user.bean.LoginInfo;
import com.yh.sdk.intl.user.bean.UserInfo;
import com.yh.sdk.intl.user.callback.LogoutCallback;
import com.yh.sdk.intl.user.constant.LoginType;
import com.yh.sdk.intl.user.constant.YHAccountCode;
import com.yh.sdk.intl.user.manager.ManagerRegistry;
import com.yh.sdk.intl.user.manager.ThirdLoginManager;
import com.yh.sdk.intl.user.manager.UserManager;

/**
 * 用户系统插件
 */
public class YHAccount {

    /**
     * 获取当前登录的用户信息
     *
     * @return 当前登录的用户信息
     */
    public static UserInfo getCurrentUserInfo() {
        return ((UserManager) ManagerRegistry.getManager("UserManager")).getCurrentUserInfo();
    }

    /**
     * 注销所有三方登录授权状态
     *
     * @param callback 第三方 logout 成功与否
     */
    public static void allThirdLogout(LogoutCallback callback) {
        ((UserManager) ManagerRegistry.getManager("UserManager")).allThirdLogout(callback);
    }

    /**
     * 三方登录授权
     *
     * @param channelId 三方渠道 id
     * @param callback  三方登录授权的回调
     */
    public static void thirdPartyAuth(int channelId, InnerCallback<LoginInfo> callback) {
        ThirdLoginManager loginManager;
        // Example: LoginType.GOOGLE selects "GoogleLoginManager"; an id outside the five cases
        // falls to default.
        switch (channelId) {
            case LoginType.GOOGLE:
                loginManager = (ThirdLoginManager) ManagerRegistry.getManager("GoogleLoginManager");
                break;
            case LoginType.HUAWEI:
                loginManager = (ThirdLoginManager) ManagerRegistry.getManager("HuaweiLoginManager");
                break;
            case LoginType.LINE:
                loginManager = (ThirdLoginManager) ManagerRegistry.getManager("LineLoginManager");
                break;
            case LoginType.FACEBOOK:
                loginManager = (ThirdLoginManager) ManagerRegistry.getManager("FacebookLoginManager");
                break;
            case LoginType.TWITTER:
                loginManager = (ThirdLoginManager) ManagerRegistry.getManager("TwitterLoginManager");
                break;
            default:
                loginManager = null;
                break;
        }
        // A null manager, whether from an unsupported id or a lookup that yields null, reports
        // AUTHENTICATION_ERROR with "third party not support" through the callback instead of
        // throwing; otherwise the manager's login receives the same callback.
        if (loginManager == null) {
            callback.onFailure(YHAccountCode.AUTHENTICATION_ERROR, "third party not support");
        } else {
            loginManager.login(callback);
        }
    }

}
