// Stand-in for React Native's ReactFontManager: keeps the custom font providers by family name.
package com.facebook.react.views.text;

import android.graphics.Typeface;
import java.util.HashMap;
import java.util.Map;

public class ReactFontManager {
    public interface FontProvider {
        Typeface getTypeface();
    }

    private static final ReactFontManager sInstance = new ReactFontManager();
    private final Map<String, FontProvider> mProviders = new HashMap<>();

    public static ReactFontManager getInstance() {
        return sInstance;
    }

    public void addCustomFontProvider(String fontFamily, FontProvider provider) {
        mProviders.put(fontFamily, provider);
    }

    /** The typeface for a family, as React Native asks when a text first uses it. */
    public Typeface getTypeface(String fontFamily) {
        FontProvider provider = mProviders.get(fontFamily);
        return provider == null ? null : provider.getTypeface();
    }
}
