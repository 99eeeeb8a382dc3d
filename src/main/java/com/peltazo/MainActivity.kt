/*
 * Hosts the React Native "Peltazo" component and, when the activity is created, starts
 * PeltazoService if the saved preferences report a connected session.
 */
package com.peltazo

import android.content.Context
import android.os.Bundle
import com.peltazo.wa.PeltazoService
import com.peltazo.wa.isConnected
import com.peltazo.wa.prefs
import com.facebook.react.ReactActivity

class MainActivity : ReactActivity() {

  val tag = "WaModule"

  override fun getMainComponentName(): String = "Peltazo"

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // If the app opens with an active session, (re)start the service.
    val p = applicationContext.prefs()
    if (p.isConnected()) {
      // This runs on each onCreate, so a recreated activity calls start again.
      PeltazoService.start(this)
    }
  }
}
