/*
 * Open holder of app ids and a GsonBuilder; DefaultAppConfig supplies empty strings and a fresh
 * builder.
 */
package ads

import com.google.gson.GsonBuilder

/** The app's identity and settings that the gates core runs with. */
open class AppConfig(
    val appId: String,
    val channel: String,
    val salt: String,
    val pid: String,
    val buyAct: String,
    val buyId: String,
    val gsonBuilder: GsonBuilder,
)

class DefaultAppConfig : AppConfig("", "", "", "", "", "", GsonBuilder())
