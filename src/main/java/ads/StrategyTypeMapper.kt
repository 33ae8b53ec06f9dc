/*
 * Collapses ad types case-insensitively into strategy keys: plaquevideo joins plaque, and any
 * other name outside the four listed, banner and draw included, becomes "unknown".
 */
package ads

/**
 * 将广告类型映射为策略维度（如 "plaquevideo" → "plaque"）。
 */
object StrategyTypeMapper {
    /**
     * 将策略类型字符串（不区分大小写）映射为策略类型键，未知类型返回 "unknown"。
     */
    fun mapType(stgType: String): String {
        return when (stgType.lowercase()) {
            "plaque" -> "plaque"
            "splash" -> "splash"
            "msg" -> "msg"
            "video" -> "video"
            "plaquevideo" -> "plaque"
            else -> "unknown"
        }
    }
}
