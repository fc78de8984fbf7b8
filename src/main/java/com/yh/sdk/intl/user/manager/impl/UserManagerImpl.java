/*
 * Holds the signed-in user's info, loaded lazily from a cache, and sends a logout to each
 * third-party login manager looked up by name. allThirdLogout runs on the UI thread and hands the
 * same callback to every manager it finds.
 */
package com.yh.sdk.intl.user.manager.impl;

import com.yh.sdk.common.util.UiThreadUtils;
import com.yh.sdk.intl.interfaze.Initializable;
import com.yh.sdk.intl.user.bean.UserInfo;
import com.yh.sdk.intl.user.callback.LogoutCallback;
import com.yh.sdk.intl.user.manager.ManagerRegistry;
import com.yh.sdk.intl.user.manager.ThirdLoginManager;
import com.yh.sdk.intl.user.manager.UserManager;
import static com.yh.sdk.intl.user.util.AccountLogUtils.Log;
import com.yh.sdk.intl.user.util.CacheUtils;

import java.util.HashSet;
import java.util.Iterator;

public class UserManagerImpl implements UserManager, Initializable {
    private UserInfo mCurrentUserInfo;

    @Override
    public void allThirdLogout(LogoutCallback callback) {
        UiThreadUtils.runOnUiThread(() -> {
            Log.i("third_logout_invoked");
            // Collected into a HashSet, so a manager registered under two of these names is logged
            // out once, and the order of the logouts is not fixed.
            Iterator<ThirdLoginManager> iter = new HashSet<ThirdLoginManager>() {
                {
                    add((ThirdLoginManager) ManagerRegistry.getManager("FacebookLoginManager"));
                    add((ThirdLoginManager) ManagerRegistry.getManager("LineLoginManager"));
                    add((ThirdLoginManager) ManagerRegistry.getManager("TwitterLoginManager"));
                    add((ThirdLoginManager) ManagerRegistry.getManager("GoogleLoginManager"));
                    add((ThirdLoginManager) ManagerRegistry.getManager("HuaweiLoginManager"));
                }
            }.iterator();

            while (iter.hasNext()) {
                ThirdLoginManager loginManager = iter.next();
                loginManager.logout(callback);
            }
        });
    }

    @Override
    public UserInfo getCurrentUserInfo() {
        // The cache is read only while no info is held; a null from the cache leaves the field
        // null, so the next call reads it again.
        if (mCurrentUserInfo == null) {
            mCurrentUserInfo = (UserInfo) CacheUtils.readCache("current_user_info");
        }

        return mCurrentUserInfo;
    }

    @Override
    public void init() {

    }
}
