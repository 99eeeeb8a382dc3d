package com.peltazo.wa

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.facebook.react.HeadlessJsTaskService
import com.facebook.react.bridge.Arguments
import com.facebook.react.jstasks.HeadlessJsTaskConfig

/**
 * Delivers events to JS as a headless task. Started on demand through [send]
 * with an "event" string plus payload extras.
 */
class PeltazoEventService : HeadlessJsTaskService() {

    override fun getTaskConfig(intent: Intent): HeadlessJsTaskConfig? {
        val extras = intent.extras ?: return null
        // Name must match the JS-registered task; 5000 ms timeout, and it also runs while the app
        // is in foreground.
        return HeadlessJsTaskConfig("PeltazoEvents", Arguments.fromBundle(extras), 5000, true)
    }

    companion object {
        fun send(context: Context, eventName: String, bundle: Bundle) {
            val intent = Intent(context, PeltazoEventService::class.java)
            bundle.putString("event", eventName)
            intent.putExtras(bundle)
            // Keeps the device awake until the headless task starts.
            HeadlessJsTaskService.acquireWakeLockNow(context)
            context.startService(intent)
        }
    }
}
