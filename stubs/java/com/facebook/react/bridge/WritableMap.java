/*
 * Stand-in for React Native's map type, whose real bridge needs a native library that can't run
 * on the JVM. Holds the values in insertion order.
 */
package com.facebook.react.bridge;

import java.util.HashMap;

public interface WritableMap {
    void putString(String key, String value);

    void putInt(String key, int value);

    HashMap<String, Object> toHashMap();
}
