/*
 * Maps a platform name, compared case-insensitively, to one fixed spelling: both "pangolin" and
 * "pangle" give "pangle", and unknown names come back unchanged.
 */
package ads

object PlatformNameMapper {
    fun normalize(name: String): String {
        return when (name.lowercase()) {
            "pangolin", "pangle" -> "pangle"
            "gdt" -> "GDT"
            "kuaishou" -> "kuaishou"
            "baidu" -> "Baidu"
            "mobvista" -> "mobvista"
            "admob" -> "admob"
            "applovin" -> "applovin"
            "topon" -> "TopOn"
            "mjuhe" -> "gromore"
            else -> name
        }
    }
}
