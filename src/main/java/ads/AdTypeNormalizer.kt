/*
 * Maps type names case-insensitively to one spelling: known names come back lowercase, except that
 * plaquevideo becomes plaqueVideo, so "PlaqueVideo" gives "plaqueVideo".
 */
package ads

/**
 * 统一广告类型格式化器 — 将 adType 字符串规范化为驼峰命名的规范形式。
 */
object AdTypeNormalizer {

    /** 将原始类型名称规范化为驼峰命名的规范形式。 */
    fun normalize(typeName: String): String {
        // Unknown names keep their original case, so "Native" stays "Native".
        return when (typeName.lowercase()) {
            "banner" -> "banner"
            "plaque" -> "plaque"
            "splash" -> "splash"
            "msg" -> "msg"
            "draw" -> "draw"
            "video" -> "video"
            "yuans" -> "yuans"
            "plaquevideo" -> "plaqueVideo"
            else -> typeName   // 保持原样 — 不要将未知类型小写化
        }
    }
}
