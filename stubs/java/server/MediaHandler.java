// Stand-in for the media servers that the app preloads from: GET /media/<name>?bytes=N answers N
// bytes made from the name (the same name and size always give the same bytes).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

final class MediaHandler implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/media/".length());
        String query = exchange.getRequestURI().getQuery();
        if (query == null || !query.matches("bytes=\\d+")) {
            LocalServer.reply(exchange, 400, "bytes=N wanted");
            return;
        }
        byte[] body = new byte[Integer.parseInt(query.substring("bytes=".length()))];
        new Random(name.hashCode()).nextBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
