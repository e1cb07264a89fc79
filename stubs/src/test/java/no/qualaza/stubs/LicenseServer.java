/*
 * Stand-in for the licence server that the licence gate logs in to. That server can't be had
 * here, and no licence may be handed out: this one refuses every login on 127.0.0.1 with
 * HTTP 401 and {"errors":[{"error_code":9}]}, which the client reads as invalid credentials.
 * It keeps the bodies it was sent, so a caller can see what the app asked for.
 *
 * Run it on its own with: java ... no.qualaza.stubs.LicenseServer [port]
 */
package no.qualaza.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LicenseServer {

    private static final byte[] REFUSAL = "{\"errors\":[{\"error_code\":9}]}".getBytes(StandardCharsets.UTF_8);

    private final HttpServer server;
    private final List<String> logins = new CopyOnWriteArrayList<>();

    private LicenseServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            logins.add(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(401, REFUSAL.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(REFUSAL);
            }
        });
        server.start();
    }

    /** Starts the server on a free port of 127.0.0.1. */
    public static LicenseServer start() throws IOException {
        return new LicenseServer(0);
    }

    public static void main(String[] args) throws IOException {
        LicenseServer server = new LicenseServer(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("Licence stand-in at " + server.getUrl());
    }

    /** The licence API's base URL. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v3";
    }

    /** Each login received: its path and query, then its body. */
    public List<String> getLogins() {
        return logins;
    }

    public void stop() {
        server.stop(0);
    }
}
