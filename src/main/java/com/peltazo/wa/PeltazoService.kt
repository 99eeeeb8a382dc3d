/*
 * Runs a foreground Android service that hosts a WhatsApp session through the wa library, either
 * as a QR login server or as a watcher that keeps a saved session connected. onStartCommand picks
 * the mode from its intent: login extras start Wa.login on an IO coroutine, otherwise a network
 * callback is registered and every gain of a network can trigger Wa.reconnect with the session
 * bytes from prefs(). Because the class implements WhatsAppHandler, the library calls back into
 * it; those callbacks rewrite the single ongoing notification (id 777), persist session and
 * connection flags, and forward events to JS. Companion helpers start, stop and bind the service,
 * and start only runs when a session is saved.
 */
package com.peltazo.wa

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.SystemClock
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.peltazo.MainActivity
import com.peltazo.MainApplication
import com.peltazo.R
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import wa.LoginHandler
import wa.Task
import wa.Wa
import wa.WhatsAppHandler

class PeltazoService : Service(), WhatsAppHandler {
    /**
     * Holds the handle returned by Wa.login; it is cancelled on destroy and before a normal start
     * installs the network watcher, so a pending login does not keep running once the saved
     * session is in use.
     */
    var task: Task? = null
    private val serviceBinder = ServiceBinder()
    /**
     * Lets clients of bind() in the same process reach this instance directly through service().
     */
    inner class ServiceBinder : Binder() {
        fun service(): PeltazoService {
            return this@PeltazoService
        }
    }
    val channelId = "peltazo_channel"

    override fun onCreate() {
        super.onCreate()
        Log.v(tag, "OnCreate")

        // Promoting in onCreate means startForeground runs soon after startForegroundService,
        // which Android requires, and it also covers binds that create the service.
        promoteForeground()
    }

