// Stand-in for the LINE SDK's LineApiClient (no network): logout only records that it was asked.
package com.linecorp.linesdk.api;

import java.util.concurrent.atomic.AtomicInteger;

public class LineApiClient {

    private static final AtomicInteger sLogouts = new AtomicInteger();

    LineApiClient(String channelId) {
    }

    public void logout() {
        sLogouts.incrementAndGet();
    }

    /** How many times logout was asked of any client. */
    public static int logoutCount() {
        return sLogouts.get();
    }
}
