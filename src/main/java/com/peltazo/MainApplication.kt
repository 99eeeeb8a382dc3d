/*
 * Supplies React Native with one host, built along with the application, whose only package is
 * WaPackage; getReactNativeHost always returns that same host.
 */
package com.peltazo

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.peltazo.wa.WaPackage

class MainApplication : Application(), ReactApplication {

  private val mReactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
    override fun getPackages(): List<ReactPackage> = listOf(WaPackage())
  }

  override fun getReactNativeHost(): ReactNativeHost = mReactNativeHost
}
