// Stand-in for React Native (react-android's core is native code and a JS engine that do not load
// on the JVM, and the JS app is not here): only the members that this app calls.
package com.facebook.react.bridge;

/** Given by JS with each call that answers; the JS side gets one of the two. */
public interface Promise {
  void resolve(Object value);

  void reject(Throwable throwable);
}
