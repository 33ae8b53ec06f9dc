/*
 * Holds up to size strategy holders in fixed positions, filled through setFirst, setSecond and
 * setThird and read by index.
 */
package ads

import java.util.NoSuchElementException

class AdSlotGroup(val name:String, val size:Int = 3) {


    val slots: Array<StrategyHolder?> = Array<StrategyHolder?>(size) { null }

    /**
     * Throws NullPointerException while slot 0 is empty; check hasFirst before reading.
     */
    val first:StrategyHolder
		get() {
			return getSlot(0)!!
		}

    val second:StrategyHolder
		get() = getSlot(1)!!

    val third:StrategyHolder
		get() = getSlot(2)!!

    val hasSecond:Boolean
        get() = getSlot(1) != null

    val hasFirst:Boolean
        get() = getSlot(0) != null

    /**
     * Looks at the first filled slot, so it throws while every slot is empty.
     */
    val isCustom:Boolean
        get() = (firstSlot()?.name ?: "").endsWith("_c")

	// Returns the first filled slot; throws when every slot is empty.
	fun firstSlot(): StrategyHolder {
		for (element in slots) {
			if (element != null) return element
		}
		throw NoSuchElementException("Array contains no element matching the predicate.")
	}

	fun getSlot(index: Int): StrategyHolder? {
		return slots[index]
	}

	fun setFirst(value: StrategyHolder) {
		setSlot(0, value)
	}

	fun setSecond(value: StrategyHolder) {
		setSlot(1, value)
	}

	/**
	 * With a size below 3 this index is out of range and throws.
	 */
	fun setThird(value: StrategyHolder) {
		setSlot(2, value)
	}

	private fun setSlot(index: Int, value: StrategyHolder) {
		slots[index] = value
	}

}
