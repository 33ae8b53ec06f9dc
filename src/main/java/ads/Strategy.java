/*
 * Gson model of one strategy entry: @Expose string fields plus a sid list, read and written
 * through plain getters and setters. Parsed tuning values are attached separately through
 * setParams.
 */
package ads;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One strategy of the server ad config (Gson model). */
public class Strategy {
    @Expose @SerializedName("name") private String name;
    @Expose @SerializedName("type") private String type;
    @Expose @SerializedName("slotName") private String slotName;
    @Expose @SerializedName("label") private String label;
    @Expose @SerializedName("key") private String key;
    @Expose @SerializedName("rate") private String rate;
    @Expose @SerializedName("extraParam") private String extraParam;
    @Expose @SerializedName("costType") private String costType;
    /**
     * Null when the key is missing; getSids returns this list itself, so changes made by a caller
     * show up here.
     */
    @Expose @SerializedName("sids") private List<String> sids;
    /**
     * transient, so Gson neither reads nor writes it; getParams returns null until setParams is
     * called, and the value does not survive a round trip through JSON.
     */
    private transient StrategyExtraParams params;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getSlotName() { return slotName; }
    public void setSlotName(String slotName) { this.slotName = slotName; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    /** The key of the strategy's ad pool: the strategy name unless the config names another. */
    public String getKey() { return key != null ? key : name; }
    /**
     * Setting null brings back the fallback to the strategy name.
     */
    public void setKey(String key) { this.key = key; }
    public String getRate() { return rate; }
    public void setRate(String rate) { this.rate = rate; }
    public String getExtraParam() { return extraParam; }
    public void setExtraParam(String extraParam) { this.extraParam = extraParam; }
    public String getCostType() { return costType; }
    public void setCostType(String costType) { this.costType = costType; }
    public List<String> getSids() { return sids; }
    public void setSids(List<String> sids) { this.sids = sids; }
    public StrategyExtraParams getParams() { return params; }
    public void setParams(StrategyExtraParams params) { this.params = params; }
}
