package ads

/**
 * 广告生命周期状态。每个状态携带一个整数 [code] 和一个整数 [weight]。
 */
enum class AdState(val code: Int, val weight: Int) {
    /**
     * reaches() compares declaration order, not code. For example, CLICKED reaches SHOWN, so keep
     * this order deliberate when adding states.
     */
    SHOW_FAIL(-2, 2),
    LOAD_FAIL(-1, 4),
    INITIALIZED(0, 0),
    LOADING(1, 1),
    LOADED(2, 3),
    SHOWING(3, 5),
    SHOWN(4, 6),
    ONPAID(5, 6),
    CLICKED(6, 0),
    REWARDED(7, 0),
    CLOSED(10, 8);

    /** 检查此状态是否达到（处于） [state] 或更晚的状态。 */
    fun reaches(state: AdState): Boolean {
        if (this == state) return true
        // SHOW_FAIL 与非负状态比较时，仅视为已达到 INITIALIZED..LOADED 范围内的状态
        if (this.isNonNegative != state.isNonNegative) {
            if (this == SHOW_FAIL) {
                // For example, SHOW_FAIL reaches LOADED but not SHOWING. LOAD_FAIL falls through
                // to ordinal order and reaches no non-negative state.
                return state.code in INITIALIZED.code..LOADED.code
            }
        }
        // 其余情况按声明顺序比较
        return compareTo(state) >= 0
    }

    /** SHOW_FAIL 或 LOAD_FAIL 时为 true */
    val isFailure: Boolean
        get() = this == LOAD_FAIL || this == SHOW_FAIL

    /** LOAD_FAIL、SHOW_FAIL 或 CLOSED（广告的最终状态）时为 true */
    val isTerminal: Boolean
        get() = this == LOAD_FAIL || this == SHOW_FAIL || this == CLOSED

    /** code < 0 时为 true */
    val isNegative: Boolean
        get() = code < 0

    /** code >= 0 时为 true */
    val isNonNegative: Boolean
        get() = code >= 0
}
