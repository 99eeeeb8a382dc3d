/*
 * Checks that scheduled broadcasts and media deletions become AlarmManager alarms at the right
 * times, and that firing those alarms makes the receivers send the broadcast ID to JS or delete
 * the file. Alarms are read and fired through Robolectric's shadow AlarmManager, which delivers
 * each alarm's pending broadcast.
 */
package com.peltazo

import android.app.AlarmManager
import android.content.Context
import com.peltazo.Device.app
import com.peltazo.Device.js
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScheduleTest {
    /**
     * A getter, so each use reads the current test's application.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @Test
    fun eachScheduledBroadcastReachesJsWithItsOwnId() {
        val module = Device.launch()
        val now = System.currentTimeMillis()
        module.scheduleBroadcast("b1", (now + 60_000).toString())
        module.scheduleBroadcast("b2", (now + 120_000).toString())
        // A time already past sets no alarm, which the next check shows by finding only two
        // trigger times.
        module.scheduleBroadcast("past", (now - 1_000).toString())
        assertEquals(listOf(now + 60_000, now + 120_000), alarms.scheduledAlarms.map { it.triggerAtTime }.sorted())
        // Fired in time order, so the JS events come out as b1 then b2, each carrying its own ID.
        alarms.scheduledAlarms.sortedBy { it.triggerAtTime }.forEach { alarms.fireAlarm(it) }
        assertEquals(listOf("PeltazoEvents {data=b1, event=scheduledBroadcast}", "PeltazoEvents {data=b2, event=scheduledBroadcast}"),
            js().filter { it.contains("scheduledBroadcast") })
    }

    @Test
    fun mediaIsDeletedAfterTheExpiryDays() {
        val module = Device.launch()
        module.setMediaExpiryDays(2, JsPromise())
        val files = listOf(File.createTempFile("media", ".jpg"), File.createTempFile("media", ".png"))
        val sentAt = System.currentTimeMillis()
        module.scheduleDelete(files[0].path, sentAt.toString())
        // The second file is given as a file: URI, which DeleteScheduleReceiver turns back into a
        // path.
        module.scheduleDelete(files[1].toURI().toString(), sentAt.toString())
        module.scheduleDelete(files[1].path, (sentAt - 3 * 86_400_000L).toString()) // already expired
        // The trigger is send time plus expiry, sentAt + 2 × 86,400,000 ms, for both live files;
        // the file sent three days ago gets no alarm.
        assertEquals(List(2) { sentAt + 2 * 86_400_000L }, alarms.scheduledAlarms.map { it.triggerAtTime })
        alarms.scheduledAlarms.forEach { alarms.fireAlarm(it) }
        // Runs anything the receivers started before the files are checked.
        Device.runStartedServices()
        assertFalse(files[0].exists() || files[1].exists())
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }
}
