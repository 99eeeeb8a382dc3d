/*
 * Exposes promise-based methods to React Native JavaScript under the name "WaModule". These cover
 * the preferences, the Wa calls, PeltazoService start and stop, and alarm scheduling. Each Wa call
 * gets an anonymous handler: its response resolves the promise and its error rejects it. Each
 * scheduling method puts one extra on an Intent for a receiver class and passes it to schedule,
 * which arms a wake-up alarm at an epoch-millisecond time. disconnect and logout stop
 * PeltazoService only after Wa reports success.
 */
package com.peltazo.wa

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Base64
import android.util.Log

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap

import java.util.Date

import org.json.JSONObject

import wa.BoolResponseHandler
import wa.JSONResponseHandler
import wa.Message
import wa.SendHandler
import wa.Wa

class WaModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    var peltazoService: PeltazoService? = null
    val tag = "WaModule"

    override fun getName(): String {
        return "WaModule"
    }

    @ReactMethod
    fun isLoggedIn(promise: Promise) {
        // Being logged in means only that a session string is stored; its content is not checked.
        promise.resolve(reactApplicationContext.applicationContext.prefs().sessionBytes() != null)
    }

    @ReactMethod
    fun isConnected(promise: Promise) {
        promise.resolve(reactApplicationContext.applicationContext.prefs().isConnected())
    }

    @ReactMethod
    fun getMediaExpiryDays(promise: Promise) {
        promise.resolve(reactApplicationContext.applicationContext.prefs().getMediaExpiry())
    }

    @ReactMethod
    fun setMediaExpiryDays(days: Int, promise: Promise) {
        reactApplicationContext.applicationContext.prefs().setMediaExpiry(days)
        promise.resolve(days)
    }

    @ReactMethod
    fun getWhatAppNumber(promise: Promise) {
        val ses = reactApplicationContext.applicationContext.prefs().sessionBytes()
        if (ses != null) {
            // The session is parsed as JSON, and the part of "wid" before "@" gets a "+" prefix,
            // so "4912345@host" resolves "+4912345". A missing "wid" makes optString return "", so
            // this resolves "+".
            val json = JSONObject(String(ses))
            val wid = json.optString("wid")
            promise.resolve("+" + wid.split("@")[0])
        }else {
            promise.resolve("")
        }

    }
    @ReactMethod
    fun scheduleBroadcast(broadcastId: String, schedule: String) {
        val notifyLater = Intent(reactApplicationContext, BroadcastScheduleReceiver::class.java)
        notifyLater.putExtra("BroadcastID", broadcastId);

        Log.i(tag,"Schedule: "+Date(schedule.toLong()) + " "+Date(System.currentTimeMillis())+"  "+broadcastId);
        // The schedule string must hold epoch milliseconds; toLong throws NumberFormatException on
        // non-numeric text before any alarm is set.
        this.schedule(schedule.toLong(), notifyLater)
    }

    @ReactMethod
    fun scheduleDelete(mediaUrl: String, broadcastDate: String) {
        val notifyLater = Intent(reactApplicationContext, DeleteScheduleReceiver::class.java)
        notifyLater.putExtra("mediaUrl", mediaUrl);

        Log.i(tag,"scheduleDelete: "+Date(broadcastDate.toLong()) + " "+Date(System.currentTimeMillis())+"  "+mediaUrl);

        // The 24L keeps the product a Long, so large day counts don't overflow Int. For example,
        // 30 days × 24 × 60 × 60 × 1000 = 2,592,000,000 ms after broadcastDate.
        val expiration= reactApplicationContext.applicationContext.prefs().getMediaExpiry()*24L*60*60*1000
        schedule(broadcastDate.toLong()+expiration, notifyLater)
    }

    /**
     * Times already in the past are dropped without an alarm. Each item's request code comes from
     * its intent with its extras, so every item keeps its own alarm and extras.
     */
    private fun schedule(startTime: Long, notifyLater: Intent) {
        val sender = PendingIntent.getBroadcast(reactApplicationContext, notifyLater.toUri(0).hashCode(), notifyLater, PendingIntent.FLAG_IMMUTABLE)
        val manager: AlarmManager = reactApplicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager;
        if(System.currentTimeMillis()>startTime){
            return
        }
        Log.i(tag,"Scheduling");

        // Below M, KitKat and later use setExact and older versions use set. M and later use
        // setExactAndAllowWhileIdle, so the alarm can fire while the device is idle.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                manager.setExact(AlarmManager.RTC_WAKEUP, startTime, sender)
            } else {
                manager.set(AlarmManager.RTC_WAKEUP, startTime, sender)
            }
        } else {
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTime, sender)
        }
    }

    @ReactMethod
    fun upload(data: ReadableMap, promise: Promise) {
        // The "media" string is Base64-decoded to bytes first. Malformed Base64 makes
        // Base64.decode throw IllegalArgumentException before Wa.upload is called.
        Wa.upload(Base64.decode(data.getString("media"), Base64.DEFAULT), data.getString("type"), object : JSONResponseHandler {
            override fun response(m: String) {
                promise.resolve(m)
            }

            override fun error(err: Exception) {
                promise.reject(err)
            }

        })
    }

    @ReactMethod
    fun send(message: ReadableMap, promise: Promise) {
        Log.v(tag, message.toString())
        val toSend = Message();
        toSend.setBroadcastID(message.getString("broadcastId"))
        // Optional keys default to an empty string, while broadcastId, number and type are read
        // without a hasKey check.
        toSend.setText(if (message.hasKey("text")) message.getString("text") else "")
        toSend.setNumber(message.getString("number"))
        toSend.setMessageType(message.getString("type"))
        toSend.setCaption(if (message.hasKey("caption")) message.getString("caption") else "")
        toSend.setMedia(if (message.hasKey("media")) message.getString("media") else "")
        toSend.setThumb(if (message.hasKey("thumb")) message.getString("thumb") else "")

        toSend.send(object : SendHandler {
            override fun response(messageId: String, broadcastID: String) {
                // The result map pairs the messageId with the broadcastId from the handler, so
                // JavaScript can match replies to broadcasts.
                val data = WritableNativeMap()
                data.putString("messageId", messageId);
                data.putString("broadcastId", broadcastID);
                promise.resolve(data);
            }

            override fun error(err: Exception) {
                promise.reject(err);
            }

        })
    }

    @ReactMethod
    fun ipAddress(promise: Promise) {
        val address = getWifiIPAddress(reactApplicationContext);
        if (address != "0.0.0.0") {
            promise.resolve(address);
        } else {
            promise.reject(Error("Wifi Not connected, Please enable wifi"));
        }
    }

    @ReactMethod
    fun login(ip: String) {
        Log.v(tag, "Login Called")
        // No promise is involved, so the login outcome is not returned through this call.
        PeltazoService.startLogin(reactApplicationContext, ip);
    }

    @ReactMethod
    fun cancelLogin() {
        PeltazoService.stopLogin(reactApplicationContext);
    }

    @ReactMethod
    fun isWhatsAppNumber(phoneNumber: String, promise: Promise) {
        Wa.isWhatsAppNumber(phoneNumber, object : BoolResponseHandler {
            override fun response(b: Boolean) {
                promise.resolve(b);
            }

            override fun error(err: Exception) {
                promise.reject(err);
            }

        })
    }

    @ReactMethod
    fun reconnect() {
        PeltazoService.start(reactApplicationContext);
    }

    @ReactMethod
    fun disconnect(promise: Promise) {
        Wa.disconnect(object : BoolResponseHandler {
            override fun response(b: Boolean) {
                // The service is stopped only on success; on error the promise is rejected and the
                // service is left running.
                PeltazoService.stop(reactApplicationContext);
                promise.resolve(b);
            }

            override fun error(err: Exception?) {
                promise.reject(err);
            }

        })
    }

    @ReactMethod
    fun logout(promise: Promise) {
        Wa.logout(object : BoolResponseHandler {
            override fun response(b: Boolean) {
                // As with disconnect, PeltazoService is stopped only after Wa.logout reports
                // success.
                PeltazoService.stop(reactApplicationContext);
                promise.resolve(b);
            }

            override fun error(err: Exception) {
                promise.reject(err);
            }

        })
    }

}
