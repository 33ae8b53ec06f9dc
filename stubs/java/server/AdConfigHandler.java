// Stand-in for the ad server's strategy-config route: keeps the strategy config of each app (none
// unless a test gives one) and answers a request with its app's config, stamped with the config's
// md5 (the key by which the app tells a new config from the one it runs).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdConfigHandler implements HttpHandler {
    /** Strategy config (strategys, adSources, adPositions) by app id. */
    public static final Map<String, JSONObject> configs = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject req = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject config = configs.get(req.optString("app_id"));
            if (config == null) {
                LocalServer.reply(exchange, 404, "no config for app [" + req.optString("app_id") + "]");
                return;
            }
            JSONObject answer = new JSONObject(config.toString());
            answer.put("code", 0).put("md5", DigestUtils.md5Hex(config.toString()));
            LocalServer.reply(exchange, 200, answer.toString());
        } catch (JSONException e) {
            LocalServer.reply(exchange, 400, "bad request: " + e.getMessage());
        }
    }
}
