/*
 * Statistics entry point, a singleton. event() starts the module on its first call, builds one
 * JSON record per event, stores it through DNSQLManager, and then asks it to send stored rows; a
 * daemon thread repeats that send every five seconds. synchronized serializes events, so the
 * first-call setup runs only once.
 */
package com.brilavan.tj;

import android.content.Context;
import android.os.SystemClock;

import com.brilavan.core.common.utils.DNTimeUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.tj.dnstatistics.business.DNLogicManager;
import com.brilavan.tj.dnstatistics.data.VariableData;
import com.brilavan.tj.dnstatistics.db.DNSQLManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The statistics entry: each event becomes a row of the statistics database, then stored rows are sent. */
public class TJManager {
    private static final TJManager instance = new TJManager();

    public static TJManager getInstance() {
        return instance;
    }

    public synchronized void event(Context context, String eventKey, HashMap<String, String> values) {
        // mContext doubles as the started flag: the first event sets it together with the start
        // time, the database and the flush timer.
        if (DNLogicManager.getInstance().mContext == null) {
            DNLogicManager.getInstance().mContext = context.getApplicationContext();
            VariableData.getInstance().initTime = System.currentTimeMillis();
            DNSQLManager.getInstance().initDB(context.getApplicationContext());
            // rows kept back (time not calibrated yet, a send running) go with the next flush
            Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "tj-flush");
                thread.setDaemon(true);
                return thread;
            }).scheduleWithFixedDelay(DNSQLManager.getInstance()::queryAndSend, 5, 5, TimeUnit.SECONDS);
        }
        JSONObject event = new JSONObject();
        try {
            event.put("event_key", eventKey);
            // A null values map becomes an empty JSON object.
            event.put("event_values", new JSONObject(values == null ? new HashMap<String, String>() : values));
            // Device time plus the server offset, in milliseconds.
            event.put("event_time", DNTimeUtils.getInstance().getDate().getTime());
            // not calibrated yet: the send corrects event_time from the elapsed time
            event.put("data_status", DNTimeUtils.getInstance().isCalibrated ? 1 : 0);
            event.put("elapsed_real_time", SystemClock.elapsedRealtime());
        } catch (JSONException e) {
            // On a JSON error the partly filled object is still saved below.
            LogUtil.e("tj-dnstatistics", "event: " + e);
        }
        DNSQLManager.getInstance().save(eventKey, event.toString());
        DNSQLManager.getInstance().queryAndSend();
    }
}
