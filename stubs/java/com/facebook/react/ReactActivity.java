// Stand-in for React Native (react-android's core is native code and a JS engine that do not load
// on the JVM, and the JS app is not here): only the members that this app calls.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/** Has the app's host create the React context, then runs the JS component it names. */
public abstract class ReactActivity extends Activity {
  protected String getMainComponentName() {
    return null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager()
        .createReactContextInBackground();
    // Unlike React Native, no JS component runs; this stub only logs its name.
    Log.i(HeadlessJsTaskService.JS_TAG, "Running \"" + getMainComponentName() + "\"");
  }
}
