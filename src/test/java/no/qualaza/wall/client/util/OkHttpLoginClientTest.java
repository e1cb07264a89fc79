/*
 * Tests the login client against a local HTTP server. clientAnswering binds a JDK HttpServer on a
 * free loopback port, records each request body, replies with a fixed status and body, and builds
 * a client through ServiceFactory that verifies JWTs with the helper's public key. The tests cover
 * a valid login, a 401 refusal and a server that accepts connections but never replies, and stop
 * shuts any server down after each test.
 */
package no.qualaza.wall.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.util.Collections;
import java.util.List;

import no.qualaza.commons.security.jwt.Jwt;
import no.qualaza.commons.security.jwt.JwtVerificationContext;
import no.qualaza.commons.security.util.JwtTestHelper;
import no.qualaza.wall.client.LoginClient;
import no.qualaza.wall.client.ServiceFactory;
import no.qualaza.wall.client.exceptions.LoginException;
import no.qualaza.wall.client.exceptions.WallClientException;
import no.qualaza.wall.client.model.Platform;
import no.qualaza.wall.client.model.login.Application;
import no.qualaza.wall.client.model.login.DeviceClient;
import no.qualaza.wall.client.model.login.KeyCredential;
import no.qualaza.wall.client.model.login.LoginRequest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OkHttpLoginClientTest {

    private static final List<String> AUDIENCE = Collections.singletonList("app");
    private final JwtTestHelper helper = new JwtTestHelper("issuer", AUDIENCE);
    private HttpServer server;
    /**
     * Volatile because the server's handler thread writes it and the test thread reads it after
     * login returns.
     */
    private volatile String requestBody;

    private LoginClient clientAnswering(int status, String body) throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v3/login", exchange -> {
            requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A positive length makes the server send a fixed Content-Length; an empty body would
            // give 0, which this server treats as chunked.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The context is registered at /api/v3/login, so a login only reaches the handler if the
        // client adds that path below this base.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v3";
        return new ServiceFactory(Clock.systemUTC()).createLoginClient(url,
                new JwtVerificationContext(new RSASSAVerifier(helper.getPublicKey()), "issuer", AUDIENCE));
    }

    private static LoginRequest request() {
        return LoginRequest.newBuilder()
                .withApp(new Application("app", "1.0", "b1"))
                .withClient(new DeviceClient(Platform.ANDROID, "14", "maker", "model", "guid"))
                .withCredential(new KeyCredential("12345678"))
                .build();
    }

    @After
    public void stop() {
        // Null in the timeout test, which never calls clientAnswering.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void loginReturnsTheVerifiedJwt() throws Exception {
        String raw = helper.validJwt("12345678");
        Jwt jwt = clientAnswering(200, raw).login(request(), false);
        assertEquals("12345678", jwt.getSubject());
        // These checks show the key credential and the device guid reach the server as JSON
        // fields.
        assertTrue(requestBody.contains("\"key\":\"12345678\""));
        assertTrue(requestBody.contains("\"guid\":\"guid\""));
    }

    @Test
    public void refusalIsANonRetryableLoginException() throws Exception {
        LoginClient client = clientAnswering(401, "{\"errors\":[{\"error_code\":9}]}");
        LoginException e = assertThrows(LoginException.class, () -> client.login(request(), false));
        assertFalse(e.isRetryable());
        assertEquals("{\"errors\":[{\"error_code\":9}]}", e.getErrorBody());
    }

    @Test
    public void aServerThatNeverAnswersTimesOutAfterThreeSeconds() throws Exception {
        // With backlog 1 the system completes the TCP connection, but nothing reads or replies, so
        // only a read timeout ends the call.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            LoginClient client = new OkHttpLoginClient(Clock.systemUTC(), "http://127.0.0.1:" + silent.getLocalPort(),
                    new JwtVerificationContext(new RSASSAVerifier(helper.getPublicKey()), "issuer", AUDIENCE));
            long start = System.nanoTime();
            WallClientException e = assertThrows(WallClientException.class, () -> client.login(request(), false));
            assertTrue(e.isRetryable());
            // Eight seconds lies between the three the test name expects and OkHttp's ten-second
            // default, so a client left on the default fails here.
            assertTrue("okhttp's own read timeout is ten seconds", System.nanoTime() - start < 8_000_000_000L);
        }
    }
}
