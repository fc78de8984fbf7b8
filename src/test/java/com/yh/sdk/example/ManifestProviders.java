package com.yh.sdk.example;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

/**
 * Test side only: creates the content providers the manifest declares, as Android does when the
 * app's process starts (Robolectric 4.18 does not). androidx.startup's InitializationProvider then
 * runs ProcessLifecycleInitializer, so ProcessLifecycleOwner delivers ON_START/ON_PAUSE as the
 * activities start and pause. AppInitializer and ProcessLifecycleOwner are process singletons:
 * call this once per JVM (one test method per class), before the activity is built.
 */
public final class ManifestProviders {
    private ManifestProviders() {
    }

    public static void install(Context app) throws Exception {
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers) {
            ContentProvider provider = (ContentProvider) Class.forName(info.name)
                    .getDeclaredConstructor().newInstance();
            provider.attachInfo(app, info);
        }
    }
}
