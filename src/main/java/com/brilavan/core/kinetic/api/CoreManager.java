/*
 * Process-wide singleton. init and setActivity are package-private, so only classes of this
 * package, such as DNSDK, can set the context and activity; other modules read them through the
 * getters.
 */
package com.brilavan.core.kinetic.api;

import android.app.Activity;
import android.content.Context;

import com.brilavan.core.common.utils.MMKVUtils;

import java.lang.ref.WeakReference;

/**
 * Holds what the SDK's modules share: the application context handed over by DNSDK and the activity
 * in front.
 */
public class CoreManager {
    private static final CoreManager INSTANCE = new CoreManager();

    private Context context;
    /**
     * Held weakly so a finished activity can be collected. getActivity returns null once that
     * happens, or after a pause clears it.
     */
    private WeakReference<Activity> activity = new WeakReference<>(null);

    public static CoreManager getInstance() {
        return INSTANCE;
    }

    void init(Context context) {
        this.context = context;
    }

    void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activity.get();
    }

    /** The channel and campaign that brought this install (from the statistics server), kept. */
    public void setBuyChannel(String channel, String campaignId, int type) {
        MMKVUtils.putString("buy_channel", channel);
        MMKVUtils.putString("buy_campaign_id", campaignId);
        // Each value is a separate MMKV write; DNFieldManager reads buy_channel and
        // buy_campaign_id back into every upload.
        MMKVUtils.putInt("buy_type", type);
    }
}
