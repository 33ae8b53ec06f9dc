/*
 * Joins the first install time in epoch ms and the installer package with a colon. If no installer
 * is recorded, the part after the colon is empty.
 */
package teltenex

import app.device.AppContext

/** The install code: when and from where this app was installed. */
class InstallEnv {
    fun build(): String {
        val app = AppContext.app
        val info = app.packageManager.getPackageInfo(app.packageName, 0)
        @Suppress("DEPRECATION")
        val installer = app.packageManager.getInstallerPackageName(app.packageName).orEmpty()
        return "${info.firstInstallTime}:$installer"
    }
}
