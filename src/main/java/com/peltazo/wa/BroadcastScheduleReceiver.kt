/*
 * Passes an alarm's broadcast ID on through PeltazoEventService as a "scheduledBroadcast" event
 * that carries the ID under "data".
 */
package com.peltazo.wa

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Fires when a scheduled broadcast is due, and hands its BroadcastID to JS, which sends it.
 */
class BroadcastScheduleReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val params = Bundle()
        // A missing extra puts null under "data".
        params.putString("data", intent.getStringExtra("BroadcastID"))
        PeltazoEventService.send(context.applicationContext, "scheduledBroadcast", params)
    }
}
