/*
 * Launches the app once under Robolectric and prints what came up: the application class, the
 * resumed activity, and the name WaModule reports from the React context.
 */
package com.peltazo

import com.peltazo.wa.WaModule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/**
 * The start (README: not part of the test run): launches the app under Robolectric as Android
 * does, MainApplication from the manifest, then MainActivity, and prints what came up.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        // Sends Android log output, including the JS side's logged lines, to the console.
        ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication() as MainApplication
        println("Application: ${app.javaClass.name}")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("Activity: ${activity.componentName.className}, resumed")
        // The context is made during the activity's onCreate, so this step must come after setup.
        val context = app.reactNativeHost.reactInstanceManager.currentReactContext!!
        println("Native modules: ${context.getNativeModule(WaModule::class.java)?.name}")
    }
}
