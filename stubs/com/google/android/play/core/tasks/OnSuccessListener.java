/* Stand-in for the old Play Core tasks API: success listener. */
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
