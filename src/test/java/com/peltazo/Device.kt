/*
 * Test helpers that play the device and the JS side around the app: they start the app through
 * MainActivity, drain started services, run headless event tasks, read what the JS side logged,
 * fire network callbacks and read the service's notification. JsPromise stands in for the promise
 * that JS passes with each call.
 */
package com.peltazo

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import com.facebook.react.HeadlessJsTaskService
import com.facebook.react.bridge.Promise
import com.peltazo.wa.PeltazoEventService
import com.peltazo.wa.PeltazoService
import com.peltazo.wa.WaModule
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetwork

/** Plays JS and the device around the app's own classes. */
object Device {
    /**
     * A getter, so each use reads the current test's application instead of one held from an
     * earlier test.
     */
    val app get() = RuntimeEnvironment.getApplication() as MainApplication

    /** Android starts the app; JS then gets WaModule from the React context. */
    fun launch(): WaModule {
        // setup runs create, start and resume; ReactActivity's onCreate builds the React context,
        // so the context exists when the next line reads it.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Either !! fails the test if the context or the module is missing.
        return app.reactNativeHost.reactInstanceManager.currentReactContext!!.getNativeModule(WaModule::class.java)!!
    }

    /** Runs the headless tasks started so far; returns the other services' start intents. */
    fun runStartedServices(): List<Intent> {
        // Runs pending main-thread work first, so that starts queued by that work are collected
        // too.
        shadowOf(Looper.getMainLooper()).idle()
        val others = mutableListOf<Intent>()
        while (true) {
            // Each started intent is taken once; the loop ends only when none remain, which
            // includes starts made while event services ran.
            val intent = shadowOf(app).nextStartedService ?: return others
            if (intent.component?.className == PeltazoEventService::class.java.name) {
                // Event-service intents are run at once as headless tasks, which log their events
                // for js(); other starts are returned unrun, for the test to start itself.
                Robolectric.buildService(PeltazoEventService::class.java, intent).create().startCommand(0, 1)
            } else {
                others.add(intent)
            }
        }
    }

    /**
     * Creates a new PeltazoService and starts it with startId 1 and the given intent.
     */
    fun startService(intent: Intent?): PeltazoService =
        Robolectric.buildService(PeltazoService::class.java, intent).create().startCommand(0, 1).get()

    /** What reached JS: device events and headless tasks. */
    fun js(): List<String> {
        runStartedServices()
        // Returns every message logged under the JS tag, in order, after draining started services
        // so their events are included.
        return ShadowLog.getLogsForTag(HeadlessJsTaskService.JS_TAG).map { it.msg }
    }

    fun networkCallbacks() = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).networkCallbacks

    /**
     * Tells every registered callback that network id came up or was lost; with no callbacks
     * registered it does nothing.
     */
    fun network(id: Int, available: Boolean) {
        for (callback in networkCallbacks()) {
            if (available) callback.onAvailable(ShadowNetwork.newInstance(id)) else callback.onLost(ShadowNetwork.newInstance(id))
        }
    }

    /** The service's notification: title and text. */
    fun notification(): String {
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Looks up the notification posted with id 777; if none is shown, getNotification gives
        // null and this line throws.
        val extras = shadowOf(nm).getNotification(777).extras
        // A missing title or text prints as null, as in "WhatsApp Connected null".
        return "${extras.getString("android.title")} ${extras.getString("android.text")}"
    }

    /**
     * Polls test every 20 ms for up to 5 seconds of wall time and fails with the description if it
     * is still false.
     */
    fun until(what: String, test: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!test()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }
}

/** JS's side of a promise. */
class JsPromise : Promise {
    /**
     * resolve and reject each set only their own field, so after a resolve followed by a reject
     * both value and error are set.
     */
    var value: Any? = null
    var error: Throwable? = null
    override fun resolve(value: Any?) {
        this.value = value
    }
    override fun reject(throwable: Throwable?) {
        error = throwable
    }
}
