// Stand-in for React Native (react-android's core is native code and a JS engine that do not load
// on the JVM, and the JS app is not here): only the members that this app calls.
package com.facebook.react.bridge;

import java.util.Map;
import java.util.TreeMap;

/** The map that crosses to JS; it prints as {key=value, ...}. */
public class WritableNativeMap implements WritableMap {
  private final Map<String, Object> values = new TreeMap<>();

  @Override
  public boolean hasKey(String name) {
    return values.containsKey(name);
  }

  @Override
  public String getString(String name) {
    // A key holding a boolean throws ClassCastException here, not React Native's
    // UnexpectedNativeTypeException.
    return (String) values.get(name);
  }

  @Override
  public void putString(String key, String value) {
    values.put(key, value);
  }

  @Override
  public void putBoolean(String key, boolean value) {
    values.put(key, value);
  }

  @Override
  public String toString() {
    return values.toString();
  }
}
