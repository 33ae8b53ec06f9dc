/*
 * Classifies the device's current connection into the integer codes returned by getNetworkType.
 * getNetworkType checks reachability first, then Wi-Fi, and only then asks TelephonyManager for
 * the cellular generation. isNetworkAvailable and isWifi use NetworkCapabilities from Android Q
 * onward and NetworkInfo before it, and both report false when the lookup throws.
 */
package app.device

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat

object NetworkUtils {

    fun getConnectivityManager(context: Context): ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    // 1: no network, 6: Wi-Fi, 2/3/4/5: 2G/3G/4G/5G, 7: other or unknown
    fun getNetworkType(context: Context): Int {
        // 7 stays the result when the radio type is unknown or unlisted.
        var netType = 7
        if (!isNetworkAvailable(context)) {
            return 1
        }
        if (isWifi(context)) {
            return 6
        }
        val telephonyManager =
            context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Without this grant the radio type is never read, so a cellular link still returns 7.
        val hasPhonePermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_PHONE_STATE
        ) == PackageManager.PERMISSION_GRANTED
        if (hasPhonePermission) {
            // Examples: LTE gives 4, HSPA gives 3, EDGE gives 2 and NR gives 5.
            when (telephonyManager.networkType) {
                TelephonyManager.NETWORK_TYPE_UNKNOWN -> {}
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> netType =
                    2

                TelephonyManager.NETWORK_TYPE_NR -> netType = 5
                TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP -> netType =
                    3

                TelephonyManager.NETWORK_TYPE_LTE -> netType = 4
            }
        }
        return netType
    }

    fun isNetworkAvailable(context: Context): Boolean {
        try {
            val manager = getConnectivityManager(context)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val activeNetwork = manager.activeNetwork
                val capabilities = manager.getNetworkCapabilities(activeNetwork)
                // A null capabilities object means there is no active network. A network counts
                // only if it carries cellular, Wi-Fi or Ethernet transport, so a Bluetooth-only
                // link reports false.
                if (capabilities == null) {
                    return false
                } else if (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                ) {
                    return false
                }
            } else {
                val info = manager.activeNetworkInfo ?: return false
                if (!info.isConnected) return false
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun isWifi(context: Context): Boolean {
        try {
            val manager = getConnectivityManager(context)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val activeNetwork = manager.activeNetwork
                val capabilities = manager.getNetworkCapabilities(activeNetwork)
                // On Q and later only the transport is checked, whereas the older path also
                // requires isConnected.
                return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            } else {
                val info = manager.activeNetworkInfo
                if (info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI) {
                    return true
                }
            }
        } catch (e: Exception) {
            // Any exception from the connectivity lookup is read as not Wi-Fi.
            e.printStackTrace()
        }
        return false
    }
}
