/*
 * Removes one expired media file when its alarm arrives, and logs under the tag WaModule whether
 * File.delete succeeded.
 */
package com.peltazo.wa

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import java.io.File

/**
 * Fires when a broadcast's media has expired, and deletes the file that "mediaUrl" names, a path
 * or a file: URI.
 */
class DeleteScheduleReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // With no mediaUrl extra the receiver does nothing.
        val mediaUrl = intent.getStringExtra("mediaUrl") ?: return
        // A file: URI such as file:/tmp/a.jpg becomes the path /tmp/a.jpg; any other text is used
        // as a path as it stands.
        val path = if (mediaUrl.startsWith("file:")) Uri.parse(mediaUrl).path else mediaUrl
        Log.i("WaModule", "Delete media $path: " + File(path!!).delete())
    }
}
