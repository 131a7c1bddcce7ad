/*
 * Stand-in for React Native's native-backed map (see WritableMap): a plain Java map.
 */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * A plain Java map kept in memory, where React Native's class holds its values in native code.
 */
public class WritableNativeMap implements WritableMap {
    private final LinkedHashMap<String, Object> mValues = new LinkedHashMap<>();

    @Override
    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        mValues.put(key, value);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        return new LinkedHashMap<>(mValues);
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
