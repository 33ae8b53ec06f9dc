/*
 * Runs an Alipay payment for PayParams in one of two ways: a plain payment when the params map has
 * no payCycleType, otherwise a cycle payment bound to an agreement id. Both paths show a progress
 * dialog, then on a worker thread Base64- and URL-encode a JSON request, fetch order data with a
 * blocking GET, and pass the response's data field to the Alipay SDK PayTask. The SDK's
 * resultStatus is mapped back on the UI thread to the callback's success, cancel or fail method.
 * Only the cycle path signs its request through signParams and records each outcome with
 * trackPayEvent.
 */
package com.brilavan.pay.alipay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.brilavan.core.common.net.HttpClientManager;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.pay.manager.PayParams;
import com.brilavan.social.alipay.MD5;
import com.brilavan.tj.TJManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayModuleApp extends AliPayModuleBase {

    @Override
    public boolean init() {
        return true;
    }

    /**
     * The TargetApi level matches executeOnExecutor, which both paths use and which needs
     * Honeycomb or later.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void pay(final Activity activity, final PayParams params, final AliPayCallback callback) {
        // A null params returns at once without calling any callback method, so the caller gets no
        // result at all.
        if (params == null) {
            return;
        }
        // A missing map or key gives an empty or null value, and TextUtils.isEmpty treats both as
        // empty, which selects the plain payment.
        String payCycleType = params.getMap() != null ? params.getMap().get("payCycleType") : "";
        LogUtil.d("pay-ali", "payCycleType = " + payCycleType);

        if (TextUtils.isEmpty(payCycleType)) {
            startNormalPay(activity, params, callback);
        } else {
            String agreementId = params.getMap() != null ? params.getMap().get("agreementId") : "";
            String signScene = params.getMap() != null ? params.getMap().get("signScene") : "";
            // With no agreementId in the params map, the value from Utils.get_androidid() is used
            // as the agreement id instead.
            if (TextUtils.isEmpty(agreementId)) {
                LogUtil.d("pay-ali", "payCycleType reset by androidid");
                agreementId = Utils.get_androidid();
            }
            // If the fallback is empty too, the cycle payment cannot start: the failure is tracked
            // with status 2 and reported before any dialog or request.
            if (TextUtils.isEmpty(agreementId)) {
                trackPayEvent(params, payCycleType, "2");
                callback.onPayFail("支付失败，商户签约标识不能为空");
                return;
            }
            startCyclePay(activity, params, agreementId, signScene, payCycleType, callback);
        }
    }

    private void startCyclePay(final Activity activity, final PayParams params, final String agreementId, final String signScene, final String payCycleType, final AliPayCallback callback) {
        // AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on a
        // worker; a fresh cached pool lets this task run alongside other AsyncTasks instead of
        // queueing on the default serial executor.
        new AsyncTask<Void, Void, CycleQueryResult>() {
            ProgressDialog progressDialog = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Only a default locale language of zh gets the Chinese dialog text; every other
                // language gets English.
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
                    progressDialog = ProgressDialog.show(activity, "提示", "正在支付...");
                } else {
                    progressDialog = ProgressDialog.show(activity, "Tips", "Waiting for Pay...");
                }

            }

            @Override
            protected void onPostExecute(final CycleQueryResult cycleQueryResult) {
                String resultStatus = null;
                String result = "";
                String memo = "";
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (cycleQueryResult == null) {
                    LogUtil.d("pay-ali", "query result is null");
                    trackPayEvent(params, payCycleType, "2");
                    callback.onPayFail("支付失败，获取支付信息错误，请稍后再试！");
                } else {
                    final Map<String, String> rawResult = cycleQueryResult.getResult();
                    if (rawResult != null) {
                        // Picks out the three known keys; a missing key keeps its start value, so
                        // a map without resultStatus leaves it null and ends in the fail branch.
                        for (String key : rawResult.keySet()) {
                            if (TextUtils.equals(key, "resultStatus")) {
                                resultStatus = rawResult.get(key);
                            } else if (TextUtils.equals(key, "result")) {
                                result = rawResult.get(key);
                            } else if (TextUtils.equals(key, "memo")) {
                                memo = rawResult.get(key);
                            }
                        }
                        LogUtil.d("pay-ali", "cyclepay result code = " + resultStatus);
                        // Only 9000 counts as success and 6001 as cancel; every other status,
                        // including none, is a failure. Each outcome is tracked before the
                        // callback with status 1, 3 or 2 to match.
                        if ("9000".equals(resultStatus)) {
                            trackPayEvent(params, payCycleType, "1");
                            callback.onPaySuccess("支付成功");
                        } else if ("6001".equals(resultStatus)) {
                            trackPayEvent(params, payCycleType, "3");
                            callback.onPayCancel("支付取消");
                        } else {
                            trackPayEvent(params, payCycleType, "2");
                            callback.onPayFail("支付失败");
                        }
                    } else {
                        LogUtil.d("pay-ali", "query rawresult result is null");
                        trackPayEvent(params, payCycleType, "2");
                        callback.onPayFail("支付失败，获取支付信息错误，请稍后再试！");
                    }
                }
            }

            @Override
            protected CycleQueryResult doInBackground(Void... voids) {
                LogUtil.d("pay-ali", "begin reques pay key");
                //6.生成signRequestUrl
                final String signRequestUrl = Utils.getHostUrl("p", "/alipay/cycle/v3/pay");
                //封装请求参数、7.构建请求参数
                String requestParams = buildRequestParams(params, agreementId, signScene, payCycleType);
                LogUtil.d("pay-ali", "requestParams json =" + requestParams);
                // The signed JSON is Base64-encoded and then URL-encoded, because Base64 output
                // can contain +, / and =, which would otherwise be read as query syntax; for
                // example a + becomes %2B.
                String encodedParams = Base64Util.encode(requestParams);
                try {
                    // Java requires every platform to support UTF-8, so this catch is not expected
                    // to run; if it did, a result with code -1 is returned before any request.
                    encodedParams = URLEncoder.encode(encodedParams, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    LogUtil.d("pay-ali", "reqeust params error = " + e.toString());
                    return new CycleQueryResult.Builder().setErroMsg("支付失败，编码转换异常").setCode(-1).build();
                }
                String paySignRequestUrl = signRequestUrl + "?value=" + encodedParams;
                LogUtil.d("pay-ali", "pay begin paySignRequestUrl =" + paySignRequestUrl);
                //8.生成signRequestUrl的get请求
                String orderInfo = HttpClientManager.getInstance().getDataByUrlsync(paySignRequestUrl).getBody();

                LogUtil.d("pay-ali", "pay begin orderInfo =" + orderInfo);

                // The blocking GET above runs on this worker thread; an empty body ends the flow
                // with code -1 before any JSON parsing.
                if (TextUtils.isEmpty(orderInfo)) {
                    return new CycleQueryResult.Builder().setErroMsg("支付失败，支付签名数据异常").setCode(-1).build();
                }

                //9.取出code，检查是否为200
                try {
                    JSONObject orderRespon = new JSONObject(orderInfo);
                    LogUtil.d("pay-ali", "pay orderRespon = " + orderRespon);
                    // getInt and getString throw JSONException when a field is missing or of the
                    // wrong type, which the catch below turns into a code -1 result.
                    int code = orderRespon.getInt("code");
                    // Any code other than 200 returns the server's message field as the error
                    // text.
                    if (code != 200) {
                        String errMsg = orderRespon.getString("message");
                        return new CycleQueryResult.Builder().setErroMsg(errMsg).setCode(-1).build();
                    } else if (code == 200) {//10.取出data
                        String payData = orderRespon.getString("data");
                        //11.封装成PayTask，启动SDK，获取支付结果
                        PayTask aliPay = new PayTask(activity);
                        LogUtil.d("pay-ali", "pay payData = " + payData);

                        // payV2 blocks until the Alipay SDK returns, so it must stay in
                        // doInBackground; its map reaches onPostExecute unchanged inside the
                        // result.
                        Map<String, String> result = aliPay.payV2(payData, false);
                        return new CycleQueryResult.Builder().setCode(code).setResult(result).build();
                    }
                } catch (JSONException e) {
                    return new CycleQueryResult.Builder().setErroMsg("支付失败，支付签名数据解析异常").setCode(-1).build();
                }
                return null;
            }


        }.executeOnExecutor(Executors.newCachedThreadPool());

    }

    /*
      针对签约支付
     */
    private String buildRequestParams(PayParams params, String agreementId, String signScene, String payCycleType) {
        String appName = Utils.get_appname();
        String paySubject = params.getPayDesc();
        // Prefixes the app name unless the description already contains it: with app name Foo, VIP
        // becomes Foo-VIP, while Foo VIP stays as is. A null description stays null.
        if (paySubject != null && !paySubject.contains(appName)) {
            paySubject = appName + "-" + paySubject;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("appid", Utils.get_appid());
        map.put("timestamp", "" + System.currentTimeMillis());
        map.put("paySubject", paySubject);
        map.put("type", payCycleType);
        map.put("tradeId", params.getTradeId());
        map.put("userdata", params.getUserdata());
        map.put("pid", Utils.get_prjid());
        map.put("imei", Utils.get_dnid());
        map.put("chaid", Utils.getChannel());
        map.put("agreement_id", agreementId);
        // sign_scene is left out entirely when empty, so it appears in neither the signed string
        // nor the JSON.
        if (!TextUtils.isEmpty(signScene)) {
            map.put("sign_scene", signScene);
        }
        //封装签名信息
        String sign = signParams(map);
        // The sign is computed from the map before the JSON is built and is then added only to the
        // JSON, so it never covers itself.
        JSONObject paramOject = new JSONObject(map);

        try {
            paramOject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //返回 jsonString
        return paramOject.toString();
    }

    /**
     * 对请求参数进行签名.
     *
     * @param requestParamsMap 请求参数map.
     * @return 返回令服务端计算sign值的字符串.
     */
    private String signParams(HashMap<String, String> requestParamsMap) {
        // Builds the string the server recomputes the sign from: entries in key order, null or
        // empty values and any sign key skipped, each as key=value&, then key= and the app key.
        // For example a map of only appid=7, type=m and an empty userdata gives
        // appid=7&type=m&key= followed by the app key.
        StringBuffer stringBuffer = new StringBuffer();
        // Copying into a TreeMap orders keys by String natural order, which is case-sensitive and
        // puts agreement_id before appid and appid before chaid.
        Set set = new TreeMap<String, String>(requestParamsMap).entrySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (entry.getValue() != null) {
                // Empty values are left out of the signed string even though they remain in the
                // JSON that is sent.
                if (((String) entry.getValue()).length() > 0
                        && !"sign".equals(entry.getKey())) {
                    stringBuffer.append((String) entry.getKey());
                    stringBuffer.append("=");
                    stringBuffer.append((String) entry.getValue());
                    stringBuffer.append("&");
                }
            }
        }
        stringBuffer.append("key=");
        stringBuffer.append(Utils.get_appkey());
        // The string goes to MD5.sign1 with UTF-8 and the output is upper-cased, so the server
        // must compare against the same upper-case form.
        String encodeValue = MD5.sign1(stringBuffer.toString(), "UTF-8").toUpperCase();
        return encodeValue;
    }


    private void startNormalPay(final Activity activity, final PayParams params, final AliPayCallback callback) {
        // The plain path sends no sign and records no tracking event; every failure reaches
        // onPostExecute as a null map.
        new AsyncTask<Void, Void, Map<String, String>>() {
            ProgressDialog progressDialog = null;

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
                    progressDialog = ProgressDialog.show(activity, "提示", "正在支付...");
                } else {
                    progressDialog = ProgressDialog.show(activity, "Tips", "Waiting for Pay...");
                }

            }

            @Override
            protected void onPostExecute(Map<String, String> result) {
                String resultStatus = null;
                String result2 = "";
                String memo = "";
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A null map covers an empty server body, a code other than 200 and a JSON parse
                // error, and all get the same message.
                if (result == null) {
                    callback.onPayFail("支付失败，获取支付信息错误，请稍后再试！");
                } else {
                    for (String key : result.keySet()) {
                        if (TextUtils.equals(key, "resultStatus")) {
                            resultStatus = result.get(key);
                        } else if (TextUtils.equals(key, "result")) {
                            result2 = result.get(key);
                        } else if (TextUtils.equals(key, "memo")) {
                            memo = result.get(key);
                        }
                    }
                    LogUtil.d("pay-ali", "nomal result code = " + resultStatus);
                    // Same status mapping as the cycle path: 9000 is success, 6001 is cancel,
                    // anything else fails.
                    if ("9000".equals(resultStatus)) {
                        callback.onPaySuccess("支付成功");
                    } else if ("6001".equals(resultStatus)) {
                        callback.onPayCancel("支付取消");
                    } else {
                        callback.onPayFail("支付失败");
                    }
                }
            }

            @Override
            protected Map<String, String> doInBackground(Void... arg0) {
                String appName = Utils.get_appname();
                String paySubject = params.getPayDesc();
                if (paySubject != null && !paySubject.contains(appName)) {
                    paySubject = appName + "-" + paySubject;
                }
                final String url = Utils.getHostUrl("p", "/alipay/v3/sign");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("appid", Utils.get_appid());
                    jsonObject.put("timestamp", "" + System.currentTimeMillis());
                    // Unlike the cycle request, this one carries payPrice and the value from
                    // Utils.get_imei rather than Utils.get_dnid.
                    jsonObject.put("payPrice", params.getPayPrice());
                    jsonObject.put("paySubject", paySubject);
                    jsonObject.put("tradeId", params.getTradeId());
                    jsonObject.put("userdata", params.getUserdata());
                    jsonObject.put("pid", Utils.get_prjid());
                    jsonObject.put("imei", Utils.get_imei());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                LogUtil.d("pay-ali", "params json =" + jsonObject.toString());
                //1.使用base64编码参数
                String encodedParams = Base64Util.encode(jsonObject.toString());
                try {
                    //2.协议传输前在进行一次转码
                    encodedParams = URLEncoder.encode(encodedParams, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String paySignRequestUrl = url + "?value=" + encodedParams;
                //向服务端请求AliPay需要参数
                String orderInfo = HttpClientManager.getInstance().getDataByUrlsync(paySignRequestUrl).getBody();

                LogUtil.d("pay-ali", "pay begin orderInfo =" + orderInfo);

                // An empty body skips parsing and returns null, which onPostExecute reports as a
                // failure.
                if (TextUtils.isEmpty(orderInfo)) {
                    return null;
                }

                Map<String, String> result = null;

                //解析json并启动Alipay
                try {
                    JSONObject orderRespon = new JSONObject(orderInfo);
                    LogUtil.d("pay-ali", "pay orderRespon = " + orderRespon);
                    int code = orderRespon.getInt("code");
                    // Only code 200 starts the SDK; any other code leaves result null without
                    // reading the server's message.
                    if (code == 200) {
                        String payData = orderRespon.getString("data");
                        //3.将服务端返回的data发送到alipaySdk 来启动sdk 将结果解析成 Map
                        PayTask aliPay = new PayTask(activity);
                        LogUtil.d("pay-ali", "pay payData = " + payData);
                        result = aliPay.payV2(payData, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.d("pay-ali", "pay result = " + result);

                return result;
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Sends one pay_subs event: payname carries the payCycleType value, order_id and charge_money
     * come from params or are empty when params is null, and the currency is always CNY.
     */
    private void trackPayEvent(PayParams params, String payName, String status) {
        HashMap<String, String> values = new HashMap<>();
        values.put("payname", payName);
        values.put("order_id", params != null ? params.getTradeId() : "");
        values.put("charge_money", params != null ? (params.getPayPrice() + "") : "");
        values.put("order_timestamp", "" + System.currentTimeMillis());
        values.put("currency_type", "CNY");
        values.put("payment_status",status); //1成功 2 失败 3 取消

        LogUtil.d("pay-ali", "-track  pay_subs");
        // The event goes through TJManager with the context held by CoreManager; in this class it
        // is only sent from the cycle path.
        TJManager.getInstance().event(CoreManager.getInstance().getContext(), "pay_subs", values);
    }
}