    /**
     * Schedules a restart 1000 ms after the app's task is swiped away; the restart intent carries
     * no login extras, so it takes the network-watching path.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        val restartServiceIntent =
            Intent(applicationContext, PeltazoService::class.java).also {
                it.setPackage(packageName)
            }
        val restartServicePendingIntent: PendingIntent =
            PendingIntent.getService(this, 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT)
        val alarmService: AlarmManager =
            applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmService.set(
            AlarmManager.ELAPSED_REALTIME,
            SystemClock.elapsedRealtime() + 1000,
            restartServicePendingIntent
        )
    }

    override fun onDestroy() {
        task?.cancel()
        // Removes the callback installed by internetManager so the system no longer delivers
        // network events to a destroyed service.
        networkCallback?.let { (applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(it) }
        super.onDestroy()
        Log.v(tag, "onDestroy")
        NotificationManagerCompat.from(this).cancelAll()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A sticky restart can deliver a null intent, which resolves to false here and so falls
        // through to the network path.
        val isLogin = intent?.getBooleanExtra("isLogin", false) ?: false
        Log.v(tag, "onStartCommand $isLogin")
        if (isLogin) {
            // A login start must carry the ip extra; without it this throws.
            val ip: String = intent!!.getStringExtra("ip")!!
            startLoginServer(ip)
        } else {
            // Start Internet Connection Manager
            task?.cancel()
            // Each call replaces the previous network callback.
            internetManager()
        }
        // START_STICKY makes the system recreate the service after it is killed, re-entering with
        // a null intent.
        return START_STICKY
    }

    private fun createNotificationChannel(): String {
        val channel =
            NotificationChannel(
                channelId, "Peltazo Channel", NotificationManager.IMPORTANCE_HIGH
            )
        channel.lightColor = Color.BLUE
        channel.importance = NotificationManager.IMPORTANCE_NONE
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val service =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        service.createNotificationChannel(channel)
        return channelId
    }


    private fun promoteForeground() {
        // create the notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
        val notification: Notification = buildNotification()
        // promote service to foreground service
        startForeground(777, notification)
    }

    private fun buildNotification(): Notification {
        // Both builders use request code 786 with FLAG_UPDATE_CURRENT, so they share one
        // PendingIntent that opens MainActivity.
        val pendingIntent: PendingIntent =
            Intent(this, MainActivity::class.java).let { notificationIntent ->
                PendingIntent.getActivity(
                    this, 786, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
        return NotificationCompat.Builder(this, channelId)
            .setOngoing(true)
            .setSmallIcon(R.drawable.ic_notification)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setCategory(Notification.CATEGORY_SERVICE)
            .setContentIntent(pendingIntent).build()
    }

    fun buildNotification(title: String, text: String?): Notification {
        val pendingIntent: PendingIntent =
            Intent(this, MainActivity::class.java).let { notificationIntent ->
                PendingIntent.getActivity(
                    this, 786, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
        val builder = NotificationCompat.Builder(this, channelId).setOngoing(true)
            .setSmallIcon(R.drawable.ic_notification)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setCategory(Notification.CATEGORY_SERVICE).setContentTitle(title)
            .setContentIntent(pendingIntent)
        if (text != null) {
            builder.setContentText(text)
        }
        return builder.build()
    }

    fun updateNotification(notification: Notification) {
        val notificationManager = NotificationManagerCompat.from(this)
        notificationManager.notify(777, notification)
    }

    private var isWhatsAppConnected = false
    private var lastNetworkConnected = false
    private fun notifyInternetStatus(value: Boolean) {
        Log.i(tag, "Notify Internet status")
        // Acts when the network state differs from the previous callback or whenever WhatsApp is
        // not connected. Example: online, connected, and another network appears with value true,
        // so nothing happens; if WhatsApp was disconnected, each callback runs this again and
        // retries reconnect.
        if (lastNetworkConnected != value || !isWhatsAppConnected) {
            Wa.setInternetStatus(value)
            if (value) {
                Log.i(tag, "Internet Connected")
                updateNotification(buildNotification("WhatsApp Disconnected", "Reconnecting ..."))
                reconnect()
            } else {
                Log.i(tag, "Internet Disconnected")
                updateNotification(buildNotification("WhatsApp Disconnected", "No Internet"))
                Wa.setInternetStatus(false)
            }
        }
    }

    /**
     * Tracks several networks at once so losing one does not report offline. Example: Wi-Fi and
     * cellular are listed, Wi-Fi is lost, cellular remains, and notifyInternetStatus(true) is
     * called.
     */
    private val activeNetworks = mutableListOf<Network>() // Networks currently reported as available.
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private fun internetManager() {
        val networkRequest: NetworkRequest = NetworkRequest.Builder().build()
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onLost(network: Network) {
                activeNetworks.removeAll { it == network }
                notifyInternetStatus(activeNetworks.isNotEmpty())
                // Updated only after notifyInternetStatus so that call compares against the
                // previous state.
                lastNetworkConnected = activeNetworks.isNotEmpty()
            }

            override fun onAvailable(network: Network) {
                // Keeps entries unique so a single onLost fully removes a network.
                if (!activeNetworks.contains(network)) {
                    activeNetworks.add(network)
                }
                notifyInternetStatus(activeNetworks.isNotEmpty())
                lastNetworkConnected = activeNetworks.isNotEmpty()
            }
        }
        val connectivityManager =
            applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Unregisters any earlier callback so repeated onStartCommand calls do not stack watchers.
        this.networkCallback?.let { connectivityManager.unregisterNetworkCallback(it) }
        this.networkCallback = networkCallback
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
    }

    private fun startLoginServer(ip: String) {
        // The scope is new on each call and is not cancelled by onDestroy; only task.cancel stops
        // the login itself.
        CoroutineScope(Dispatchers.IO).launch {
            updateNotification(
                buildNotification(
                    "Login Server Running",
                    "Scan Qr code using WhatsApp Business"
                )
            )
            task = Wa.login(ip, object : LoginHandler {
                override fun done(session: ByteArray) {
                    // Stores the session as a UTF-8 string, then start() issues a plain start
                    // intent whose non-login path cancels task and begins network watching.
                    applicationContext.prefs().saveSession(session.toString(Charsets.UTF_8))
                    start(applicationContext)
                }

                override fun error(err: Exception) {
                    sendErrorToReact(err.message)
                }
            })
        }
    }

    private fun reconnect() {
        // Without a saved session nothing is attempted and the notification keeps its last text.
        val session = applicationContext.prefs().sessionBytes()
        if (session != null) {
            // Exceptions are printed and sent to JS as an error; the notification stays at
            // "Reconnecting ...".
            try {
                Wa.reconnect(session, this)
            } catch (err: Exception) {
                err.printStackTrace()
                sendErrorToReact(err.message)
            }
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return serviceBinder
    }


    override fun messageAck(
        messageId: String,
        date: String,
        status: String
    ) {
        val params = Bundle()
        params.putString("messageId",messageId)
        params.putString("date",date)
        params.putString("status",status)
        // Each handler callback becomes a named event whose Bundle carries the payload under fixed
        // keys.
        PeltazoEventService.send(applicationContext,"messageAck",params)
    }

    override fun handleContacts(contacts: String) {
        val params = Bundle()
        params.putString("data",contacts)
        PeltazoEventService.send(applicationContext,"waContacts",params)
    }

    override fun textMessage(message: String) {
        val params = Bundle()
        params.putString("data",message)
        PeltazoEventService.send(applicationContext,"handleTextMessage",params)
    }

    // Messaging
    private fun sendToReact(eventName: String, response: WritableNativeMap) {
        // When no React context exists yet, the event is dropped without retry.
        val reactNativeHost = (this.application as MainApplication).reactNativeHost
        val reactContext: ReactContext? = reactNativeHost.reactInstanceManager.currentReactContext
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                ?.emit(eventName, response)
        }
    }
    fun sendErrorToReact(message: String?) {
        val response = WritableNativeMap()
        // A null exception message is replaced so JS always receives a string.
        response.putString("data",message ?: "Unknown Error")
        sendToReact("handleErrorMessage", response)
    }

    override fun notifyConnection(value: Boolean) {
        if (value) {
            updateNotification(buildNotification("WhatsApp Connected",null))
        } else {
            Log.v(tag,"Disconnect")
            updateNotification(buildNotification("WhatsApp Disconnected", "Reconnecting ..."))
        }
        // This flag gates notifyInternetStatus, so while it is false every network callback
        // retries reconnect.
        isWhatsAppConnected = value
        applicationContext.prefs().saveConnected(value)
        val params = Bundle()
        params.putBoolean("data",value)
        PeltazoEventService.send(applicationContext,"handleConnected",params)
    }

    override fun notifyLogIn(value: Boolean) {
        Log.v(tag, "notifyLogIn")
        // On logout the session is deleted before stopping, so later start() calls and reconnect()
        // find no session and do nothing.
        if (!value) {
            applicationContext.prefs().deleteSession()
            stop(applicationContext)
        }
        val params = Bundle()
        params.putBoolean("data",value)
        PeltazoEventService.send(applicationContext,"handleLoggedIn",params)
    }

    override fun notifyStopService() {
        // Reports disconnection to JS under the same event name that notifyConnection uses, then
        // stops the service.
        applicationContext.prefs().saveConnected(false)
        val params = Bundle()
        params.putBoolean("data",false)
        PeltazoEventService.send(applicationContext,"handleConnected",params)
        Log.v(tag, "notifyStopService")
        stop(applicationContext)
    }

    override fun saveSession(session: ByteArray) {
        applicationContext.prefs().saveSession(session.toString(Charsets.UTF_8))
    }

    override fun error(err: Exception) {
        Log.e(tag,err.message)
        sendErrorToReact(err.message)
    }

    companion object {
        val tag = "WaService"
        /**
         * Refuses to start without a saved session and only logs, so the network path never runs
         * without data for Wa.reconnect.
         */
        fun start(context: Context) {
            val ctx = context.applicationContext
            val session = ctx.prefs().sessionBytes()
            if (session != null) {
                val intent = Intent(context, PeltazoService::class.java)
                ContextCompat.startForegroundService(context, intent)
            } else {
                Log.e(tag,"Session is null")
            }
        }

        fun stop(context: Context) {
            val ctx = context.applicationContext
            val intent = Intent(ctx, PeltazoService::class.java)
            context.stopService(intent)
        }

        fun startLogin(context: Context, ip: String) {
            val intent = Intent(context, PeltazoService::class.java)
            intent.putExtra("isLogin", true)
            intent.putExtra("ip", ip)
            val ctx = context.applicationContext
            ContextCompat.startForegroundService(ctx, intent)
        }

        /**
         * Stops only when login produced no session; after a successful login the same service
         * keeps running as the connected service.
         */
        fun stopLogin(context: Context) {
            Log.v(tag, "Stop Login called")
            val ctx = context.applicationContext
            val session = ctx.prefs().sessionBytes()
            if (session == null) {
                stop(ctx)
            }
        }

        fun bind(context: Context, serviceConnection: ServiceConnection) {
            val intent = Intent(context, PeltazoService::class.java)
            // BIND_AUTO_CREATE creates the service if needed, and onCreate then promotes it to the
            // foreground.
            context.bindService(intent, serviceConnection, BIND_AUTO_CREATE)
        }

        fun unbind(context: Context, serviceConnection: ServiceConnection) {
            context.unbindService(serviceConnection)
        }
    }

}
