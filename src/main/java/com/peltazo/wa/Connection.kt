/*
 * Finds the device's IPv4 address in two ways. One reads WifiManager's connection info and formats
 * it as dotted text. The other scans network interfaces named "rmnet…" and returns an empty string
 * when none qualifies or the scan throws.
 */
package com.peltazo.wa

import android.content.Context
import android.net.wifi.WifiManager
import android.text.format.Formatter
import android.util.Log

import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Collections

fun getWifiIPAddress(context: Context): String {
    val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
    val wifiInfo = wifiManager.connectionInfo
    return Formatter.formatIpAddress(wifiInfo.ipAddress)
}

fun getMobileIPAddress(): String {
    try {
        val interfaces: List<NetworkInterface> = Collections.list(NetworkInterface.getNetworkInterfaces())
        for (intf in interfaces) {
            // The second argument makes the prefix match case-insensitive, so "RMNET0" matches
            // too.
            if (intf.getName().startsWith("rmnet", true)) {
                val addrs = Collections.list(intf.getInetAddresses())
                for (addr in addrs) {
                    // The first address that passes wins; IPv6, loopback and link-local addresses
                    // are skipped.
                    if (!addr.isLoopbackAddress() && !addr.isLinkLocalAddress() && addr is Inet4Address) {
                        val sAddr = addr.hostAddress
                        Log.v("WaModule=>","Return adress "+ sAddr );
                        return sAddr
                    }
                }
            }
        }
    } catch (ex: Exception) {
    } // exceptions are ignored
    return ""
}
