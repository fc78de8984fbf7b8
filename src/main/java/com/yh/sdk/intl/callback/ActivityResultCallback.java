/*
 * Callback contract that receives an activity's request code, result code and returned Intent.
 */
package com.yh.sdk.intl.callback;

import android.content.Intent;

public interface ActivityResultCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
