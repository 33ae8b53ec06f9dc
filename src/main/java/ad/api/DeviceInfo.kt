/*
 * Supplies two device facts for ad requests: a readable OS version string and whether a VPN is
 * carrying traffic. getSystemVersion works its string out once, preferring a Harmony version when
 * one is reported and otherwise using versionNameForSdk. isVpnActive queries ConnectivityManager
 * on every call and answers false when the network-state permission is missing or the query
 * throws.
 */
package ad.api

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.core.content.ContextCompat
import app.system.HarmonyUtil

/**
 * 设备信息：系统版本串（Harmony/Android，首次获取后缓存）与 VPN 状态检测。
 */
object DeviceInfo {

    /**
     * An empty value means not yet computed, and once set it is never cleared.
     */
    private var cachedSystemVersion: String = ""

    fun getSystemVersion(): String {
        if (cachedSystemVersion.isEmpty()) {
            // Runs under the object's lock, and a Harmony device whose version is null or empty
            // falls through to the Android label.
            synchronized(this) {
                val harmony = HarmonyUtil
                if (harmony.isHarmonyOs()) {
                    val version = harmony.getHarmonyVersion()
                    if (!version.isNullOrEmpty()) {
                        cachedSystemVersion = "Harmony $version"
                    }
                }
                if (cachedSystemVersion.isEmpty()) {
                    cachedSystemVersion = versionNameForSdk(Build.VERSION.SDK_INT)
                }
            }
        }
        return cachedSystemVersion
    }

    @SuppressLint("MissingPermission")
    fun isVpnActive(context: Context): Boolean {
        // Without ACCESS_NETWORK_STATE the method returns false and never calls
        // ConnectivityManager.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
        // Any exception from the service lookup or the capability queries turns into false.
        return runCatching {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetwork exists only from API 23, so older devices count any network with a VPN
            // transport, while newer ones check only the active network and treat null
            // capabilities as false.
            if (Build.VERSION.SDK_INT < 23) {
                cm.allNetworks.any { network ->
                    cm.getNetworkCapabilities(network)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
                }
            } else {
                val network = cm.activeNetwork
                val capabilities = cm.getNetworkCapabilities(network)
                capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ?: false
            }
        }.getOrDefault(false)
    }

    /**
     * Maps an API level to a label: 30 gives "Android 11", 32 matches S_V2 and gives "Android 12",
     * and an unmatched lower level such as 15 gives "Android Legacy".
     */
    fun versionNameForSdk(sdkInt: Int): String {
        val name = when (sdkInt) {
            Build.VERSION_CODES.JELLY_BEAN -> "4.1"
            Build.VERSION_CODES.JELLY_BEAN_MR1 -> "4.2"
            Build.VERSION_CODES.JELLY_BEAN_MR2 -> "4.3"
            Build.VERSION_CODES.KITKAT -> "4.4"
            Build.VERSION_CODES.KITKAT_WATCH -> "4.4W"
            Build.VERSION_CODES.LOLLIPOP -> "5.0"
            Build.VERSION_CODES.LOLLIPOP_MR1 -> "5.1"
            Build.VERSION_CODES.M -> "6.0"
            Build.VERSION_CODES.N -> "7.0"
            Build.VERSION_CODES.N_MR1 -> "7.1"
            Build.VERSION_CODES.O -> "8.0"
            Build.VERSION_CODES.O_MR1 -> "8.1"
            Build.VERSION_CODES.P -> "9"
            Build.VERSION_CODES.Q -> "10"
            Build.VERSION_CODES.R -> "11"
            Build.VERSION_CODES.S, Build.VERSION_CODES.S_V2 -> "12"
            33 -> "13"
            else -> ""
        }
        // Checked before the empty-name test, so 34 and above become "Android New" rather than
        // "Android Legacy".
        if (sdkInt > 33) {
            return "Android New"
        }
        if (name.isEmpty()) {
            return "Android Legacy"
        }
        return "Android $name"
    }
}
