// Stand-in for React Native (react-android's core is native code and a JS engine that do not load
// on the JVM, and the JS app is not here): only the members that this app calls.
package com.facebook.react.bridge;

import android.os.Bundle;

public class Arguments {
  /** Copies the bundle's strings and booleans. */
  public static WritableMap fromBundle(Bundle bundle) {
    WritableMap map = new WritableNativeMap();
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      // Unlike React Native's Arguments, this stub drops every other value type, such as numbers.
      if (value instanceof String) {
        map.putString(key, (String) value);
      } else if (value instanceof Boolean) {
        map.putBoolean(key, (Boolean) value);
      }
    }
    return map;
  }
}
