package com.meldevio

import android.content.Context
import java.net.Inet4Address
import java.net.NetworkInterface

object IPUtil {
    fun getIpAddress(context: Context): String {
        try {
            for (networkInterface in NetworkInterface.getNetworkInterfaces()) {
                for (address in networkInterface.inetAddresses) {
                    if (!address.isLoopbackAddress && address is Inet4Address) {
                        // A null host string moves on to the next address instead of ending the
                        // search.
                        return address.hostAddress ?: continue
                    }
                }
            }
        } catch (e: Exception) {
            // fall back to loopback below
        }
        return "127.0.0.1"
    }
}
