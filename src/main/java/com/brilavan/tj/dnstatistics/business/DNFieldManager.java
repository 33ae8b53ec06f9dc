/*
 * Singleton that builds a fresh JSON object on each call, so callers can add to it without
 * touching other uploads.
 */
package com.brilavan.tj.dnstatistics.business;

import android.os.Build;

import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.common.param.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The fields that head every upload, with an empty "events" list to fill. */
public class DNFieldManager {
    private static final DNFieldManager instance = new DNFieldManager();

    public static DNFieldManager getInstance() {
        return instance;
    }

    public JSONObject getSDKField() throws JSONException {
        JSONObject fields = new JSONObject();
        fields.put("appid", Utils.get_appid());
        fields.put("pid", Utils.get_prjid());
        fields.put("channel", Utils.getChannel());
        // Empty until CoreManager.setBuyChannel has stored these values.
        fields.put("buy_channel", MMKVUtils.getString("buy_channel", ""));
        fields.put("buy_campaign_id", MMKVUtils.getString("buy_campaign_id", ""));
        fields.put("model", Build.MODEL);
        // The API level as a number.
        fields.put("os_version", Build.VERSION.SDK_INT);
        // A new empty array on each call, left for the caller to fill.
        fields.put("events", new JSONArray());
        return fields;
    }
}
