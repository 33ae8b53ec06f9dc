/*
 * Stores statistics events in the SQLite table dn_statistics and uploads them in batches. save
 * inserts rows. queryAndSend first checks the send preconditions, then on a pool thread reads the
 * oldest rows, deletes them, and posts them as one encoded payload to the primary URL. If that
 * fails, ipDomainSend tries once more against a secondary URL. Events from a batch that fails for
 * good are saved again under event key send_fail, so they keep their data but get new ids. The
 * public field data_states works as an in-flight flag, set to 1 while a batch is out and back to 0
 * when it finishes.
 */
package com.brilavan.tj.dnstatistics.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;

import com.brilavan.core.common.net.HttpClientManager;
import com.brilavan.core.common.net.HttpResponse;
import com.brilavan.core.common.utils.DNTimeUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.common.utils.StringConfig;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.tj.dnstatistics.SystemInformation;
import com.brilavan.tj.dnstatistics.business.DNFieldManager;
import com.brilavan.tj.dnstatistics.business.DNLogicManager;
import com.brilavan.tj.dnstatistics.data.VariableData;
import com.brilavan.tj.dnstatistics.utils.DNDataUtils;
import com.brilavan.tj.dnstatistics.utils.DNOKHttpUtils;
import com.brilavan.tj.dnstatistics.utils.DNThreadPools;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class DNSQLManager {
    /**
     * Lazily created on first getInstance. The shared state that every caller sees is dbHelper and
     * data_states.
     */
    private static DNSQLManager instance;
    /**
     * 0 when idle and 1 while queryAndSend has a batch in progress. isLimitDataSend refuses to
     * start another batch while it is 1.
     */
    public int data_states = 0;
    private DatabaseHelper dbHelper;

    private DNSQLManager() {
    }

    public static DNSQLManager getInstance() {
        if (instance == null) {
            instance = new DNSQLManager();
        }
        return instance;
    }

    /**
     * Rewrites one stored event for upload. When data_status is 0 and the saved elapsed_real_time
     * is positive and below the current uptime, event_time becomes calibrated now minus the
     * elapsed gap. For example, an event saved at 1000 ms uptime and read at 6000 ms uptime, with
     * calibrated time T, gets event_time T - 5000. A saved value at or above the current uptime,
     * as after a reboot, leaves event_time unchanged. If the text does not parse, the method
     * returns null.
     */
    public JSONObject checkData(String event_values) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(event_values);
            int data_status = jsonObject.optInt("data_status");
            if (data_status == 0) {
                long elapsedRealtime = jsonObject.optLong("elapsed_real_time");
                long SystemBootTime = SystemClock.elapsedRealtime();
                if (elapsedRealtime > 0L && elapsedRealtime < SystemBootTime) {
                    jsonObject.put("event_time", DNTimeUtils.getInstance().getDate().getTime() - (SystemBootTime - elapsedRealtime));
                }
            }
            jsonObject.remove("data_status");
            jsonObject.remove("elapsed_real_time");
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("tj-dnstatistics", "checkData Throwable: " + e);
        }
        return jsonObject;
    }

    public void delete(String ids) {
        if (dbHelper != null) {
            try {
                SQLiteDatabase db = this.dbHelper.getWritableDatabase();
                // ids is the comma-separated list built by queryAndSend, such as 12,13,14, placed
                // directly into the IN clause. Any failure is only logged.
                String del_sql = "DELETE FROM dn_statistics WHERE id IN(" + ids + ")";
                db.execSQL(del_sql);
                LogUtil.i("tj-dnstatistics", " delete the data ID in this transmission: " + ids + " to DB.");
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtil.e("tj-dnstatistics", e.getMessage());
            }

        } else {
            LogUtil.i("tj-dnstatistics", "delete event data to DB error or databaseHelper is null.");
        }
    }

    /**
     * Returns -1 when the query fails. This includes a null dbHelper before initDB has run,
     * because the resulting exception is caught as a Throwable.
     */
    public synchronized int getEventCount() {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = this.dbHelper.getWritableDatabase();
            cursor = database.rawQuery("SELECT COUNT(*) FROM dn_statistics", null);
            cursor.moveToFirst();
            int eventCount = cursor.getInt(0);
            return eventCount;
        } catch (Throwable e) {
            LogUtil.e("tj-dnstatistics", "getEventCount error:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return -1;
    }


    public void initDB(Context context) {
        // Only the first context is used; later calls keep the existing helper.
        if (dbHelper == null)
            dbHelper = new DatabaseHelper(context, "dn_statistics.db", null, 1);
    }

    /**
     * Second attempt for a batch the primary endpoint did not accept, posting the same
     * already-encoded bytes to getBD_IP_URL. Every outcome clears data_states. Anything other than
     * HTTP 200, or an exception, saves orderData again so those events go out in a later batch.
     */
    public void ipDomainSend(byte[] data, final JSONArray orderData) {
        try {
            Response response = DNOKHttpUtils.getInstance().post(DNDataUtils.getInstance().getBD_IP_URL(), data);
            int response_code = response.code();
            if (response_code == 200) {
                data_states = 0;
                LogUtil.i("tj-dnstatistics", "ip send success!,data_states set 0");
            } else {
                LogUtil.i("tj-dnstatistics", "ip send fail,data_states set 0, code: " + response_code + " ,msg: " + response.message());
                data_states = 0;
                sendFailedInsertHistoricalData(orderData);
            }
        } catch (Throwable e) {
            data_states = 0;
            e.printStackTrace();
            LogUtil.i("tj-dnstatistics", "ipDomainSend Throwable: " + e);
            sendFailedInsertHistoricalData(orderData);
        }
    }

    /**
     * Returns true when sending must be skipped. The checks run in this order: a batch already in
     * flight, no network, an uncalibrated clock, missing device ids, and a null database helper.
     * An uncalibrated clock also starts checkTime so a later call can pass. Only the blocking
     * reason is logged.
     */
    public boolean isLimitDataSend() {
        String retString = "";
        if (data_states == 1) {
            retString = " data_states = 1,->return";
        } else if (!DNDataUtils.getInstance().isNetworkAvailable(DNLogicManager.getInstance().mContext)) {
            retString = " network is error,->return ";
        } else if (!DNTimeUtils.getInstance().isCalibrated) {
            DNTimeUtils.getInstance().checkTime();
            retString = " ntp time is false,->return ";
        } else {
            long curTime = System.currentTimeMillis();
            long initTime = VariableData.getInstance().initTime;
            // With initTime 0, a missing umid or android_id always blocks sending. Otherwise they
            // block only within 60000 ms of initTime, and after that batches go out even without
            // them.
            if (initTime == 0 && (TextUtils.isEmpty(SystemInformation.getInstance().getAndroidId())
                    || TextUtils.isEmpty(SystemInformation.getInstance().getUMID()))) {
                retString = " initTime: " + initTime + " ,umid or android_id is null,->return";
            } else if (curTime - initTime <= 60000L && (TextUtils.isEmpty(SystemInformation.getInstance().getAndroidId())
                    || TextUtils.isEmpty(SystemInformation.getInstance().getUMID()))) {
                retString = " within 60 seconds ,umid or android_id is null,->return";
            } else if (dbHelper == null) {
                retString = " databaseHelper is null,->return ";
            } else {
                return false;
            }
        }
        LogUtil.i("tj-dnstatistics", retString);
        return true;
    }


    /**
     * Saves attribution values from an accepted upload reply into MMKV. groupid, planid and
     * creativeid are written only while nothing is stored yet, so the first non-empty reply wins.
     * The buy channel is set once, needs both channel and campaginId to be non-empty, and two MMKV
     * flags record that it was set.
     */
    public void keyBehaviorParameter(JSONObject result) {
        LogUtil.d("tj-dnstatistics", " keyBehaviorParameter.");
        String dn_group_id = StringConfig.dn_group_id;
        String groupid = MMKVUtils.getString(dn_group_id, "");
        if (TextUtils.isEmpty(groupid)) {
            String group_id = result.optString("groupid");
            if (!TextUtils.isEmpty(group_id)) {
                MMKVUtils.putString(dn_group_id, group_id);
                LogUtil.d("tj-dnstatistics", " mmkv put groupid: " + group_id);
            }
        }

        String dn_plan_id = StringConfig.dn_plan_id;
        String planid = MMKVUtils.getString(dn_plan_id, "");
        if (TextUtils.isEmpty(planid)) {
            String plan_id = result.optString("planid");
            if (!TextUtils.isEmpty(plan_id)) {
                MMKVUtils.putString(dn_plan_id, plan_id);
                LogUtil.d("tj-dnstatistics", " mmkv put planid: " + plan_id);
            }
        }

        String dn_advertisement_id = StringConfig.dn_advertisement_id;
        String advertisement_id = MMKVUtils.getString(dn_advertisement_id, "");
        if (TextUtils.isEmpty(advertisement_id)) {
            String creative_id = result.optString("creativeid");
            if (!TextUtils.isEmpty(creative_id)) {
                MMKVUtils.putString(dn_advertisement_id, creative_id);
                LogUtil.d("tj-dnstatistics", " mmkv put creativeid: " + creative_id);
            }
        }

        if (!DNDataUtils.getInstance().isSetBuyChannel()) {
            String channel = result.optString("channel");
            String campaginId = result.optString("campaginId");
            if (!TextUtils.isEmpty(channel) && !TextUtils.isEmpty(campaginId)) {
                CoreManager.getInstance().setBuyChannel(channel, campaginId, 0);
                MMKVUtils.putBoolean("mmkv_is_set_buychannel", true);
                MMKVUtils.putInt("wb_channel_got", 1);
                LogUtil.d("tj-dnstatistics", " mmkv put campaginId : " + campaginId + " ,channel: " + channel);
            }
        }

    }

    public synchronized void queryAndSend() {
        // Because the method is synchronized and sets data_states before handing off the work, a
        // concurrent caller sees 1 and returns.
        if (isLimitDataSend()) {
            return;
        }
        data_states = 1;
        DNThreadPools.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final StringBuffer ids = new StringBuffer();
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Oldest rows come first, capped at getMount per batch.
                String query_sql = "SELECT id,event_key,event_values FROM dn_statistics ORDER BY id ASC LIMIT " + DNDataUtils.getInstance().getMount();
                Cursor cursor = db.rawQuery(query_sql, null);

                int events_size = cursor.getCount();
                if (events_size == 0) {
                    cursor.close();
                    data_states = 0;
                    LogUtil.i("tj-dnstatistics", " current not data, data_states set 0.");
                    return;
                }

                JSONArray unsent = null;
                try {

                    // The envelope comes from getSDKField with device ids, timestamp and eventsize
                    // added. Its events array is filled in place with the rewritten rows.
                    JSONObject jsonObject = DNFieldManager.getInstance().getSDKField();
                    jsonObject.put("umid", SystemInformation.getInstance().getUMID());
                    jsonObject.put("android_id", SystemInformation.getInstance().getAndroidId());
                    jsonObject.put("timestamp", DNTimeUtils.getInstance().getDate().getTime());
                    jsonObject.put("eventsize", events_size);
                    JSONArray jsonArray = jsonObject.getJSONArray("events");
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(cursor.getColumnIndex("id"));
                        String event_values = cursor.getString(cursor.getColumnIndex("event_values"));
                        JSONObject event_values_json = checkData(event_values);
                        jsonArray.put(event_values_json);
                        // Builds a list such as 12,13,14 for delete. The trailing comma is removed
                        // after the loop.
                        ids.append(id + ",");
                    }
                    cursor.close();
                    if (ids.length() > 0) {
                        ids.deleteCharAt(ids.length() - 1);
                    }
                    // Rows are removed before sending; a failed send re-inserts them via sendFailedInsertHistoricalData
                    delete(ids.toString());
                    // unsent is set only after delete, so the catch block saves rows again only
                    // once they have left the table. An exception earlier leaves them stored.
                    unsent = jsonArray;
                    String source = jsonObject.toString();
                    LogUtil.i("tj-dnstatistics", "send data: " + source);
                    byte[] sourceData = DNDataUtils.getInstance().encodeData(source);
                    String https_url = DNDataUtils.getInstance().getBD_URL();
                    HttpResponse response = HttpClientManager.getInstance().postDataSync(https_url, sourceData);
                    String body = response.getBody();
                    LogUtil.i("tj-dnstatistics", "https url: " + https_url + " ,body: " + body);
                    // Success needs HTTP 200 and also errCode 200 in the JSON body. If either
                    // check fails, the same bytes go to the fallback URL.
                    if (("" + response.getCode()).equals("200")) {
                        JSONObject result = new JSONObject(body);
                        int errCode = result.optInt("errCode");
                        String errMsg = result.optString("errMsg");
                        if (errCode == 200) {
                            // Clearing unsent keeps the catch block from saving an accepted batch
                            // again if keyBehaviorParameter throws.
                            unsent = null;
                            keyBehaviorParameter(result);
                            data_states = 0;
                            LogUtil.d("tj-dnstatistics", "end succes! data_states set 0,code: " + errCode + " msg: " + errMsg);
                        } else {
                            ipDomainSend(sourceData, jsonArray);
                        }
                    } else
                        ipDomainSend(sourceData, jsonArray);
                } catch (Throwable e) {
                    e.printStackTrace();
                    data_states = 0;
                    cursor.close();
                    LogUtil.e("tj-dnstatistics", "queryAndSend Throwable: " + e);
                    if (unsent != null) {
                        sendFailedInsertHistoricalData(unsent);
                    }
                }
            }
        });

    }

    public void save(String event_key, String event_values) {
        LogUtil.d("tj-dnstatistics", "save: " + event_key);
        SQLiteDatabase db;
        if (this.dbHelper != null) {
            try {
                db = this.dbHelper.getWritableDatabase();
                String ins_sql = "INSERT INTO dn_statistics(event_key,event_values) VALUES(?,?)";
                // Both values are bound as arguments rather than spliced into the SQL, so quotes
                // inside the JSON need no escaping.
                String[] args = new String[]{event_key, event_values};
                db.execSQL(ins_sql, args);
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtil.e("tj-dnstatistics", e.getMessage());
            }
        } else {
            LogUtil.i("tj-dnstatistics", "save event data to DB error or databaseHelper is null");
        }

    }

    /**
     * Each element is saved as a new row under event key send_fail, taking a new id that sorts
     * after existing rows. A non-object element throws and stops the loop, and rows saved before
     * it remain.
     */
    public void sendFailedInsertHistoricalData(JSONArray orderData) {
        LogUtil.i("tj-dnstatistics", " insert the previously failed data into the database again.");
        try {
            String event_key = "send_fail";
            for (int i = 0; i < orderData.length(); i++) {
                JSONObject eventValOrder = orderData.getJSONObject(i);
                save(event_key, eventValOrder.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.i("tj-dnstatistics", "sendFailedInsertHistoricalData Throwable: " + e);
        }
    }

}
