/*
 * Bundles a platform name with app id and key, and only the platform is readable.
 */
package ads

class PlatformCredentials(
	private val adPlatform: String,
	private val appid: String, private val appkey: String
) {
	val platform get() = adPlatform
	override fun toString() =
		"(platform='$adPlatform', appid='$appid', appkey='$appkey')"
}
