// Stand-in for the LINE SDK's LineApiError: the message of a failed LINE call.
package com.linecorp.linesdk;

public class LineApiError {

    private final String mMessage;

    public LineApiError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
