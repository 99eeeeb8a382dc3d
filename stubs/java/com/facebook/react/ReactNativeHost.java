// Stand-in for React Native (react-android's core is native code and a JS engine that do not load
// on the JVM, and the JS app is not here): only the members that this app calls.
package com.facebook.react;

import android.app.Application;
import java.util.List;

/** Holds the app's one ReactInstanceManager, made from the packages the app lists. */
public abstract class ReactNativeHost {
  private final Application application;
  private ReactInstanceManager reactInstanceManager;

  protected ReactNativeHost(Application application) {
    this.application = application;
  }

  public synchronized ReactInstanceManager getReactInstanceManager() {
    if (reactInstanceManager == null) {
      reactInstanceManager = new ReactInstanceManager(application, getPackages());
    }
    return reactInstanceManager;
  }

  protected abstract List<ReactPackage> getPackages();
}
