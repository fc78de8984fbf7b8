// Stand-in for the Facebook SDK's ShareDialog (Facebook share). No network: show() records the
// content and starts a stand-in share activity for result; the result, forwarded to the
// CallbackManager, answers "cancelled" unless a test set a posted result (setTestResult) or an error
// (setTestError). Links can always be shown; photos only when the Facebook app reports protocol
// versions (NativeProtocol).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.NativeProtocol;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public static final int REQUEST_CODE = 64207;
    public static final String ACTION_SHARE = "com.facebook.stand_in.SHARE";

    private static Sharer.Result sTestResult;
    private static FacebookException sTestError;
    private static ShareContent sLastShown;

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    /** Test hook: the result the next share posts with (null: the user cancels). */
    public static void setTestResult(Sharer.Result result) {
        sTestResult = result;
    }

    /** Test hook: the error the next share fails with (null: none). */
    public static void setTestError(FacebookException error) {
        sTestError = error;
    }

    /** The content last passed to show(). */
    public static ShareContent lastShown() {
        return sLastShown;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        if (ShareLinkContent.class.isAssignableFrom(contentType)) {
            return true;
        }
        NativeProtocol.NativeAppInfo katana = new NativeProtocol.NativeAppInfo() {
            @Override
            public String getPackage() {
                return "com.facebook.katana";
            }

            @Override
            public String getLoginActivity() {
                return "com.facebook.katana.ProxyAuth";
            }
        };
        return !katana.getAvailableVersions().isEmpty();
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, (resultCode, data) -> {
            if (sTestError != null) {
                callback.onError(sTestError);
            } else if (resultCode == Activity.RESULT_OK && sTestResult != null) {
                callback.onSuccess(sTestResult);
            } else {
                callback.onCancel();
            }
        });
    }

    public void show(ShareContent content) {
        sLastShown = content;
        mActivity.startActivityForResult(new Intent(ACTION_SHARE), REQUEST_CODE);
    }
}
