/*
 * Looks for this process's pid among the running processes. A null list counts as empty, and any
 * importance other than IMPORTANCE_FOREGROUND, even visible, gives false.
 */
package umeng

import android.app.ActivityManager
import android.os.Process
import app.device.AppContext

/** Whether this process is the one that the system runs in the foreground. */
object AppForeground {
    fun isForeground(): Boolean {
        val am = AppContext.context.getSystemService(ActivityManager::class.java)
        return am.runningAppProcesses.orEmpty().any {
            it.pid == Process.myPid() && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }
    }
}
