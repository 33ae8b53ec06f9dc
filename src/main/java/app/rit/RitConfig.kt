/*
 * Describes one ad unit read from JSON through the SerializedName keys, and derives values from it
 * lazily: the id as text, the price parsed from rit_id_ecpm, a rank of price times 100, and a type
 * label. Derived values are cached in transient fields, which Gson skips. Instances order by the
 * sort field.
 */
package app.rit

import ads.BundleSerializable
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

class RitConfig : RitBase(), BundleSerializable, Comparable<RitConfig> {
    @SerializedName("rit_id")
    private var ritId: Long = 0

    @SerializedName("rit_type")
    var ritType: Int = 0
        private set

    @SerializedName("render_method")
    var renderMethod: Int = 0
        private set

    @SerializedName("rollout_size")
    var rolloutSize: Int = 0
        private set

    @SerializedName("sort")
    private var sort: Int = 0

    @Transient
    private var priceValue: BigDecimal? = null

    @Transient
    var position: Int = 0

    @SerializedName("source_name")
    var sourceName: String = ""

    @SerializedName("rit_id_ecpm")
    private var ecpmId: String = ""

    @SerializedName("rit_name")
    private var ritName: String = ""

    @SerializedName("bidding_type")
    var biddingType: String = ""
        private set

    @SerializedName("skip_duration")
    private var skipDuration: Int = 5

    override fun filter(bundle: Map<String, Any?>): Boolean = true

    override fun putParam(key: String, v: String) {
    }

    /**
     * Orders ascending by sort: sort 1 against sort 3 gives -1, and equal sorts give 0.
     */
    override fun compareTo(other: RitConfig): Int {
        return if (sort == other.sort) {
            0
        } else if (sort < other.sort) -1 else 1
    }

    override fun toString(): String {
        return "[platform='${getPlatform()}', id='${getId()}', price='$ecpmId', type='${getType()}', bidType='$biddingType', order=${sort}]"
    }

    fun isBidding(): Boolean {
        return biddingType == "bidding"
    }

    /**
     * An empty sourceName reports the platform as "pangle".
     */
    fun getPlatform(): String {
        return when (sourceName) {
            "" -> "pangle"
            else -> sourceName
        }
    }

    @Transient
    private var cachedId: String = ""

    fun getId(): String {
        // ritId.toString() is never empty, so the id is built only once.
        if (cachedId.isEmpty()) {
            cachedId = ritId.toString()
        }
        return cachedId
    }

    @Transient
    private var cachedRank: Int = -1

    fun getRank(): Int {
        // -1 marks a rank not yet computed, and the clamp to 0 keeps a computed rank from
        // colliding with it. A price of 1.255 gives 125, because toInt drops the fraction.
        if (cachedRank == -1) {
            cachedRank = getPrice().multiply(BigDecimal(100)).toInt()
            if (cachedRank < 0) {
                cachedRank = 0
            }
        }
        return cachedRank
    }

    @Transient
    private var cachedType: String = ""

    fun getType(): String {
        // If describe returns an empty string, it is called again on each access.
        if (cachedType.isEmpty()) {
            cachedType = describe(this)
        }
        return cachedType
    }

    fun getPrice(): BigDecimal {
        if (priceValue == null) {
            // An empty ecpmId is read as 0. Text that is not a decimal number makes BigDecimal
            // throw NumberFormatException.
            val priceStr = ecpmId.ifEmpty { null } ?: "0"
            priceValue = BigDecimal(priceStr)
        }
        return priceValue!!
    }

    companion object {
        init {
            // Builds one instance when the class is loaded.
            RitConfig()
        }

        fun describe(rit: RitConfig): String {
            return Formatter.getRitType(rit)
        }
    }
}
