// Stand-in for React Native (react-android's core is native code and a JS engine that do not load
// on the JVM, and the JS app is not here): only the members that this app calls.
package com.facebook.react;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

/**
 * Starts the JS task that getTaskConfig returns. The stand-in's JS side logs each task it is given
 * (name and data) under JS_TAG and finishes it at once, so the service stops.
 */
public abstract class HeadlessJsTaskService extends Service {
  public static final String JS_TAG = "ReactNativeJS";
  private static PowerManager.WakeLock sWakeLock;

  protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    HeadlessJsTaskConfig taskConfig = getTaskConfig(intent);
    if (taskConfig == null) {
      return START_NOT_STICKY;
    }
    // Unlike React Native, which runs the task in JS and stops the service once all tasks finish,
    // this stub only logs the task and stops at once.
    Log.i(JS_TAG, taskConfig.getTaskKey() + " " + taskConfig.getData());
    stopSelf(startId);
    return START_REDELIVER_INTENT;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (sWakeLock != null) {
      sWakeLock.release();
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /** Holds a partial wake lock so the device stays awake until the task starts. */
  public static void acquireWakeLockNow(Context context) {
    if (sWakeLock == null || !sWakeLock.isHeld()) {
      PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      sWakeLock = powerManager.newWakeLock(
          PowerManager.PARTIAL_WAKE_LOCK, HeadlessJsTaskService.class.getCanonicalName());
      sWakeLock.setReferenceCounted(false);
      sWakeLock.acquire();
    }
  }
}
