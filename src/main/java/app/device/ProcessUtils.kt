/*
 * Finds the name of the current process and compares it with the package name to tell the main
 * process apart. processName tries ActivityThread.currentProcessName through reflection first,
 * then /proc/self/cmdline, then the ActivityManager list. Each source returns an empty string on
 * failure, which moves on to the next. The last source needs AppContext to be initialised.
 */
package app.device

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process
import java.io.FileInputStream

object ProcessUtils {
    private fun readCmdline(): String {
        var inputStream: FileInputStream? = null
        try {
            inputStream = FileInputStream("/proc/self/cmdline")
            val buffer = ByteArray(256)
            var len = 0
            var b: Int
            // The name ends at the first NUL byte
            while (inputStream.read().also { b = it } > 0) {
                buffer[len++] = b.toByte()
            }
            return String(buffer, 0, len, Charsets.UTF_8)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
        }
        return ""
    }


    @SuppressLint("DiscouragedPrivateApi", "PrivateApi")
    private fun getCurrentProcessName(): String {
        try {
            // Loads ActivityThread without initialising it. invoke(null) works because
            // currentProcessName is static.
            val clz = Class.forName("android.app.ActivityThread", false, Application::class.java.classLoader)
            val method = clz.getDeclaredMethod("currentProcessName")
            method.isAccessible = true
            val obj = method.invoke(null)
            if (obj is String) {
                return obj
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        return ""
    }

    private fun getRunningProcessName(): String {
        val pid = Process.myPid()
        val am = AppContext.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningAppProcesses = am.runningAppProcesses ?: return ""
        var processName: String? = null
        // Scanning continues after a match, so the last entry with this pid wins.
        for (processInfo in runningAppProcesses) {
            if (processInfo.pid == pid) {
                processName = processInfo.processName
            }
        }
        return processName ?: ""
    }

    val processName: String
        get() {
            var processName = getCurrentProcessName()
            if (processName.isEmpty()) {
                processName = readCmdline()
                if ((processName.isEmpty())) {
                    processName = getRunningProcessName()
                }
            }
            return processName
        }

    fun isMainProcess(context: Context): Boolean {
        val processName = ProcessUtils.processName
        // Only an exact match with the package name counts as main. An empty name from all three
        // sources gives false.
        return processName == context.packageName
    }
}
