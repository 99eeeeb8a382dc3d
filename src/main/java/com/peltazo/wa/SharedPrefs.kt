/*
 * Keeps the session JSON string, a connected flag and a media expiry day count in one private
 * preferences file named "pref". Each setter writes through its own editor, and each getter
 * supplies a default when the key is absent.
 */
package com.peltazo.wa

import android.content.Context
import android.content.SharedPreferences

fun Context.prefs(): SharedPreferences = this.getSharedPreferences("pref", Context.MODE_PRIVATE)

fun SharedPreferences.saveConnected(isConnected: Boolean) {
    val editor = edit()
    editor.putBoolean("isConnected", isConnected)
    editor.apply()
    editor.commit()
}

fun SharedPreferences.isConnected(): Boolean = getBoolean("isConnected", false)

fun SharedPreferences.saveSession(session: String) {
    val editor = edit()
    editor.putString("session", session)
    editor.apply()
    editor.commit()
}

fun SharedPreferences.deleteSession() {
    val editor = edit()
    editor.remove("session")
    editor.apply()
    editor.commit()
}

/**
 * Returns null when no session string is stored, which WaModule reads as logged out and as having
 * no number.
 */
fun SharedPreferences.sessionBytes(): ByteArray? {
    val ses = getString("session", null)
    if (ses != null) {
        return ses.toByteArray()
    }
    return null
}



/**
 * Falls back to 30 days when no expiry has been saved; scheduleDelete multiplies this into
 * milliseconds.
 */
fun SharedPreferences.getMediaExpiry(): Int = getInt("mediaExpiry", 30)


fun SharedPreferences.setMediaExpiry(value:Int) {
    val editor = edit()
    editor.putInt("mediaExpiry", value)
    editor.apply()
    editor.commit()
}
