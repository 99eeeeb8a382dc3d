/*
 * Drives whole sessions through WaModule and PeltazoService with ShadowWa on the other side: login
 * by reading a code from the page on ShadowWa.PORT and scanning it, connecting once a network is
 * reported, then sending, uploading, number lookups, disconnect and logout. Before each test the
 * app is launched and one account is added; afterwards ShadowWa is reset. Services are started by
 * hand from the intents the module queues, and results are read from JsPromise, the service's
 * notification and the JS log.
 */
package com.peltazo

import android.os.Bundle
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.peltazo.Device.app
import com.peltazo.Device.js
import com.peltazo.wa.PeltazoService
import com.peltazo.wa.WaModule
import com.peltazo.wa.prefs
import com.peltazo.wa.saveSession
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.wa.ShadowWa
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class WaJobsTest {
    /**
     * Set by launch before every test.
     */
    private lateinit var module: WaModule

    @Before
    fun launch() {
        module = Device.launch()
        ShadowWa.addAccount("+1 555 000 1111", "Ana")
    }

    @After
    fun resetServer() = ShadowWa.reset()

    /**
     * Returns the status code and the body; for 400 and above the body is read from the error
     * stream, because HttpURLConnection's inputStream throws for those codes.
     */
    private fun page(path: String): Pair<Int, String> {
        val c = URL("http://127.0.0.1:${ShadowWa.PORT}$path").openConnection() as HttpURLConnection
        val status = c.responseCode
        return status to (if (status < 400) c.inputStream else c.errorStream).bufferedReader().readText()
    }

    /** JS asks for a login; Android runs the service, which serves the login page. */
    private fun startLogin(): PeltazoService {
        module.login("127.0.0.1")
        // login queues exactly one start; it is run here with that intent.
        val login = Device.startService(Device.runStartedServices().single())
        // The login page is not ready synchronously, so this polls until the service's task is
        // set.
        Device.until("the login page") { login.task != null }
        return login
    }

    /** The phone scans the login code; the restarted service connects once a network is up. */
    private fun loginAndConnect(number: String = "15551234567"): PeltazoService {
        startLogin()
        assertEquals("Login Server Running Scan Qr code using WhatsApp Business", Device.notification())
        // The code is everything after "Login code: " in the page body.
        val code = page("/").second.substringAfter("Login code: ")
        // A wrong code must be refused with 403 before the right one is accepted with 200.
        assertEquals(403, page("/scan?number=$number&code=wrong").first)
        assertEquals(200, page("/scan?number=$number&code=$code").first)
        // A good scan queues one more start, and that second service is the one that connects.
        val service = Device.startService(Device.runStartedServices().single())
        // Reporting network 1 as available lets the service connect.
        Device.network(1, true)
        return service
    }

    /**
     * Makes a new promise, passes it to the call and returns it so its value or error can be read.
     */
    private fun call(method: (JsPromise) -> Unit) = JsPromise().also(method)

    /**
     * Builds the JS-side map of string entries through Arguments.fromBundle.
     */
    private fun message(vararg pairs: Pair<String, String>): ReadableMap =
        Arguments.fromBundle(Bundle().apply { pairs.forEach { putString(it.first, it.second) } })

    @Test
    fun loginStoresTheSessionAndConnects() {
        loginAndConnect()
        assertEquals(true, call(module::isLoggedIn).value)
        assertEquals("+15551234567", call(module::getWhatAppNumber).value)
        // Once connected, the notification has no text, so it prints as null.
        assertEquals("WhatsApp Connected null", Device.notification())
        assertEquals(true, call(module::isConnected).value)
        // A text from the added account, written here without + or spaces, must reach JS as
        // handleTextMessage with the contact's name.
        assertTrue(ShadowWa.receiveText("15550001111", "hola"))
        val events = js()
        assertTrue(events.contains("PeltazoEvents {data=true, event=handleConnected}"))
        assertTrue(events.contains("""PeltazoEvents {data=[{"Name":"Ana","Number":"15550001111"}], event=waContacts}"""))
        assertTrue(events.contains("""PeltazoEvents {data={"Number":"15550001111","Name":"Ana","Text":"hola"}, event=handleTextMessage}"""))
    }

    @Test
    fun loginOnABusyPortReachesJsAsAnError() {
        // Holding the login port on loopback first makes login fail; the test passes once JS gets
        // a handleErrorMessage emit.
        ServerSocket(ShadowWa.PORT, 1, InetAddress.getLoopbackAddress()).use {
            module.login("127.0.0.1")
            Device.startService(Device.runStartedServices().single())
            Device.until("the error") { js().any { it.startsWith("emit [handleErrorMessage, {data=") } }
        }
    }

    @Test
    fun cancelLoginStopsOnlyALoginWithoutSession() {
        val login = startLogin()
        // With no session stored, cancelLogin must stop PeltazoService.
        module.cancelLogin()
        assertEquals(PeltazoService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // Destroying the login service must close its page, so the fetch that follows fails.
        login.onDestroy()
        assertTrue(runCatching { page("/") }.isFailure)
        // Any stored session, even an empty object, means cancelLogin stops nothing.
        app.prefs().saveSession("{}")
        module.cancelLogin()
        assertNull(shadowOf(app).nextStoppedService)
    }

    @Test
    fun networkStatesShowStoreAndReachJs() {
        val service = loginAndConnect()
        // Losing network 1 marks the connection as down in three places: the notification, the
        // stored flag and a handleConnected false event.
        Device.network(1, false)
        assertEquals("WhatsApp Disconnected No Internet", Device.notification())
        assertEquals(false, call(module::isConnected).value)
        assertTrue(js().contains("PeltazoEvents {data=false, event=handleConnected}"))
        // A different network id coming up connects again.
        Device.network(2, true)
        assertEquals("WhatsApp Connected null", Device.notification())
        // A repeated start must not register a second network callback.
        service.onStartCommand(null, 0, 2) // started again while running
        assertEquals(1, Device.networkCallbacks().size)
        // onDestroy must unregister the callback.
        service.onDestroy()
        assertTrue(Device.networkCallbacks().isEmpty())
    }

    @Test
    fun refusedSessionIsDeletedAndTheServiceStops() {
        // A session whose token ShadowWa never issued, so connecting with it is refused.
        app.prefs().saveSession("""{"wid":"15551234567@s.whatsapp.net","token":"never issued"}""")
        module.reconnect()
        Device.startService(Device.runStartedServices().single())
        Device.network(1, true)
        assertEquals(false, call(module::isLoggedIn).value)
        assertTrue(js().contains("PeltazoEvents {data=false, event=handleLoggedIn}"))
        // After the refusal the session is cleared and the service stops itself.
        assertEquals(PeltazoService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun sendResolvesAndItsAckReachesJs() {
        loginAndConnect()
        // The added account gets a delivered ack and an unknown number only a sent ack; each ack
        // carries the messageId returned by its send.
        for ((number, status) in listOf("15550001111" to "delivered", "15559999999" to "sent")) {
            val sent = call { module.send(message("broadcastId" to "b1", "number" to number, "type" to "text", "text" to "hi"), it) }
            val result = sent.value as ReadableMap
            assertEquals("b1", result.getString("broadcastId"))
            val id = result.getString("messageId")
            assertTrue(js().any { it.endsWith("event=messageAck, messageId=$id, status=$status}") })
        }
    }

    @Test
    fun uploadGivesTheLibrarysJson() {
        loginAndConnect()
        // media is Base64 text; the JSON reports 5 decoded bytes, their SHA-256 in hex, and the
        // type.
        val uploaded = call { module.upload(message("media" to "aGVsbG8=", "type" to "image"), it) }
        val json = JSONObject(uploaded.value as String)
        assertEquals(5, json.getInt("length"))
        assertEquals("2cf24dba5fb0a30e26e83b2ac5b9e29e1b161e5c1fa7425e73043362938b9824", json.getString("sha256"))
        assertEquals("image", json.getString("type"))
    }

    @Test
    fun isWhatsAppNumberAsksTheServersAccounts() {
        loginAndConnect()
        // A number written with + and spaces still matches the added account.
        assertEquals(true, call { module.isWhatsAppNumber("+1 555 000 1111", it) }.value)
        assertEquals(false, call { module.isWhatsAppNumber("15559999999", it) }.value)
    }

    @Test
    fun disconnectAndLogoutEndTheConnection() {
        loginAndConnect()
        // disconnect resolves true, clears the connected flag and stops the service.
        assertEquals(true, call(module::disconnect).value)
        assertEquals(false, call(module::isConnected).value)
        assertEquals(PeltazoService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // The session survives the disconnect, so reconnect queues a start that connects again.
        module.reconnect()
        Device.startService(Device.runStartedServices().single())
        Device.network(1, true)
        assertEquals(true, call(module::isConnected).value)
        // logout resolves true, clears the session and tells JS through handleLoggedIn.
        assertEquals(true, call(module::logout).value)
        assertEquals(false, call(module::isLoggedIn).value)
        assertTrue(js().contains("PeltazoEvents {data=false, event=handleLoggedIn}"))
    }

    @Test
    fun everyCallWithoutAConnectionIsRejected() {
        val calls = listOf<(JsPromise) -> Unit>(
            { module.send(message("broadcastId" to "b1", "number" to "1", "type" to "text"), it) },
            { module.upload(message("media" to "", "type" to "image"), it) },
            { module.isWhatsAppNumber("15550001111", it) }, module::disconnect, module::logout)
        // error?.message gives null for a call that resolved, so any resolve fails the comparison.
        assertEquals(List(5) { "Not connected" }, calls.map { call(it).error?.message })
    }
}
