/*
 * Indexes one ad config response into lookup tables built once in the constructor: positions and
 * strategies by name, units and their platform by sid, and strategies grouped by mapped type into
 * slot groups. Each holder in a group gets its units split into bidding and priority id lists and
 * into ecpm layers with a descending key order. The unit table must be filled before the bidding
 * list and the grouping, because both resolve sids through it. After construction the public
 * getters only read these tables.
 */
package ads

import app.log.LogConfig
import com.google.gson.Gson

class StrategyConfig(adc: AdConfigResponse, gson: Gson) {
	companion object {
		val defaultParams: Map<String, StrategyExtraParams>
			get() = DEFAULT_PARAMS
		
		/**
		 * Built-in extra params keyed by ad type name, read through defaultParams.
		 */
		private val DEFAULT_PARAMS: Map<String, StrategyExtraParams> =
		    mapOf(
					"msg" to StrategyExtraParams(1000, 10, 2000),
					"plaque" to StrategyExtraParams(3500, 10, 5000),
					"splash" to StrategyExtraParams(6000, 10, 2000),
					"video" to StrategyExtraParams(4000, 10, 10000)
		    )
	}
	
	private val adConfig: AdConfigResponse
	private val logger by lazy { LogConfig.withScope("adc") }
	
	val configKey get() = adConfig.md5.orEmpty()
	
	private val platforms: List<AdSource>
	
	val strategyNames get() = strategies.map { it.name.orEmpty() }.filter { it.isNotEmpty() }
	
	private val biddingStrategyNames: List<String>
	
	private val groups: List<AdPosition>
	private val strategies: List<Strategy>
	private val positionOfStrategy = HashMap<String, String>()
	
	private val positionsByName = HashMap<String, AdPosition>()
	private val strategyByName = HashMap<String, Strategy>()
	/**
	 * Units without a sid all share the key "", and a later duplicate sid replaces an earlier one.
	 */
	private val unitToSourceCode: Map<String, SourcePlacement>
	private val groupsByType: Map<String, AdSlotGroup>
	
	init {
		// 广告信息
		adConfig = adc
		
		groups = adc.adPositions?.toList() ?: emptyList()
		
		strategies = adc.strategies?.toList() ?: emptyList()
		platforms = adc.adSources?.toList() ?: emptyList()
		
		// 广告位
		groups.forEach { position ->
			positionsByName[position.name] = position
			if (position.strategyList.isEmpty()) {
				// Splits the comma list and, if no default is set, takes its first entry, so "a,b"
				// gives the default "a".
				position.strategyList = position.strategys.split(',')
				if (position.strategy.isEmpty()) {
					position.strategy = position.strategyList.first()// 默认使用第一个
				}
			}
			val stg = position.strategy
			if (!positionOfStrategy.containsKey(stg)) {
				positionOfStrategy[stg] = position.name
			}
		}
		
		// 策略组
		strategies.forEach { stg ->
			strategyByName[stg.name.orEmpty()] = stg
			// Parses extraParam only when params is unset; on bad JSON both messages are logged
			// and params stays null.
			if (stg.params == null && stg.extraParam?.isNotEmpty() == true) {
				try {
					stg.params = gson.fromJson(stg.extraParam, StrategyExtraParams::class.java)
				} catch (e: Exception) {
					logger.warn("extra", "error extra, stg: ${stg.name}")
					logger.error("extra", stg.extraParam, e)
				}
			}
		}
		
		// 平台信息，包含unit相关信息
		val codes = HashMap<String, SourcePlacement>()
		platforms.forEach { platform ->
			platform.units?.forEach { unit ->
				val sp = SourcePlacement(unit, platform)
				codes[unit.getSid() ?: ""] = sp
			}
		}
		unitToSourceCode = codes
		
		// 全为竞价的策略组
		biddingStrategyNames =
		strategies.filter { it.sids?.all { sid -> findSlot(sid)?.isBidding() == true } == true }
			.map { it.name.orEmpty() }
		
		// Runs last because it reads strategies and resolves sids through unitToSourceCode.
		groupsByType = initTypedGroups()
	}

