package com.example.cm16.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

fun Context.internetConnection(): Boolean {
    var connection = false
    try {
        val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val capabilities = manager!!.getNetworkCapabilities(manager.activeNetwork)
            if (capabilities != null) {
                connection = when {
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                        true
                    }
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                        true
                    }
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                        true
                    }
                    else -> {
                        false
                    }
                }
            }
        } else {
            connection = manager!!.activeNetworkInfo?.isConnected ?: false
        }
    } catch (e: Exception) {
        
    }
    return connection
}

fun Context.queryPackage(pack: String): Boolean {
    return try {
        packageManager.getPackageInfo(pack, 0)
        true
    } catch (e: Exception) {
        false
    }
}
