/*
 * A two-tier sku pool that enforces its caps on every insert: green-tier skus go into the green
 * list and all others into the white list, and bidding skus are cut first when a cap is exceeded.
 * addSku runs addToPool under the base lock. There each new sku is either marked ready through
 * acceptSku or marked dropped with a reason. The white-is-full value is then pushed to a state
 * flow. isFull counts only the white list, so green skus never change what the flow reports.
 */
package app.pool3

import ad.log.GatesConfig
import adsku.Sku2
import app.pool2.CacheManager
import app.pool2.SortedSkuUtil
import app.sku.SkuPool
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

open class ColourPool(name: String, private val maxWhite: Int, private var whiteFillLimit: Int, private var greenLimit: Int) : BasePool(name), SkuPool {

    private val comparator = SkuComparator()
    private val logger = CacheManager.logger().withScope("pool").getTaggedLogger("colour:$name")
    /**
     * Cap on bidding skus in the white list: half of whiteFillLimit and at least 1. For example, 5
     * gives 2, and 1 or 0 gives 1.
     */
    private var bidLimit = (whiteFillLimit / 2).coerceAtLeast(1)


    /**
     * Created on first use and seeded with isFull() at that moment; later values come from
     * emitAvailable.
     */
    private val availableFlow: Lazy<MutableStateFlow<Boolean>> = lazy { MutableStateFlow(value = isFull()) }

    private fun getAvailableFlow(): MutableStateFlow<Boolean> {
        return availableFlow.value
    }

    private fun emitAvailable() {
        val isFull = isFull()
        getAvailableFlow().value = isFull

    }

    private fun reduceAndCheck(list: ArrayList<Sku2>, tag: String, cap: Int, added: Sku2): Boolean {
        return reduceList(list, tag, cap, added).second
    }


    // drops the tail beyond cap; second is true when the added sku was among the dropped ones
    private fun reduceList(list: ArrayList<Sku2>, tag: String, cap: Int, added: Sku2): Pair<List<Sku2>, Boolean> {
        // removeTail receives the cap and returns what it cut off. With a cap of 3 and 5 entries,
        // the last two come back as dropped and the list keeps its first three.
        val dropped = SortedSkuUtil.removeTail(list, cap)
        val containsAdded = if (dropped.isNotEmpty()) {
            // runCatching covers a list left empty, as with a cap of 0, so the log line is written
            // without a head entry instead of throwing.
            val firstInfo = runCatching {
                list.first()
            }.getOrNull()?.let {
                "aid: ${it.getSkuId()}, ${it.adMaterial}"
            }.orEmpty()
            logger.info("reducing [$tag], cap: $cap, drop: ${dropped.size}; high: [$firstInfo]")
            if (GatesConfig.instance.isDebug) {
                dropped.forEach {
                    logger.debug("---- dropping [$tag]: ${it.adMaterial}")
                }
            }

            // Dropped skus are marked relative to the added sku before the membership check tells
            // the caller whether to stop.
            SortedSkuUtil.markDropReasons(dropped, added)
            dropped.contains(added)
        } else {
            false
        }
        return dropped to containsAdded
    }


    /**
     * Runs under the base lock, called from addSku. Each path ends either in acceptSku or in an
     * early return once the new sku itself has been cut, so a sku that was cut on this insert is
     * never marked ready.
     */
    override fun addToPool(sku: Sku2) {
        val hasBid = sku.adMaterial.isBidding
        if (sku.getTier() == Sku2.AdSkuTier.GREEN) {
            SortedSkuUtil.insertSorted(greenPool, sku, comparator)
            // A full green list first clears every bidding sku out of white, marking each one
            // "toolow", and then trims green to greenLimit. A greenLimit of 0 or less turns this
            // check off.
            if (greenLimit > 0 && greenPool.size > greenLimit) {
                //drop lower in white
                val whiteIter = whitePool.iterator()
                logger.debug("checking to drop [white] cause [green] full:")
                while (whiteIter.hasNext()) {
                    val whiteSku = whiteIter.next()
                    if (whiteSku.adMaterial.isBidding) {
                        logger.debug("---- dropping [white]: ${whiteSku.adMaterial}")
                        whiteIter.remove()
                        whiteSku.markDropped("toolow")
                    }
                }

                if (reduceAndCheck(greenPool, "green", greenLimit, sku)) return
            }

            acceptSku(sku)

        } else {
            // binarySearch gives either the index of a match or the inverted insertion point.
            // inv() turns -3 into 2, so index is the position where the sku belongs.
            val index = SortedSkuUtil.binarySearch(whitePool, sku, comparator).let {
                if (it < 0) it.inv() else it
            }
            val limit = maxWhite
            // Early rejection example: with maxWhite 4, a white list of 6 and a bidding sku whose
            // slot is 5, the sku is marked "toolow" without being inserted, and white is trimmed
            // to whiteFillLimit.
            if (whitePool.size > limit && hasBid && index > limit) {
                sku.markDropped("toolow")
                SortedSkuUtil.removeTail(whitePool, whiteFillLimit)
                logState()
                return
            }

            if (index >= poolForAdd.size) {
                whitePool.add(sku)
            } else {
                whitePool.add(index, sku)
            }

            // Bidding skus are copied in list order, the copy is trimmed to bidLimit, and the cut
            // skus are removed from white as well. With bidLimit 2 and three bids in white, the
            // last bid in order is removed.
            if (bidLimit > 0 && whitePool.size > bidLimit) {
                val bidList = whitePool.filterTo(ArrayList()) { it.adMaterial.isBidding }
                if (bidList.size > bidLimit) {
                    logger.debug("bidding on count limit. current:[white:${whitePool.size}, bid:${bidList.size}, bidCLimit:$bidLimit]")
                    val reduced = reduceList(bidList, "white:bid", bidLimit, sku)
                    if (reduced.first.isNotEmpty()) {
                        val droppedBids = reduced.first
                        val whiteIter = whitePool.iterator()
                        while (whiteIter.hasNext()) {
                            val whiteSku = whiteIter.next()
                            if (whiteSku in droppedBids) {
                                whiteIter.remove()
                            }
                        }
                    }

                    if (reduced.second) return
                }
            }

            // Final cap: the whole white list is trimmed to whiteFillLimit, bidding and
            // non-bidding skus alike.
            if (whiteFillLimit > 0 && whitePool.size > whiteFillLimit) {
                if (reduceAndCheck(whitePool, "white", whiteFillLimit, sku)) return
            }

            acceptSku(sku)



        }
    }

    /**
     * Open hook, reached only for a sku that survived every cap.
     */
    protected open fun acceptSku(recentlyAdded: Sku2) {
        recentlyAdded.markReady()
        logState()

    }

    /**
     * Only white counts here: with whiteFillLimit 3, three white skus make the pool full whatever
     * green holds.
     */
    override fun isFull(): Boolean {
        return whitePool.size >= whiteFillLimit
    }

    override fun getAvailable(): Flow<Boolean> {
        return getAvailableFlow()
    }

    /**
     * The flow is updated after super.addSku has released the lock and notified listeners.
     */
    override fun addSku(sku: Sku2) {
        super.addSku(sku)
        emitAvailable()
    }

    override fun removeSku(sku: Sku2): Boolean {
        val removed = super.removeSku(sku)
        emitAvailable()
        return removed
    }
}
