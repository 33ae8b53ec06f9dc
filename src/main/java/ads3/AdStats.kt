/*
 * Holds the epoch-millisecond timestamps that the ad lifecycle callbacks write, plus error and
 * reserved fields. Each derived duration subtracts two stamps and clamps the result at 0, so an
 * unset stamp (still 0) or an out-of-order pair yields 0 rather than a negative value. For
 * example, loadStart 1000 with loadEnd 0 gives a loadDuration of 0.
 */
package ads3

class AdStats {
    var clickTime = 0L
    var loadStartTime = 0L
    var loadEndTime = 0L
    var timeoutTime = 0L
    var renderTime = 0L
    var showStartTime = 0L
    var showEndTime = 0L
    var closeTime = 0L
    var errorCode = -1
    var errorMsg = ""
    var errorDetail = ""
        private set

    val clickDelay: Long
        get() = (clickTime - renderTime).coerceAtLeast(0L)
    val closeDelay: Long
        get() = (closeTime - renderTime).coerceAtLeast(0L)
    val loadDuration: Long
        get() = (loadEndTime - loadStartTime).coerceAtLeast(0L)
    val showDuration: Long
        get() = (showEndTime - loadEndTime).coerceAtLeast(0L)
    val waitDuration: Long
        get() = (renderTime - loadEndTime).coerceAtLeast(0L)
    val showStartDelay: Long
        get() = (showStartTime - loadEndTime).coerceAtLeast(0L)
    val currentTime: Long
        get() = System.currentTimeMillis()
    var reservedFlag = 0
    var reservedCode = 0
    var reservedMsg: String = ""

}
