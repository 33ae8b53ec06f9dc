/*
 * Holds the process-wide Application and resolves an app display name from it. init must run
 * before app, context or appName are read, since app is lateinit and throws until it is set. The
 * archive helpers chain from getApkLabel through getApkAppInfo to getApkPackageInfo, and each
 * returns an empty string or null when it fails.
 */
package app.device

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

object AppContext {
    lateinit var app: Application
        private set

    fun init(context: Context) {
        app = toApplication(context)
    }

    val appName: String
        get() {
            // First treats the package name as an archive path through getApkLabel. If that gives
            // an empty label, it falls back to the installed package's label, and it stays empty
            // if the package isn't found.
            val context = this.context
            val packageName = context.packageName
            var appName = getApkLabel(context, packageName)
            if (!appName.isEmpty()) {
                return appName
            }
            try {
                val pm = context.packageManager
                val appInfo: ApplicationInfo =
                    pm.getApplicationInfo(context.packageName, 0)
                appName = pm.getApplicationLabel(appInfo).toString()
            } catch (ignored: PackageManager.NameNotFoundException) {
            }
            return appName
        }

    val context: Context get() = app

    fun getAppLabel(context: Context, appInfo: ApplicationInfo): String {
        val pm: PackageManager = context.packageManager
        return pm.getApplicationLabel(appInfo).toString()
    }

    fun getApkLabel(context: Context, path: String): String {
        val apkInfo = getApkAppInfo(context, path) ?: return ""
        return getAppLabel(context, apkInfo)
    }

    fun getApkAppInfo(context: Context, path: String): ApplicationInfo? {
        try {
            val pi = getApkPackageInfo(context, path) ?: return null
            val appInfo = pi.applicationInfo
            // Points the info at the archive so the label lookup in getAppLabel reads resources
            // from that file.
            appInfo.sourceDir = path
            appInfo.publicSourceDir = path
            return appInfo
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
        return null
    }

    fun getApkPackageInfo(context: Context, path: String): PackageInfo? {
        try {
            val pm = context.packageManager
            return pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES)
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
        return null
    }

    fun toApplication(context: Context): Application {
        // The cast throws ClassCastException if applicationContext is not an Application.
        return (if (context is Application) context else context.applicationContext) as Application
    }
}
