/*
 * Static entry point for app code. Callback registration, push registration, alias binding and tag
 * edits are forwarded to the PushManagerImpl singleton, and their results come back through the
 * YHPushCallback given to setPushCallback. It also checks the POST_NOTIFICATIONS permission and
 * steers the user toward granting it. On Android 13 and above, when the app also targets that
 * level, the permission is requested at runtime and the settings page opens only after a
 * do-not-ask-again denial. In all other cases the settings page opens directly whenever the
 * permission is not granted.
 */
package com.yh.sdk.intl.push;

import android.app.Activity;
import android.os.Build;

import com.yh.sdk.common.permission.OnPermissionCallback;
import com.yh.sdk.common.permission.XXPermissions;
import com.yh.sdk.intl.core.YHSDK;
import com.yh.sdk.intl.push.callback.YHPushCallback;
import com.yh.sdk.intl.push.manager.PushManager;
import com.yh.sdk.intl.push.manager.impl.PushManagerImpl;

import java.util.List;

public class YHPush {
    public static void setPushCallback(YHPushCallback callback) {
        PushManagerImpl.getInstance().setYHPushCallback(callback);
    }

    public static void registerPush() {
        getPushManager().registerPush();
    }

    public static void bindAlias(String aliasName) {
        getPushManager().bindAlias(aliasName);
    }

    public static void addTag(String tag) {
        getPushManager().addTag(tag);
    }

    public static void addTags(List<String> tags) {
        getPushManager().addTags(tags);
    }

    public static void deleteTag(String tag) {
        getPushManager().deleteTag(tag);
    }

    public static void deleteTags(List<String> tags) {
        getPushManager().deleteTags(tags);
    }

    public static void setTag(String tag) {
        getPushManager().setTag(tag);
    }

    public static void setTags(List<String> tags) {
        getPushManager().setTags(tags);
    }

    public static boolean isNotificationEnabled() {
        return XXPermissions.isGranted(YHSDK.sharedInstance().getApplication(), "android.permission.POST_NOTIFICATIONS");
    }

    public static void jumpToNotificationSetting() {
        // The top activity is used both to show the permission request and to launch the settings
        // screen.
        Activity activity = YHSDK.sharedInstance().getTopActivity();

        // Both the device and the app's target SDK must be at API 33, because below that
        // POST_NOTIFICATIONS is not a runtime permission for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                YHSDK.sharedInstance().getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            XXPermissions.with(activity)
                    .permission("android.permission.POST_NOTIFICATIONS")
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean allGranted) {

                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                            // A plain denial leaves the user alone. Only a permanent denial, after
                            // which the system dialog no longer appears, opens the settings page.
                            if (doNotAskAgain) {
                                XXPermissions.startPermissionActivity(activity, permissions);
                            }
                        }
                    });
        } else {
            if (!isNotificationEnabled()) {
                XXPermissions.startPermissionActivity(activity, new String[]{"android.permission.POST_NOTIFICATIONS"});
            }
        }
    }

    private static PushManager getPushManager() {
        return PushManagerImpl.getInstance();
    }
}
