// Stand-in for React Native (react-android's core is native code and a JS engine that do not load
// on the JVM, and the JS app is not here): only the members that this app calls.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import com.facebook.react.HeadlessJsTaskService;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's React context: its native modules, and the JS modules that native code calls. The
 * stand-in's JS side logs each call it is given under JS_TAG, such as "emit [name, data]".
 */
public class ReactContext extends ContextWrapper {
  private final Map<Class<?>, NativeModule> nativeModules = new HashMap<>();

  public ReactContext(Context base) {
    super(base);
  }

  public void registerNativeModule(NativeModule module) {
    nativeModules.put(module.getClass(), module);
  }

  public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
    return moduleClass.cast(nativeModules.get(moduleClass));
  }

  public <T> T getJSModule(Class<T> jsModuleClass) {
    return jsModuleClass.cast(Proxy.newProxyInstance(jsModuleClass.getClassLoader(),
        new Class<?>[] {jsModuleClass}, (proxy, method, args) -> {
          // Unlike React Native, which passes the call on to JS, this stub only logs the method
          // name and its arguments.
          Log.i(HeadlessJsTaskService.JS_TAG, method.getName() + " " + Arrays.toString(args));
          return null;
        }));
  }
}
