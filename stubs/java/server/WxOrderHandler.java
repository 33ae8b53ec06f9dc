// Stand-in for WeChat Pay's unified-order server (api.mch.weixin.qq.com/pay/unifiedorder): checks the
// order's fields and MD5 signature (with the app's key) and answers in WeChat's XML; a good order is
// taken (result_code SUCCESS, a prepay id) and never paid: paying is the WeChat app's step.
package server;

import com.brilavan.core.kinetic.common.param.Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public final class WxOrderHandler implements HttpHandler {
    /**
     * Only these fields are checked here; WeChat Pay's unified order also requires mch_id,
     * spbill_create_ip and notify_url, which this stub never asks for.
     */
    private static final String[] FIELDS = {"appid", "nonce_str", "body", "out_trade_no", "total_fee", "trade_type", "sign"};

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> reply = new LinkedHashMap<>();
        Map<String, String> order = new HashMap<>();
        try {
            // The order is read as a flat JSON object of strings, unlike WeChat Pay's unified
            // order, which takes its request as an XML body.
            JSONObject json = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                order.put(key, json.getString(key));
            }
        } catch (Exception e) {
            reply.put("return_code", "FAIL");
            reply.put("return_msg", "参数格式校验错误");
        }
        for (String field : FIELDS) {
            if (reply.isEmpty() && order.getOrDefault(field, "").isEmpty()) {
                reply.put("return_code", "FAIL");
                reply.put("return_msg", "缺少参数" + field);
            }
        }
        if (reply.isEmpty() && !sign(order).equals(order.get("sign"))) {
            reply.put("return_code", "FAIL");
            reply.put("return_msg", "签名错误");
        }
        if (reply.isEmpty()) {
            reply.put("return_code", "SUCCESS");
            reply.put("return_msg", "OK");
            reply.put("appid", order.get("appid"));
            reply.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
            // the order is taken (a prepay id); paying it is the WeChat app's step, never done here
            reply.put("result_code", "SUCCESS");
            reply.put("trade_type", order.get("trade_type"));
            reply.put("prepay_id", "wx" + UUID.randomUUID().toString().replace("-", ""));
            reply.put("sign", sign(reply));
        }
        StringBuilder xml = new StringBuilder("<xml>");
        reply.forEach((k, v) -> xml.append('<').append(k).append("><![CDATA[").append(v).append("]]></").append(k).append('>'));
        LocalServer.reply(exchange, 200, xml.append("</xml>").toString());
    }

    /** The pay servers' MD5 signature: sorted non-empty k=v& pairs, then key=<the app's key>, upper-case hex. */
    static String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        new TreeMap<>(params).forEach((k, v) -> {
            if (v != null && !v.isEmpty() && !"sign".equals(k)) text.append(k).append('=').append(v).append('&');
        });
        text.append("key=").append(Utils.get_appkey());
        return DigestUtils.md5Hex(text.toString().getBytes(StandardCharsets.UTF_8)).toUpperCase();
    }
}
