/*
 * Gson model of a strategy's tuning values, with lookups over them: cache time by price tier, ecpm
 * discount by platform, and whether a top value falls in a silent range. Paired lists are matched
 * by index: discount with discountPlatform, and bidCacheTime with bidPrice. The three-argument
 * constructor builds a default set in code rather than from JSON.
 */
package ads

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Collections

/**
 * Gson calls the no-arg constructor, so the field initializers below act as defaults for keys
 * missing from the JSON.
 */
class StrategyExtraParams() {
	
	// bid_interval: 竞价时间间隔
	@Expose @SerializedName("bidInterval") private var bidInterval: Long = 0
	
	// ad_interval: 广告时间间隔
	@Expose @SerializedName("adInterval") private var adInterval: Long = 0
	
	@Expose @SerializedName("alivetime") private var aliveTime: Long = 0
	
	@Expose @SerializedName("lowEcpm") private var lowEcpm: Int = 0
	
	@Expose @SerializedName("bidFillLimit") private var bidFillLimit: Int = 0
	
	// ecpm折扣平台
	@Expose @SerializedName("discountPlatform") private var discountPlatforms: List<String> =
			emptyList()
	
	// ecpm折扣率，按下标与discountPlatform对应
	@Expose @SerializedName("discount") private var discounts: List<Int> = emptyList()
	
	@Expose @SerializedName("bidPrice") private var bidPrices: List<Int> = emptyList()
	
	// bidCacheTime: 与bidPrice各区间对应的缓存时间
	@Expose @SerializedName("bidCacheTime") private var bidCacheTimes: List<Int> = emptyList()
	
	@Expose @SerializedName("sidFillLimit") private var sidFillLimit: Int = 5
	
	// silent: [开始, 结束) 区间
	@Expose @SerializedName("silent") private var silentRanges: List<IntArray> = emptyList()
	
	@Expose @SerializedName("waitbid") private var waitBid: Int = 3
	
	@Expose @SerializedName("frozen") private var frozenRanges: List<IntArray> = listOf(
			intArrayOf(2, 30), intArrayOf(5, 60), intArrayOf(10, 90), intArrayOf(30, 0))
	
	
	@Expose @SerializedName("downNum") private var downNum = 0
	
	@Expose @SerializedName("riseNum") private var riseNum = 0
	
	@Expose @SerializedName("poolCount") private var poolCount = 6
	
	@Expose @SerializedName("highEcpm") private var highEcpm: Int = 0
	
	@Expose @SerializedName("highCounts") private var highCounts: Int = 0
	
	
	fun getAdInterval() = adInterval
	
	fun getBidInterval() = bidInterval
	
	fun getWaitBid() = waitBid
	
	/**
	 * Returns riseNum first and downNum second; both are 0 unless set by the JSON or the
	 * three-argument constructor.
	 */
	fun getRiseAndDownNums() = riseNum to downNum
	
	fun getFrozenRanges() = frozenRanges
	
	fun getHighCounts() = highCounts
	
	fun getHighEcpm() = highEcpm
	
	fun getBidFillLimit() = bidFillLimit
	
	fun getSidFillLimit() = sidFillLimit
	
	fun getPoolCount() = poolCount
	
	/**
	 * Used for the built-in defaults: StrategyExtraParams(3500, 10, 5000) gives bidPrices 0, 1000,
	 * 3500 and riseNum = downNum = 5000.
	 */
	constructor(
		highEcpm: Int,
		highCounts: Int,
		riseNum: Int
	) : this() {
		// highEcpm becomes the last price tier, so the list stays ascending, as getCacheTimeFor
		// requires, only when highEcpm is above 1000.
		bidPrices = listOf(0, 1000, highEcpm)
		bidCacheTimes = listOf(180, 600, 1800)
		this.highEcpm = highEcpm
		this.highCounts = highCounts
		// The rise and down counts both take the same value.
		downNum = riseNum
		this.riseNum = riseNum
	}
	
	// 按cost所在的bidPrice区间取缓存时间
	fun getCacheTimeFor(cost: Int): Int {
		// bidPrices must be ascending. A miss uses the insertion point: with prices 0, 1000, 3500
		// and times 180, 600, 1800, cost 500 gives 600, cost 1000 gives 600, and cost 4000 gives
		// 1800.
		var index = Collections.binarySearch(bidPrices, cost)
		if (index < 0) {
			index = -(index + 1)
		}
		val result = when {
			// With no cache times configured, every cost gives 0.
			bidCacheTimes.isEmpty() -> 0
			// Costs past the last tier, or tiers beyond the end of a shorter time list, fall back
			// to the last cache time.
			index >= bidCacheTimes.size -> bidCacheTimes.last()
			index < 0 -> bidCacheTimes.first()
			else -> bidCacheTimes[index]
		}
		
		return result
	}
	
	fun getDiscountFor(platformName: String): Int {
		// indexOf matches exactly and is case-sensitive, so the platform name must be spelled as
		// it is in the config.
		val index = discountPlatforms.indexOf(platformName)
		// Returns 100 when the platform is unlisted, has no matching discount entry, or its
		// discount is zero or negative.
		return if (index < 0 || index >= discounts.size) 100 else discounts[index].takeUnless { it <= 0 }
				?: 100
	}
	
	fun isSilent(top1: Int): Boolean {
		if (silentRanges.isEmpty()) return false
		
		// The first matching range wins, so overlapping ranges do not change the result.
		for (r in silentRanges) {
			// An entry with fewer than two numbers is skipped instead of failing.
			if (r.size < 2) continue
			// Start is inclusive and end exclusive: for [5, 10], 5 is silent and 10 is not.
			if (top1 >= r[0] && top1 < r[1]) {
				return true
			}
		}
		return false
	}
	
	
}
