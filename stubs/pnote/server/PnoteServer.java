// Stand-in for the pNote push server, which can't be had: it takes the device registration POST
// (token=...), keeps and prints each token registered, and answers 400 for a missing or empty one.
package pnote.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PnoteServer {

    /** The port that the app's pnote_server_url setting names. */
    public static final int PORT = 18765;

    public final List<String> tokens = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public PnoteServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/device/regist", this::regist);
        server.start();
    }

    private void regist(HttpExchange exchange) throws IOException {
        String token = null;
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                if (pair.startsWith("token=")) {
                    token = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
                }
            }
        }
        int status = 400;
        if ("POST".equals(exchange.getRequestMethod()) && token != null && !token.isEmpty()) {
            tokens.add(token);
            System.out.println("pNote: registered " + token);
            status = 200;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    public void stop() {
        server.stop(0);
    }
}
