/*
 * Checks WaModule's stored-state calls, the rule for starting PeltazoService at launch, the event
 * path to JS, and the service's restart alarm and binding. Robolectric gives each test a fresh
 * application. Device does the driving: launch starts MainActivity, which makes the React context
 * that holds WaModule, and runStartedServices or js runs queued headless tasks so that their
 * output can be read from the log. Values the module answers come back through JsPromise, which
 * keeps the last resolve and the last rejection.
 */
package com.peltazo

import android.app.AlarmManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.IBinder
import android.os.SystemClock
import com.facebook.react.bridge.ReactApplicationContext
import com.peltazo.Device.app
import com.peltazo.Device.js
import com.peltazo.wa.PeltazoEventService
import com.peltazo.wa.PeltazoService
import com.peltazo.wa.WaPackage
import com.peltazo.wa.getMobileIPAddress
import com.peltazo.wa.prefs
import com.peltazo.wa.saveConnected
import com.peltazo.wa.saveSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * A session in its stored form; the number in its wid becomes the "+15551234567" that
     * getWhatAppNumber returns.
     */
    private val session = """{"wid":"15551234567@s.whatsapp.net","token":"t"}"""

    @Test
    fun startRestartsTheServiceOnlyWithAConnectedSession() {
        app.prefs().saveConnected(true) // connected flag, but no session: nothing starts
        Device.launch()
        // runStartedServices runs any queued event tasks itself, so only the other service starts
        // are counted here.
        assertTrue(Device.runStartedServices().isEmpty())
        app.prefs().saveSession(session)
        // With both the flag and a session stored, the second launch queues exactly one start, and
        // it is for PeltazoService; single() fails on zero starts or on several.
        Device.launch()
        assertEquals(PeltazoService::class.java.name, Device.runStartedServices().single().component!!.className)
    }

    @Test
    fun packageRegistersWaModuleWithNoViews() {
        // Device.launch looks WaModule up by its class, so reaching this line also proves that
        // WaPackage registered it.
        assertEquals("WaModule", Device.launch().name)
        assertTrue(WaPackage().createViewManagers(ReactApplicationContext(app)).isEmpty())
    }

    @Test
    fun sessionGivesLoginStateAndNumber() {
        val module = Device.launch()
        // Both promises are reused below; each resolve overwrites value, so the later checks see
        // only the new answers.
        val loggedIn = JsPromise().also { module.isLoggedIn(it) }
        val number = JsPromise().also { module.getWhatAppNumber(it) }
        // With nothing stored, the login state is false and the number is empty.
        assertEquals(listOf(false, ""), listOf(loggedIn.value, number.value))
        app.prefs().saveSession(session)
        module.isLoggedIn(loggedIn)
        module.getWhatAppNumber(number)
        assertEquals(listOf(true, "+15551234567"), listOf(loggedIn.value, number.value))
    }

    @Test
    fun isConnectedReadsTheStoredFlag() {
        val module = Device.launch()
        val connected = JsPromise().also { module.isConnected(it) }
        // The flag reads false until it is first saved.
        assertEquals(false, connected.value)
        app.prefs().saveConnected(true)
        module.isConnected(connected)
        assertEquals(true, connected.value)
    }

    @Test
    fun mediaExpiryIs30UntilSet() {
        val module = Device.launch()
        val days = JsPromise().also { module.getMediaExpiryDays(it) }
        // With no stored value the expiry is 30 days; the promise given to setMediaExpiryDays is
        // not checked, only the get that follows.
        assertEquals(30, days.value)
        module.setMediaExpiryDays(7, days)
        module.getMediaExpiryDays(days)
        assertEquals(7, days.value)
    }

    @Test
    fun ipAddressIsTheWifiAddressOrARejection() {
        val module = Device.launch()
        val off = JsPromise().also { module.ipAddress(it) }
        // Before any Wi-Fi info is set the call rejects; error holds the Throwable that was passed
        // to reject.
        assertEquals("Wifi Not connected, Please enable wifi", off.error!!.message)
        val wifi = ShadowWifiInfo.newInstance()
        shadowOf(wifi).setInetAddress(InetAddress.getByAddress(byteArrayOf(10, 0, 0, 5)))
        shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(wifi)
        val on = JsPromise().also { module.ipAddress(it) }
        assertEquals("10.0.0.5", on.value)
    }

    @Test
    fun eventsReachJs() {
        val service = Robolectric.buildService(PeltazoService::class.java).create().get()
        // Sent before any launch; the final list holds no "dropped", so it must be lost without
        // throwing.
        service.sendErrorToReact("dropped") // no React context yet
        // An event service started with an empty intent must not reach JS either.
        Robolectric.buildService(PeltazoEventService::class.java, Intent()).create().startCommand(0, 1)
        // Nothing is logged yet, not even a "Running" line, because no activity has been launched.
        assertTrue(js().isEmpty())
        Device.launch()
        PeltazoEventService.send(app, "waContacts", Bundle().apply { putString("data", "[]") })
        // A null message reaches JS as "Unknown Error" through a handleErrorMessage emit.
        service.sendErrorToReact(null)
        // The waContacts event comes last although it was sent first, because its headless service
        // runs only when js() drains the started services.
        assertEquals(listOf("Running \"Peltazo\"", "emit [handleErrorMessage, {data=Unknown Error}]",
            "PeltazoEvents {data=[], event=waContacts}"), js())
    }

    @Test
    fun serviceRestartsAfterTaskRemovedAndBinds() {
        val service = Robolectric.buildService(PeltazoService::class.java).create().get()
        // Removing the task must set an alarm that restarts PeltazoService one second later on the
        // elapsed-realtime clock.
        service.onTaskRemoved(Intent())
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm!!
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type)
        // Exact equality holds because Robolectric's SystemClock does not move on its own during
        // the test.
        assertEquals(SystemClock.elapsedRealtime() + 1000, alarm.triggerAtTime)
        assertEquals(PeltazoService::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)

        // Makes bindService hand this very service's binder to any connection bound to
        // PeltazoService.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PeltazoService::class.java), service.onBind(Intent()))
        var bound: PeltazoService? = null
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, binder: IBinder) {
                bound = (binder as PeltazoService.ServiceBinder).service()
            }
            override fun onServiceDisconnected(name: ComponentName) {}
        }
        PeltazoService.bind(app, connection)
        // Robolectric delivers onServiceConnected on the main looper, which runStartedServices
        // idles first.
        Device.runStartedServices()
        assertSame(service, bound)
        PeltazoService.unbind(app, connection)
        // Robolectric records each unbindService call, so the connection shows up here only if
        // unbind passed it on.
        assertTrue(shadowOf(app).unboundServiceConnections.contains(connection))
    }

    @Test
    fun mobileAddressIsEmptyWithoutAnRmnetInterface() {
        // The test machine has no interface whose name starts with rmnet (in any case), so the
        // address is empty; the next line checks that premise.
        assertEquals("", getMobileIPAddress())
        assertNull(java.net.NetworkInterface.getNetworkInterfaces().toList().find { it.name.startsWith("rmnet", true) })
    }
}
