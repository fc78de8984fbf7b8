// Stand-in for React Native's WritableNativeMap, held in a Java map instead of native memory.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WritableNativeMap implements WritableMap {
    final Map<String, Object> mValues = new LinkedHashMap<>();

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        Iterator<String> keys = new ArrayList<>(mValues.keySet()).iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    static ReadableType typeOf(Object value) {
        if (value == null) return ReadableType.Null;
        if (value instanceof Boolean) return ReadableType.Boolean;
        if (value instanceof Number) return ReadableType.Number;
        if (value instanceof ReadableMap) return ReadableType.Map;
        if (value instanceof ReadableArray) return ReadableType.Array;
        // Any other object, such as one put in by makeNativeMap or fromBundle, reports String
        // here, and getString then fails its cast if it is not one.
        return ReadableType.String;
    }

    static Object plain(Object value) {
        if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
        if (value instanceof WritableNativeArray) {
            List<Object> list = new ArrayList<>();
            for (Object item : ((WritableNativeArray) value).mValues) list.add(plain(item));
            return list;
        }
        return value;
    }

    @Override public ReadableType getType(String name) { return typeOf(mValues.get(name)); }
    @Override public boolean getBoolean(String name) { return (Boolean) mValues.get(name); }
    @Override public double getDouble(String name) { return ((Number) mValues.get(name)).doubleValue(); }
    @Override public String getString(String name) { return (String) mValues.get(name); }
    @Override public ReadableMap getMap(String name) { return (ReadableMap) mValues.get(name); }
    @Override public ReadableArray getArray(String name) { return (ReadableArray) mValues.get(name); }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : mValues.entrySet()) map.put(entry.getKey(), plain(entry.getValue()));
        return map;
    }

    @Override public void putNull(String key) { mValues.put(key, null); }
    @Override public void putBoolean(String key, boolean value) { mValues.put(key, value); }
    /**
     * Kept as an Integer, so toHashMap hands back an Integer; React Native stores every number as
     * a double.
     */
    @Override public void putInt(String key, int value) { mValues.put(key, value); }
    @Override public void putDouble(String key, double value) { mValues.put(key, value); }
    @Override public void putString(String key, String value) { mValues.put(key, value); }
    @Override public void putMap(String key, ReadableMap value) { mValues.put(key, value); }
    @Override public void putArray(String key, ReadableArray value) { mValues.put(key, value); }

    @Override
    public String toString() {
        return toHashMap().toString();
    }
}
