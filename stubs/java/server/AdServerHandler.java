// Stand-in for the ad server ("gates" slot server). It holds a small configuration: the app's ad
// network ("mock", the network of the server's test slots) and a few ad spaces with their rit groups
// (lottery_plaque: a plaque; splash_plaque and video_plaque: space types 5/6, a splash or video ad
// followed by a plaque; splash_only: type 5, a splash ad and no plaque). Each answer is built from
// the request:
//   POST slot/platforms  (ad request)  the networks of the app, with the app's credentials there;
//   POST slot/require    (ad request)  the space's rit groups for this user (crowd by is_new), or 404;
//   GET  slot/require?space_id=        the same, asked by space id only.
// config(request) builds the app's strategy config over the same spaces (served by AdConfigHandler).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class AdServerHandler implements HttpHandler {
    static final String NETWORK = "mock";

    /** Space id -> {space type, rit groups}; a group is {index (its ad type), rits}; a rit {id, price, bidding}. */
    static final Map<String, Object[]> SPACES = new LinkedHashMap<>();

    static {
        SPACES.put("lottery_plaque", new Object[]{9, new Object[][]{{9, new Object[][]{
                {9101L, "8.00", true}, {9102L, "12.00", false}, {9103L, "5.00", false}}}}});
        SPACES.put("splash_plaque", new Object[]{5, new Object[][]{
                {3, new Object[][]{{3101L, "20.00", false}}},
                {9, new Object[][]{{9201L, "6.00", false}}}}});
        SPACES.put("video_plaque", new Object[]{6, new Object[][]{
                {5, new Object[][]{{5101L, "30.00", false}}},
                {9, new Object[][]{{9301L, "6.00", false}}}}});
        SPACES.put("splash_only", new Object[]{5, new Object[][]{
                {3, new Object[][]{{3201L, "20.00", false}}}}});
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            boolean post = "POST".equals(exchange.getRequestMethod());
            JSONObject request = post
                    ? new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    : new JSONObject().put("space_id", query(exchange.getRequestURI().getRawQuery(), "space_id"));
            Object answer;
            if (post && path.endsWith("/slot/platforms")) {
                answer = new JSONArray().put(credentials(request));
            } else if (path.endsWith("/slot/require")) {
                answer = space(request);
                if (answer == null) {
                    LocalServer.reply(exchange, 404, "no such space: " + request.optString("space_id"));
                    return;
                }
            } else {
                LocalServer.reply(exchange, 404, "no such path");
                return;
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            LocalServer.reply(exchange, 200, answer.toString());
        } catch (JSONException e) {
            LocalServer.reply(exchange, 400, "bad ad request: " + e.getMessage());
        }
    }

    /** The app's account on the network: derived from its app id and channel. */
    static JSONObject credentials(JSONObject request) throws JSONException {
        String app = request.optString("app_id") + "/" + request.optString("cha");
        return new JSONObject().put("platform", NETWORK)
                .put("appid", "mk" + md5(app).substring(0, 8))
                .put("appkey", md5(app + "/key"));
    }

    static JSONObject space(JSONObject request) throws JSONException {
        String spaceId = request.optString("space_id");
        Object[] space = SPACES.get(spaceId);
        if (space == null) return null;
        int type = (Integer) space[0];
        // new users (is_new 1) and returning ones (2) are two crowds; a request by space id only has none
        int crowd = request.optInt("is_new", 0);
        JSONArray groups = new JSONArray();
        for (Object[] group : (Object[][]) space[1]) {
            int index = (Integer) group[0];
            JSONArray primary = new JSONArray(), secondary = new JSONArray();
            int sort = 0;
            for (Object[] rit : (Object[][]) group[1]) {
                boolean bidding = (Boolean) rit[2];
                (bidding ? primary : secondary).put(new JSONObject()
                        .put("rit_id", rit[0]).put("rit_type", index).put("sort", ++sort)
                        .put("source_name", NETWORK).put("rit_id_ecpm", rit[1])
                        .put("rit_name", typeName(index) + "_" + rit[0])
                        .put("bidding_type", bidding ? "bidding" : "normal"));
            }
            groups.put(new JSONObject().put("index", index).put("type", index)
                    .put("crowd_id", crowd).put("price", 0).put("limit", 0)
                    .put("timeout_config", new JSONObject().put("rit_request_timeout", 3000)
                            .put("request_timeout", 6000).put("bidding_wait", 1000).put("async_layer", 0))
                    .put("detail", new JSONObject().put("primary", primary).put("secondary", secondary)));
        }
        return new JSONObject().put("space_id", spaceId).put("space_id_name", spaceId)
                .put("space_id_type", type).put("ad_module_name", "gates")
                .put("space_request_id", UUID.randomUUID().toString())
                .put("rit_group_rule", new JSONArray()).put("rit_group", groups);
    }

    /** The strategy config: one strategy per space over the waterfall units of its first ad. */
    static JSONObject config(JSONObject request) throws JSONException {
        JSONArray strategies = new JSONArray(), positions = new JSONArray(), units = new JSONArray();
        for (Map.Entry<String, Object[]> entry : SPACES.entrySet()) {
            String name = entry.getKey() + "_w";
            Object[][] groups = (Object[][]) entry.getValue()[1];
            String type = typeName((Integer) groups[0][0]);
            JSONArray sids = new JSONArray();
            for (Object[] group : groups) {
                for (Object[] rit : (Object[][]) group[1]) {
                    String sid = "u" + rit[0];
                    boolean bidding = (Boolean) rit[2];
                    if (!bidding && group == groups[0]) sids.put(sid);
                    units.put(new JSONObject().put("sid", sid).put("code", String.valueOf(rit[0]))
                            .put("ecpm", new BigDecimal((String) rit[1]).movePointRight(2).intValue())
                            .put("bidding", bidding ? "1" : "0").put("type", typeName((Integer) group[0])));
                }
            }
            strategies.put(new JSONObject().put("name", name).put("type", type).put("key", name)
                    .put("rate", "100").put("costType", "0").put("sids", sids));
            positions.put(new JSONObject().put("name", entry.getKey()).put("type", type)
                    .put("strategy", name).put("strategys", name));
        }
        JSONObject source = credentials(request).put("units", units);
        JSONObject config = new JSONObject().put("code", 0).put("message", "ok").put("expires", 3600)
                .put("isNewUser", request.optInt("is_new", 2) == 1 ? 1 : 0)
                .put("strategys", strategies).put("adSources", new JSONArray().put(source))
                .put("adPositions", positions);
        return config.put("sid", "cfg" + md5(config.toString()).substring(0, 6));
    }

    /** The ad type names of the slot server's type codes. */
    static String typeName(int type) {
        switch (type) {
            case 3: return "splash";
            case 5: return "video";
            case 1: return "msg";
            default: return "plaque";
        }
    }

    static String query(String query, String key) {
        if (query == null) return "";
        for (String pair : query.split("&")) {
            if (pair.startsWith(key + "=")) {
                return java.net.URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
