/*
 * Posts order arguments as JSON to a fixed unified-order endpoint and turns the XML reply into
 * callback events. run only starts the asynchronous request through HttpClientManager, so it
 * returns before any reply arrives and the callback fires later from the HTTP client. onComplete
 * is called first for every reply, followed by onSuccess with the raw body or onFailued. Every
 * callback call is guarded against a null callback.
 */
package com.brilavan.pay.order;

import android.util.Log;

import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.net.HttpClientManager;
import com.brilavan.core.common.net.HttpResponse;
import com.brilavan.core.common.utils.CommonUtils;
import com.brilavan.core.common.utils.LogUtil;

import app.settings.Hosts;
import okhttp3.OkHttpClient;

import java.util.Map;

public class OrderRequestRunnable implements Runnable {

    private String orderArgs;
    private OrderRequestCallback callback;

    public OrderRequestRunnable(String orderArgs, OrderRequestCallback callback) {
        this.orderArgs = orderArgs;
        this.callback = callback;
        new OkHttpClient();
    }

    private void postOrder() {
        Log.d("pay-wechat", "orderArgs = " + orderArgs);
        HttpClientManager.getInstance().postJsonDataAsync(Hosts.resolve("https://api.mch.weixin.qq.com/pay/unifiedorder"), orderArgs, new HttpClient.HttpCallback() {

            @Override
            public void onRequestFinish(HttpResponse response) {
                // onComplete fires before the response is examined, so it runs for both success
                // and failure replies.
                if (callback != null) {
                    callback.onComplete();
                }
                if (response == null) {
                    if (callback != null) {
                        callback.onFailued();
                    }
                    return;
                }
                String body = response.getBody();
                // The body is parsed as XML into a flat key to value map before any field is read.
                Map<String, String> orderInfoMap = CommonUtils.xml2Map(body);
                LogUtil.d("pay-wechat", "receive orderinfo = " + orderInfoMap);
                String orderValue = orderInfoMap.get("return_code");
                // Only return_code is checked, and case is ignored. A missing key gives null and
                // takes the failure branch, and a reply with return_code FAIL also calls
                // onFailued.
                if ("SUCCESS".equalsIgnoreCase(orderValue)) {
                    if (callback != null) {
                        callback.onSuccess(body);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailued();
                    }
                }
            }
        }, null);
    }


    @Override
    public void run() {
        postOrder();
    }

}
