/*
 * Puts a window into sticky immersive full-screen mode by hiding the status and navigation bars
 * while keeping the layout stable.
 */
package com.yh.sdk.common.util;

import android.view.View;
import android.view.Window;

public class UiUtils {

    public static void setFullWindowMode(Window window) {
        // A null window or decor view is ignored.
        if (window == null || window.getDecorView() == null) {
            return;
        }
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
