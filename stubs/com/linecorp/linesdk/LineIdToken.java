// Stand-in for the LINE SDK's LineIdToken: the raw ID token of a LINE login.
package com.linecorp.linesdk;

public class LineIdToken {

    private final String mRawString;

    public LineIdToken(String rawString) {
        mRawString = rawString;
    }

    public String getRawString() {
        return mRawString;
    }
}
