// Stand-in for the pay server's Alipay routes: /alipay/v3/sign (normal pay) and /alipay/cycle/v3/pay
// (agreement pay) read the Base64 JSON "value", check its fields (and the agreement request's MD5
// signature) and answer {code:200, data:<Alipay order string>}, or code 400 and the reason.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class AliPayHandler implements HttpHandler {
    private static final String[] FIELDS = {"appid", "timestamp", "payPrice", "paySubject", "tradeId", "pid"};
    private static final String[] CYCLE_FIELDS = {"appid", "timestamp", "paySubject", "type", "tradeId", "pid", "agreement_id", "sign"};

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean cycle = path.equals("/alipay/cycle/v3/pay");
        if (!cycle && !path.equals("/alipay/v3/sign")) {
            LocalServer.reply(exchange, 404, "no such path");
            return;
        }
        JSONObject answer = new JSONObject();
        try {
            String query = exchange.getRequestURI().getRawQuery();
            String value = URLDecoder.decode(query.substring(query.indexOf("value=") + 6), StandardCharsets.UTF_8);
            JSONObject request = new JSONObject(new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8));
            Map<String, String> params = new HashMap<>();
            for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, request.getString(key));
            }
            for (String field : cycle ? CYCLE_FIELDS : FIELDS) {
                if (!answer.has("code") && params.getOrDefault(field, "").isEmpty()) {
                    answer.put("code", 400).put("message", "缺少参数" + field);
                }
            }
            if (!answer.has("code") && cycle && !WxOrderHandler.sign(params).equals(params.get("sign"))) {
                answer.put("code", 400).put("message", "签名错误");
            }
            if (!answer.has("code")) {
                JSONObject biz = new JSONObject().put("out_trade_no", params.get("tradeId")).put("subject", params.get("paySubject"))
                        .put(cycle ? "agreement_id" : "total_amount", params.get(cycle ? "agreement_id" : "payPrice"));
                answer.put("code", 200).put("data", "app_id=" + params.get("appid") + "&method=alipay.trade.app.pay&biz_content="
                        + URLEncoder.encode(biz.toString(), StandardCharsets.UTF_8));
            }
        } catch (JSONException | RuntimeException e) {
            answer = new JSONObject(Map.of("code", 400, "message", "参数格式错误"));
        }
        LocalServer.reply(exchange, 200, answer.toString());
    }
}
