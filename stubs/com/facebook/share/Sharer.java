// Stand-in for the Facebook SDK's Sharer: holds the Result type a share dialog reports.
package com.facebook.share;

public interface Sharer {

    class Result {
    }
}
