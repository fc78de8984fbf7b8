package com.yh.sdk.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the SDK as the example host does: the Application has already called onAppCreate; this
 * builds the game activity (onCreate + init with the given urlsJson) and idles the main looper.
 */
public final class SdkTestHost {
    private SdkTestHost() {
    }

    public static ExampleGameActivity start(String urlsJson) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleGameActivity.class)
                .putExtra(ExampleGameActivity.EXTRA_URLS_JSON, urlsJson);
        ExampleGameActivity activity = Robolectric.buildActivity(ExampleGameActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }
}
