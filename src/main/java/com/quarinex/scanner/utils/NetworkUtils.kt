package com.quarinex.scanner.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * The state of the device's network, read from the ConnectivityManager.
 */
object NetworkUtils {

    enum class InternetState { Available, Lost }

    private fun capabilities(context: Context): NetworkCapabilities? {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return null
        return manager.getNetworkCapabilities(manager.activeNetwork ?: return null)
    }

    /** True when the active network reaches the internet. */
    @JvmStatic
    fun isOnline(context: Context): Boolean =
        capabilities(context)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

    @JvmStatic fun isConnected(context: Context) = isOnline(context)
    @JvmStatic fun isInternetAvailable(context: Context) = isOnline(context)
    @JvmStatic fun isNetworkConnected(context: Context) = isOnline(context)

    /** True when the active network is a Wi-Fi network. */
    @JvmStatic
    fun isWifiConnected(context: Context): Boolean =
        capabilities(context)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
}
