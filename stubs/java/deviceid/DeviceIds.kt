// Stand-in for the device-id provider (the OAID SDK and the phone's ids, not served): the android id
// from the system settings; no IMEI (not readable by apps) and no OAID (no provider on this device).
package deviceid

import android.content.Context
import android.provider.Settings

interface OaidListener {
    fun onOaid(oaid: String?)

    fun onError(ex: Exception)
}

fun getDeviceIdFromSys(ctx: Context): String? = Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID)

fun getPrimaryIdFromSys(ctx: Context): String? = null

fun getOaidFromSys(ctx: Context): String? = null

fun registerOaid(ctx: Context, listener: OaidListener) = listener.onOaid(null)

fun clearOaidCache(ctx: Context) {
}
