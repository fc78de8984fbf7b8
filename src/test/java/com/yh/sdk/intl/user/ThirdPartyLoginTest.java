/*
 * Checks each third-party login channel by priming a platform class's test hooks, starting
 * YHAccount.thirdPartyAuth, and answering the sign-in screen the SDK starts for result. login()
 * waits for that screen, asserts its request code, and feeds back a result code. A Result then
 * holds either the LoginInfo or the failure code. Each case checks the session token, the user id
 * nested in the info's extra JSON, and the calls the platform class recorded. It then checks that
 * a cancel gives -1103 and a platform error gives -1101. Static test hooks keep their state
 * between logins, so each case resets them as it goes.
 */
package com.yh.sdk.intl.user;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.yh.sdk.common.callback.InnerCallback;
import com.yh.sdk.example.ExampleGameActivity;
import com.yh.sdk.example.SdkTestHost;
import com.yh.sdk.intl.user.bean.LoginInfo;
import com.yh.sdk.intl.user.bean.UserInfo;
import com.yh.sdk.intl.user.util.CacheUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Third-party logins through YHAccount.thirdPartyAuth; results come back through the game's onActivityResult. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    /**
     * Records whichever of the two callbacks fires; code is an Integer so null means no failure
     * has arrived, and a fresh Result is used for each login.
     */
    static class Result implements InnerCallback<LoginInfo> {
        LoginInfo info;
        Integer code;

        @Override
        public void onSuccess(LoginInfo loginInfo) {
            info = loginInfo;
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            code = errorCode;
        }

        /**
         * extra is itself a JSON string inside the info's JSON, so it is parsed a second time to
         * reach user_id.
         */
        String userId() throws Exception {
            return new JSONObject(info.toJSONObject().getString("extra")).getString("user_id");
        }
    }

    private ExampleGameActivity activity;

    @Before
    public void start() {
        // Sign-in screens are started for result from this activity, where login() finds and
        // answers them.
        activity = SdkTestHost.start("{}");
    }

    /** Logs in on a channel, checks the sign-in screen's request code, and answers it with resultCode. */
    private Result login(int channel, int requestCode, int resultCode) throws InterruptedException {
        Result result = new Result();
        YHAccount.thirdPartyAuth(channel, result);
        ShadowActivity.IntentForResult screen = null;
        // Polls up to 500 times with a 10 ms sleep, idling the main looper so the SDK can start
        // the screen.
        for (int i = 0; i < 500 && screen == null; i++) {
            shadowOf(getMainLooper()).idle();
            screen = shadowOf(activity).getNextStartedActivityForResult();
            Thread.sleep(10);
        }
        assertNotNull("no sign-in screen", screen);
        assertEquals(requestCode, screen.requestCode);
        // An empty Intent is sent back; the outcome comes from what the platform class was primed
        // with.
        shadowOf(activity).receiveResult(screen.intent, resultCode, new Intent());
        // Runs the callback the result handling posts, so result is filled before it is returned.
        shadowOf(getMainLooper()).idle();
        return result;
    }

    @Test
    public void googleGivesIdTokenAndUserId() throws Exception {
        // Google uses channel 10 and request code 10000.
        GoogleSignIn.setTestAccount(new GoogleSignInAccount("g-user", "g-id-token"));
        Result ok = login(10, 10000, Activity.RESULT_OK);
        assertEquals("g-id-token", ok.info.getSession());
        assertEquals("g-user", ok.userId());
        // The sign-in intent must ask for an ID token for the configured client id, plus email.
        assertTrue(GoogleSignIn.calls().toString(), GoogleSignIn.calls()
                .contains("signInIntent:idToken=example-client-id.apps.googleusercontent.com,email=true"));

        GoogleSignIn.setTestAccount(null);
        assertEquals(-1103, (int) login(10, 10000, Activity.RESULT_CANCELED).code);
        // With status code 10 set, a cancelled result counts as a failure (-1101) rather than a
        // cancel.
        GoogleSignIn.setTestStatusCode(10);
        assertEquals(-1101, (int) login(10, 10000, Activity.RESULT_CANCELED).code);
    }

    @Test
    public void huaweiGivesAuthorizationCodeAndUnionId() throws Exception {
        AccountAuthManager.setTestAccount(new AuthAccount("hw-code", "hw-union"));
        // Huawei uses channel 11 and request code 10003.
        Result ok = login(11, 10003, Activity.RESULT_OK);
        assertEquals("hw-code", ok.info.getSession());
        assertEquals("hw-union", ok.userId());
        // The service must be requested with the authorizationCode and email scopes.
        assertTrue(AccountAuthManager.calls().toString(),
                AccountAuthManager.calls().contains("getService:[authorizationCode, email]"));

        AccountAuthManager.setTestAccount(null);
        assertEquals(-1103, (int) login(11, 10003, Activity.RESULT_CANCELED).code);
    }

    @Test
    public void facebookGivesAccessTokenAndUserId() throws Exception {
        LoginManager.setTestResult(new LoginResult(new AccessToken("fb-token", "fb-app", "fb-user")));
        Result ok = login(13, LoginManager.REQUEST_CODE, Activity.RESULT_OK);
        assertEquals("fb-token", ok.info.getSession());
        assertEquals("fb-user", ok.userId());
        // containsAll checks that both calls were recorded but not their order.
        assertTrue(LoginManager.getInstance().calls().containsAll(java.util.Arrays.asList("logOut", "logIn:public_profile")));

        LoginManager.setTestResult(null);
        assertEquals(-1103, (int) login(13, LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED).code);
        // An error returned with RESULT_OK still fails with -1101.
        LoginManager.setTestError(new FacebookException("network"));
        assertEquals(-1101, (int) login(13, LoginManager.REQUEST_CODE, Activity.RESULT_OK).code);
        // Clears the static error so later logins are not affected.
        LoginManager.setTestError(null);
    }

    @Test
    public void lineGivesIdTokenAndProfileUserId() throws Exception {
        LineLoginApi.setTestResult(new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineIdToken("line-id-token"), new LineProfile("line-user"), null));
        // LINE uses channel 15 and request code 10001; one logout is expected to run alongside the
        // login.
        Result ok = login(15, 10001, Activity.RESULT_OK);
        assertEquals("line-id-token", ok.info.getSession());
        assertEquals("line-user", ok.userId());
        assertEquals(1, LineApiClient.logoutCount());
        // The login intent carries channel id 1234567890 and the profile and openid scopes.
        assertEquals("[loginIntent:1234567890:[profile, openid]]", LineLoginApi.calls().toString());

        LineLoginApi.setTestResult(null);
        assertEquals(-1103, (int) login(15, 10001, Activity.RESULT_CANCELED).code);
        // A SERVER_ERROR result returned with RESULT_OK fails with -1101.
        LineLoginApi.setTestResult(new LineLoginResult(LineApiResponseCode.SERVER_ERROR, null, null,
                new LineApiError("server down")));
        assertEquals(-1101, (int) login(15, 10001, Activity.RESULT_OK).code);
    }

    @Test
    public void unknownChannelFailsAndStoredUserIsReadBack() {
        Result unknown = new Result();
        // Channel 12 starts no screen and fails synchronously, so its code is read straight away.
        YHAccount.thirdPartyAuth(12, unknown);
        assertEquals(-1101, (int) unknown.code);

        assertNull(YHAccount.getCurrentUserInfo());
        // Used here as a blank UserInfo to fill and write to the cache.
        UserInfo stored = UserInfo.fromJson(null);
        stored.setUserId("u-7");
        stored.setLoginType(14);
        stored.setAccessToken("yh-access");
        // current_user_info is the key that getCurrentUserInfo reads back.
        CacheUtils.writeCache("current_user_info", stored);
        UserInfo read = YHAccount.getCurrentUserInfo();
        assertEquals("u-7", read.getUserId());
        assertEquals(14, read.getLoginType());
        assertEquals("yh-access", read.getAccessToken());
    }
}
