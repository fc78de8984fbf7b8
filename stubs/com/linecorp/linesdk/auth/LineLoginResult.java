// Stand-in for the LINE SDK's LineLoginResult: how a LINE login ended, with token and profile.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.LineProfile;

/**
 * Holds the four given values unchecked; LineLoginApi's cancel result leaves token and profile
 * null.
 */
public class LineLoginResult {

    private final LineApiResponseCode mResponseCode;
    private final LineIdToken mLineIdToken;
    private final LineProfile mLineProfile;
    private final LineApiError mErrorData;

    public LineLoginResult(LineApiResponseCode responseCode, LineIdToken lineIdToken,
                           LineProfile lineProfile, LineApiError errorData) {
        mResponseCode = responseCode;
        mLineIdToken = lineIdToken;
        mLineProfile = lineProfile;
        mErrorData = errorData;
    }

    public LineApiResponseCode getResponseCode() {
        return mResponseCode;
    }

    public LineIdToken getLineIdToken() {
        return mLineIdToken;
    }

    public LineProfile getLineProfile() {
        return mLineProfile;
    }

    public LineApiError getErrorData() {
        return mErrorData;
    }
}
