// Stand-in for the attribution id server (Teltenex "IDID"): takes the posted device params and answers
// the device's id bundle. The distinct id is derived from the app and the best device id given; the
// server keeps per device the install codes seen (reinstalls), its first install time and its requests.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class IdBundleHandler implements HttpHandler {
    /** Per distinct id: the install codes seen, oldest first. */
    public static final Map<String, Set<String>> installs = new ConcurrentHashMap<>();
    /** Per distinct id: the number of bundle requests. */
    public static final Map<String, Integer> requests = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject device = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String[][] ids = {{"oaid", "oaid"}, {"device_id", "android_id"}, {"imei1", "imei"}};
            String type = "ip", id = exchange.getRemoteAddress().getAddress().getHostAddress();
            for (String[] candidate : ids) {
                if (!device.optString(candidate[0]).isEmpty()) {
                    type = candidate[1];
                    id = device.getString(candidate[0]);
                    break;
                }
            }
            String distinctId = UUID.nameUUIDFromBytes((device.optString("app_id") + "/" + type + "/" + id)
                    .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            String code = device.optString("install_code");
            Set<String> codes = installs.computeIfAbsent(distinctId, k -> new LinkedHashSet<>());
            if (!code.isEmpty()) codes.add(code);
            int count = requests.merge(distinctId, 1, Integer::sum);
            String first = codes.isEmpty() ? "" : codes.iterator().next();
            long installTime = first.matches("\\d+(:.*)?") ? Long.parseLong(first.split(":")[0]) : 0L;
            JSONObject bundle = new JSONObject()
                    .put("distinctId", distinctId)
                    .put("installTime", installTime)
                    .put("installCount", codes.size())
                    .put("activeTime", count)
                    .put("isInstallUnknown", installTime == 0L)
                    .put("serverTime", System.currentTimeMillis())
                    .put("trackingType", type);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            LocalServer.reply(exchange, 200, bundle.toString());
        } catch (JSONException e) {
            LocalServer.reply(exchange, 400, "bad device params: " + e.getMessage());
        }
    }
}
