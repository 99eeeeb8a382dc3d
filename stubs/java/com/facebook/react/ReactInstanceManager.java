// Stand-in for React Native (react-android's core is native code and a JS engine that do not load
// on the JVM, and the JS app is not here): only the members that this app calls.
package com.facebook.react;

import android.app.Application;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import java.util.List;

/** Makes the React context, registering every package's native modules in it. */
public class ReactInstanceManager {
  private final Application application;
  private final List<ReactPackage> packages;
  private volatile ReactContext currentReactContext;

  ReactInstanceManager(Application application, List<ReactPackage> packages) {
    this.application = application;
    this.packages = packages;
  }

  /** Null until the React context has been created. */
  public ReactContext getCurrentReactContext() {
    return currentReactContext;
  }

  /**
   * Unlike React Native, which works on a background thread, this stub builds the context
   * synchronously on the caller's thread.
   */
  public synchronized void createReactContextInBackground() {
    if (currentReactContext != null) {
      return;
    }
    ReactApplicationContext context = new ReactApplicationContext(application);
    for (ReactPackage reactPackage : packages) {
      for (NativeModule module : reactPackage.createNativeModules(context)) {
        context.registerNativeModule(module);
      }
    }
    currentReactContext = context;
  }
}
