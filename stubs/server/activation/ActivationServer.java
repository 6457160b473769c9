// Stand-in for the activation server, a licence server that can't be had here: a small loopback
// HTTP program that refuses every activation with a message and logs each check-in it gets.
// It is not part of the app. Start it with: java stubs/server/activation/ActivationServer.java [port]
package activation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class ActivationServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("Activation server stand-in listening on http://127.0.0.1:" + port + "/");
    }

    /** GET /activate?key=&code= always refuses; GET /checkin?key=&launches=&last= is logged. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/activate", exchange -> {
            System.out.println("activation refused: " + query(exchange));
            reply(exchange, "{\"valid\":false,\"message\":\"This activation code is not valid for this installation.\"}");
        });
        server.createContext("/checkin", exchange -> {
            System.out.println("check-in: " + query(exchange));
            reply(exchange, "{\"ok\":true}");
        });
        server.start();
        return server;
    }

    private static String query(HttpExchange exchange) {
        String raw = exchange.getRequestURI().getRawQuery();
        return raw == null ? "" : URLDecoder.decode(raw, StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
