/*
 * Listener that is handed a URL when header filtering for it finishes.
 */
package com.yh.sdk.web.callback;

public interface FilterHeaderCallback {
    void onFilterHeaderFinished(String url);
}
