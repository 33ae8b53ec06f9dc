/*
 * Both checks use reflection and catch every Throwable, so a missing class or method gives false
 * or null instead of an error.
 */
package app.system

/** HarmonyOS detection through the system's own classes and properties. */
object HarmonyUtil {
    fun isHarmonyOs(): Boolean = try {
        val buildEx = Class.forName("com.huawei.system.BuildEx")
        "harmony".equals(buildEx.getMethod("getOsBrand").invoke(buildEx)?.toString(), ignoreCase = true)
    } catch (e: Throwable) {
        false
    }

    fun getHarmonyVersion(): String? = try {
        // SystemProperties is a hidden platform class, so it is reached by reflection;
        // invoke(null, ...) calls its static get.
        Class.forName("android.os.SystemProperties")
            .getMethod("get", String::class.java)
            .invoke(null, "hw_sc.build.platform.version") as String?
    } catch (e: Throwable) {
        null
    }
}
