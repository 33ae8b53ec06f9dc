// Stand-in for the statistics (TJ) server: takes the gzipped JSON uploads, keeps each batch, and
// answers with the attribution that it holds for the uploading device (none unless a test gives it).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public final class StatsHandler implements HttpHandler {
    /** The uploaded batches, oldest first. */
    public static final List<JSONObject> batches = new CopyOnWriteArrayList<>();
    /** Attribution fields (groupid, planid, creativeid, channel, campaginId) by android_id. */
    public static final Map<String, Map<String, String>> attribution = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = new GZIPInputStream(exchange.getRequestBody())) {
            JSONObject batch = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (batch.getJSONArray("events").length() != batch.getInt("eventsize")) {
                throw new JSONException("eventsize does not match the events");
            }
            batches.add(batch);
            JSONObject answer = new JSONObject(attribution.getOrDefault(batch.optString("android_id"), Map.of()));
            LocalServer.reply(exchange, 200, answer.put("errCode", 200).put("errMsg", "ok").toString());
        } catch (IOException | JSONException e) {
            LocalServer.reply(exchange, 400, "bad upload: " + e.getMessage());
        }
    }
}
