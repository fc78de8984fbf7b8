// Stand-in for the Facebook SDK's LoginManager (Facebook login). No network: logInWithReadPermissions
// starts a stand-in login activity for result; the result, forwarded to the CallbackManager, answers
// "cancelled" unless a test set a signed-in result (setTestResult) or an error (setTestError).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoginManager {

    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.stand_in.LOGIN";

    private static LoginManager sInstance;
    private static LoginResult sTestResult;
    private static FacebookException sTestError;

    private final List<String> mCalls = new ArrayList<>();

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /** Test hook: the account the next login signs in with (null: the user cancels). */
    public static void setTestResult(LoginResult result) {
        sTestResult = result;
    }

    /** Test hook: the error the next login fails with (null: none). */
    public static void setTestError(FacebookException error) {
        sTestError = error;
    }

    /** What was asked of this login manager, in order ("logOut", "logIn:public_profile", ...). */
    public List<String> calls() {
        return mCalls;
    }

    public void logOut() {
        mCalls.add("logOut");
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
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

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        mCalls.add("logIn:" + String.join(",", permissions));
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
    }
}
