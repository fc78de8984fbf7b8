// Stand-in for React Native's WritableNativeArray, held in a Java list instead of native memory.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {
    final List<Object> mValues = new ArrayList<>();

    @Override public int size() { return mValues.size(); }
    @Override public ReadableType getType(int index) { return WritableNativeMap.typeOf(mValues.get(index)); }
    @Override public boolean getBoolean(int index) { return (Boolean) mValues.get(index); }
    @Override public double getDouble(int index) { return ((Number) mValues.get(index)).doubleValue(); }
    @Override public String getString(int index) { return (String) mValues.get(index); }
    @Override public ReadableMap getMap(int index) { return (ReadableMap) mValues.get(index); }
    @Override public ReadableArray getArray(int index) { return (ReadableArray) mValues.get(index); }

    @Override public void pushNull() { mValues.add(null); }
    @Override public void pushBoolean(boolean value) { mValues.add(value); }
    /**
     * Kept as an Integer, so plain copies hand back an Integer; React Native stores every number
     * as a double.
     */
    @Override public void pushInt(int value) { mValues.add(value); }
    @Override public void pushDouble(double value) { mValues.add(value); }
    @Override public void pushString(String value) { mValues.add(value); }
    @Override public void pushMap(ReadableMap value) { mValues.add(value); }
    @Override public void pushArray(ReadableArray value) { mValues.add(value); }

    @Override
    public String toString() {
        return WritableNativeMap.plain(this).toString();
    }
}
