/*
 * Gson model of one rit group of a space, with its rit lists held under Detail. It has getters
 * only, so its values come from JSON alone. Primitive fields read 0 when their key is missing, and
 * object fields read null. Detail.prepare sorts each rit list in place by RitConfig's own ordering
 * and skips lists that are null.
 */
package app.rit;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/** One rit group of an ad space: its type, crowd, price, timeouts and rit lists (Gson model). */
public class RitInfo {
    @SerializedName("index") private int index;
    @SerializedName("type") private int type;
    @SerializedName("crowd_id") private long crowdId;
    @SerializedName("price") private int price;
    @SerializedName("timeout_config") private TimeoutConfig timeoutConfig;
    /**
     * Declared as a plain Object, so Gson maps whatever JSON arrives to its default shapes: maps,
     * lists, strings, doubles or booleans.
     */
    @SerializedName("config_result") private Object configResult;
    @SerializedName("limit") private int limit;
    @SerializedName("detail") private Detail detail;

    public int getIndex() { return index; }
    public int getType() { return type; }
    public long getCrowdId() { return crowdId; }
    public int getPrice() { return price; }
    public TimeoutConfig getTimeoutConfig() { return timeoutConfig; }
    public Object getConfigResult() { return configResult; }
    public int limit() { return limit; }
    public Detail getDetail() { return detail; }

    /** The rits by role: bidding, waterfall, fallback. */
    public static class Detail {
        @SerializedName("primary") private List<RitConfig> primaryConfigs;
        @SerializedName("secondary") private List<RitConfig> secondaryConfigs;
        @SerializedName("tertiary") private List<RitConfig> tertiaryConfigs;

        public List<RitConfig> getPrimaryConfigs() { return primaryConfigs; }
        public List<RitConfig> getSecondaryConfigs() { return secondaryConfigs; }
        public List<RitConfig> getTertiaryConfigs() { return tertiaryConfigs; }

        /** Puts each list in its "sort" order. */
        public void prepare() {
            // Sorts in place, so lists already handed out by the getters see the new order, and
            // calling prepare again leaves the order unchanged.
            if (primaryConfigs != null) Collections.sort(primaryConfigs);
            if (secondaryConfigs != null) Collections.sort(secondaryConfigs);
            if (tertiaryConfigs != null) Collections.sort(tertiaryConfigs);
        }
    }
}
