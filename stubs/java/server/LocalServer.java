// Stand-in for the app's servers (statistics, time, ids, orders ...): one small HTTP server on this
// machine. start() runs it once per process and points the app's hosts at it through the
// "faceplus.server" setting (app.settings.Hosts). Each handler here does its server's work.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class LocalServer {
    private static HttpServer server;

    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // every answer carries a Date header, the one that the server-time client reads
            server.createContext("/", exchange -> reply(exchange, 404, "no such path"));
            server.createContext("/media/", new MediaHandler());
            server.createContext("/statistics/upload", new StatsHandler());
            server.createContext("/alipay/", new AliPayHandler());
            server.createContext("/pay/unifiedorder", new WxOrderHandler());
            server.createContext("/idid/bundle", new IdBundleHandler());
            server.createContext("/strategy/config", new AdConfigHandler());
            server.start();
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("faceplus.server", url);
        return url;
    }

    static void reply(com.sun.net.httpserver.HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
