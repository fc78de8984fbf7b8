// Stand-in for the LINE SDK's LineLoginApi (no LINE app or network here): getLoginIntent gives the
// intent of the stand-in login screen and records it; the screen's result is CANCEL unless a test
// set the result the user ends with (setTestResult).
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;

import java.util.ArrayList;
import java.util.List;

public class LineLoginApi {

    public static final String ACTION_LOGIN = "com.linecorp.linesdk.stand_in.LOGIN";

    private static final List<String> sCalls = new ArrayList<>();
    private static LineLoginResult sTestResult;

    /** Test hook: the result the next login screen ends with (null: the user cancels). */
    public static void setTestResult(LineLoginResult result) {
        sTestResult = result;
    }

    /** What was asked of LINE login, in order. */
    public static synchronized List<String> calls() {
        return new ArrayList<>(sCalls);
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        synchronized (LineLoginApi.class) {
            sCalls.add("loginIntent:" + channelId + ":" + params);
        }
        return new Intent(ACTION_LOGIN);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (sTestResult != null) {
            return sTestResult;
        }
        return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, new LineApiError("cancelled"));
    }
}