	/**
	 * 按类型分组策略，并为各策略生成层级
	 */
	private fun initTypedGroups(): Map<String, AdSlotGroup> {
		val groupNames = HashMap<String, AdSlotGroup>()
		strategies.forEach { s ->
			val type = StrategyTypeMapper.mapType(s.type.orEmpty())
			var group = groupNames[type]
			
			if (group == null) {
				group = AdSlotGroup(type)
				groupNames[type] = group
			}
			
			val name = s.name.orEmpty()
			// Checks run in this order, so "user_p_c" goes to the first slot even though it
			// contains "_c".
			when {
				isUserStrategy(name) -> {
					group.setFirst(StrategyHolder(s))
				}
				isCostStrategy(name) || s.rate == "0" -> {
					group.setThird(StrategyHolder(s))
				}
				else -> {
					group.setSecond(StrategyHolder(s))
				}
			}
		}
		
		// generate layers
		groupNames.values.toList().forEach {
			it.slots.forEach { h ->
				if (h == null) return@forEach
				val s = h.getStrategy()
				if (s.sids.isNullOrEmpty()) return@forEach
				// Sids with no known unit map to null and are skipped below.
				val units = s.sids!!.map { findSlot(it) }
				val layers = h.layers
				units.forEach { unit ->
					if (unit == null) return@forEach
					val sid = unit.getSid() ?: ""
					// 生成id的缓存
					if (unit.isBidding()) h.biddingIds += sid else h.priorityIds += sid
					// Priority units are layered by ecpm, while all bidding units share the single
					// key -1024.
					val index = if (!unit.isBidding()) unit.getEcpm() else -1024
					
					val layer = layers.get(index) ?: LayerPool(index).also { ls ->
						layers.put(index, ls)
					}
					layer.add(unit)
				}
				val order = IntArray(layers.size())
				// SparseArrayCompat keeps keys ascending, so reading from the end gives descending
				// order: keys -1024, 100, 300 become [300, 100, -1024].
				for (j in (layers.size() - 1 downTo 0)) {
					order[layers.size() - 1 - j] = layers.keyAt(j)
				}
				h.order = order
			}
			
			val holders = it.slots
			// When slot 0 is empty, later empty slots copy the first non-null holder, so [null, A,
			// null] becomes [null, A, A] and slot 0 stays empty.
			if (holders[0] == null) {
				LogConfig.warn("adc", "wrong config for groups")
				val shadow = holders.first { holder -> holder != null }
				if (shadow == null) {
					LogConfig.warn("adc", "empty group [${it.name}]")
					return@forEach
				}
				LogConfig.warn("adc", "fill config in compat mode")
				// 空的补充上第一个
				for (i in 1 until holders.size) {
					if (holders[i] == null) {
						LogConfig.debug("adc",
							"mark stg[$i] in group[${it.name}] with shadow[${shadow.name}]")
						holders[i] = shadow
					}
				}
			} else {
				// 空的补充上第一个
				for (i in 1 until holders.size) {
					// Otherwise, empty slots after the first take the group's first holder.
					if (holders[i] == null) {
						LogConfig.debug("adc",
							"mark stg[$i] in group[${it.name}] with shadow[${it.first.name}]")
						holders[i] = it.first
					}
				}
			}
		}
		return groupNames
	}
	
	fun isUserStrategy(strategyName: String) = strategyName.contains("user_p")
	fun isCostStrategy(strategyName: String) = strategyName.contains("_c")
	
	
	fun getTypedGroups(): List<AdSlotGroup> = groupsByType.values.toList()
	
	val typedGroupCount get() = typedGroupsDetail.size
	
	fun getHighCount(): Int = typedGroupCount
	
	private val typedGroupsDetail: Map<String, AdSlotGroup> get() = groupsByType
	
	
	fun findSlot(sid: String): AdUnit? = unitToSourceCode[sid]?.placement
	
	fun findPlatformBySid(sid: String): AdSource? = unitToSourceCode[sid]?.source
	
	fun getBiddingStrategyNames(): List<String> = biddingStrategyNames
	
	/**
	 * Returns "" when no position uses the strategy as its default.
	 */
	fun getPositionOfStrategy(strategyName: String) = positionOfStrategy.getOrElse(strategyName) { "" }
	
	fun findStrategyHolder(strategyName: String): StrategyHolder? {
		val group = getGroupOfStrategy(strategyName) ?: return null
		// Falls back to the group's first slot when no slot holds that name, and returns null only
		// when the strategy or its type group is unknown.
		return group.slots.find { it?.name == strategyName } ?: group.firstSlot()
	}
	
	fun getPosition(position: String): AdPosition? = positionsByName[position]
	
	/** The position that the strategy is configured for, if any. */
	fun findStrategyDef(name: String): String? = getPositionNames(name).firstOrNull()
	
	// 使用该策略的广告位
	fun getPositionNames(strategy: String) =
		groups.filter { it.strategy == strategy }.map { it.name }
	
	fun getStrategiesByNames(strategyNameList: List<String>) = strategyNameList.mapNotNull { getStrategy(it) }
	
	fun getStrategy(strategyName: String) = strategyByName[strategyName]
	
	fun getStrategyForPosition(position: String) = getPosition(position)?.let {
		if (it.strategy.isEmpty()) null else getStrategy(it.strategy)
	}
	
	fun getStrategiesForPosition(position: String) =
		getPosition(position)?.strategyList?.let {
			if (it.isEmpty()) null else getStrategiesByNames(it)
		}
	
	
	fun getParams(strategyName: String) = getStrategy(strategyName)?.params
	
	fun getGroupOfStrategy(strategyName: String): AdSlotGroup? =
		getStrategy(strategyName)?.let { getTypedGroup(StrategyTypeMapper.mapType(it.type.orEmpty())) }
	
	fun getTypedGroup(strategyType: String): AdSlotGroup? {
		val result = typedGroupsDetail[strategyType]
		return result
	}
	
	fun getStrategyType(strategyName: String): String =
		StrategyTypeMapper.mapType(getStrategy(strategyName)?.type.orEmpty())
	
	fun getPlatforms() = platforms
	
	/**
	 * Keeps the first strategy of each raw type in list order, so [A video, B video, C splash]
	 * gives [A, C].
	 */
	fun getDistinctStrategiesForPosition(position: String): List<Strategy>? =
		getStrategiesForPosition(position)?.let {
			if (it.size > 1) {
				it.distinctBy { stg -> stg.type.orEmpty() }
			} else it
		}
}
