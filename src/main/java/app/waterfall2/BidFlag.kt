/*
 * Pairs an integer value with an active state, and each factory sets the state that decides
 * isActive.
 */
package app.waterfall2

class BidFlag(val value: Int) {
    private var state: Int = 0
    val isActive: Boolean
        get() = state == 1

    fun setState(state: Int) {
        this.state = state
    }

    companion object {
        /**
         * This shared instance has value 0 and state 0, so default.isActive is false.
         */
        private val DEFAULT = BidFlag(0)

        val default: BidFlag
            get() = DEFAULT

        fun createActive(value: Int): BidFlag {
            val flag = BidFlag(value)
            flag.setState(1)
            return flag
        }

        fun createLoaded(ecpm: Int): BidFlag {
            val flag = BidFlag(ecpm)
            flag.setState(1)
            return flag
        }

        fun createInactive(value: Int): BidFlag {
            val flag = BidFlag(value)
            flag.setState(0)
            return flag
        }
    }
}
