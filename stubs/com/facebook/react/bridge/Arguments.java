// Stand-in for React Native's Arguments: makes bridge maps and arrays from Java values.
package com.facebook.react.bridge;

import android.os.Bundle;
import java.lang.reflect.Array;
import java.util.Map;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    /** Values are kept as given (strings, numbers, booleans). */
    public static WritableNativeMap makeNativeMap(Map<String, Object> objects) {
        WritableNativeMap map = new WritableNativeMap();
        if (objects != null) map.mValues.putAll(objects);
        return map;
    }

    public static WritableArray fromArray(Object array) {
        WritableNativeArray result = new WritableNativeArray();
        for (int i = 0; array != null && i < Array.getLength(array); i++) result.mValues.add(Array.get(array, i));
        return result;
    }

    @SuppressWarnings("deprecation")
    public static WritableMap fromBundle(Bundle bundle) {
        WritableNativeMap map = new WritableNativeMap();
        if (bundle != null) {
            // Values go in as the Bundle holds them, so nested Bundles and arrays stay
            // unconverted; React Native converts them and rejects unsupported types.
            for (String key : bundle.keySet()) map.mValues.put(key, bundle.get(key));
        }
        return map;
    }
}
