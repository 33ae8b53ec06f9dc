/*
 * Forwards app tracking to TJManager. pay turns a payment into a "pay" event whose three values
 * are all sent as strings.
 */
package com.brilavan.track;

import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.tj.TJManager;

import java.util.HashMap;

/** The app's tracking: events and payments are recorded and uploaded by the statistics module. */
public class TrackManager {
    private static final TrackManager instance = new TrackManager();

    public static TrackManager getInstance() {
        return instance;
    }

    public void event(String eventId, HashMap<String, String> attributes) {
        // The context is fetched from CoreManager on every call rather than kept.
        TJManager.getInstance().event(CoreManager.getInstance().getContext(), eventId, attributes);
    }

    /** A payment of money (and coin) by the given pay type. */
    public void pay(double money, double coin, int payType) {
        HashMap<String, String> values = new HashMap<>();
        // String.valueOf on a double always has a decimal part, so a money of 6 is sent as "6.0".
        values.put("money", String.valueOf(money));
        values.put("coin", String.valueOf(coin));
        values.put("pay_type", String.valueOf(payType));
        event("pay", values);
    }
}
