/*
 * Talks to the server over HTTP with OkHttp, posting a JSON login request to the login path and a
 * raw JWT to the auth path under the base URL. Each call builds a fresh OkHttp client with the
 * configured timeouts and sends the request synchronously. It then maps the status: 200 yields the
 * result, 401 a login or JWT rejection exception, and any other status, like an IO failure, a
 * WallClientException. extractErrorBody supplies the error body attached to those exceptions.
 */
package no.qualaza.wall.client.util;

import com.google.gson.JsonElement;

import java.time.Clock;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import no.qualaza.wall.client.exceptions.JwtRejectedException;
import no.qualaza.wall.client.exceptions.LoginException;
import no.qualaza.wall.client.exceptions.WallClientException;
import no.qualaza.wall.client.model.AuthResponse;
import no.qualaza.wall.client.security.CommClient;
import no.qualaza.wall.client.security.GSonResponseParser;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OkHttpClient implements CommClient {

    /**
     * Timeouts are in milliseconds, as createClient passes them with TimeUnit.MILLISECONDS; the
     * defaults are three seconds.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 3000;
    private static final int DEFAULT_READ_TIMEOUT = 3000;

    private static final Logger logger = LoggerFactory.getLogger(OkHttpClient.class);
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final MediaType JWT = MediaType.get("application/jwt");

    private final Clock clock;
    private final String baseUrl;
    private final int connectTimeout;
    private final int readTimeout;

    public OkHttpClient(Clock clock, String url, int connectTimeout, int readTimeout) {
        this.baseUrl = url;
        this.clock = clock;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public OkHttpClient(Clock clock, String url) {
        this(clock, url, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    /**
     * Parses the base URL on every request; it must be a URL that HttpUrl.parse accepts, since a
     * null result would make newBuilder fail.
     */
    private HttpUrl.Builder start() {
        HttpUrl httpUrl = HttpUrl.parse(baseUrl);
        return httpUrl.newBuilder();
    }

    @Override
    public String login(String loginRequest, boolean startSession) {
        final okhttp3.OkHttpClient okhttpClient = createClient();

        RequestBody body = RequestBody.create(JSON, loginRequest);

        // For example, startSession true gives the base URL plus login?start_eval=true.
        final HttpUrl postUrl = start()
                .addPathSegment("login")
                .addQueryParameter("start_eval", Boolean.toString(startSession))
                .build();

        Request request = new Request.Builder()
                .url(postUrl)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/jwt")
                .post(body)
                .build();
        logger.debug("Attempting POST to {}", postUrl);
        // try-with-resources closes the response on every path, including the throws.
        try (Response response = okhttpClient.newCall(request).execute()) {
            logger.debug("Received http status {}.", response.code());

            switch (response.code()) {
                case HttpURLConnection.HTTP_OK:
                    // The body is returned as plain text, which the Accept header asks to be a
                    // JWT.
                    return response.body().string();
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    throw new LoginException("Login denied!", extractErrorBody(response));
                // Any other status, for example 500 or 503, is reported with its code in the
                // message and the error body attached.
                default:
                    throw new WallClientException(
                            String.format("Got http %d. Try again later!", response.code()),
                            extractErrorBody(response),
                            true);
            }
        } catch (IOException e) {
            // Network and read failures, including timeouts, become a WallClientException that
            // keeps the cause.
            throw new WallClientException("Unexpected exception encountered.", e, true);
        }
    }

    @Override
    public AuthResponse authenticate(String jwt) {
        final okhttp3.OkHttpClient okhttpClient = createClient();
        // The JWT string itself is the body, sent with media type application/jwt rather than
        // wrapped in JSON.
        RequestBody body = RequestBody.create(JWT, jwt);

        final HttpUrl postUrl = start()
                .addPathSegment("auth")
                .build();

        Request request = new Request.Builder()
                .url(postUrl)
                .addHeader("Content-Type", JWT.toString())
                .addHeader("Accept", JSON.toString())
                .post(body)
                .build();
        logger.debug("Attempting POST to {}", postUrl);
        try (Response response = okhttpClient.newCall(request).execute()) {
            logger.debug("Received http status {}.", response.code());

            switch (response.code()) {
                case HttpURLConnection.HTTP_OK:
                    String responseBody = response.body().string();
                    // The clock is handed to the parser together with the body.
                    return GSonResponseParser.parseAuthSuccess(clock, responseBody);
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    // Here a 401 means the JWT was refused, distinct from the LoginException
                    // raised on the login path.
                    throw new JwtRejectedException("Jwt was rejected!", extractErrorBody(response));
                default:
                    throw new WallClientException(
                            String.format("Got http %d. Try again later!", response.code()),
                            extractErrorBody(response),
                            true);
            }
        } catch (IOException e) {
            throw new WallClientException("Unexpected exception encountered.", e, true);
        }
    }

    /**
     * Returns the raw body text, or null if it cannot be read. The JSON parse below only feeds
     * debug logging and never changes the result, so a malformed body is still returned. The body
     * is consumed here, and each caller invokes this at most once per response.
     */
    private static String extractErrorBody(Response response) {
        String errorBody = null;
        try {
            errorBody = response.body().string();
        } catch (Exception e) {
            logger.debug("No error body received!");
            return null;
        }

        try {
            JsonElement errorJson = GSonResponseParser.extractErrors(errorBody);
            logger.debug("Error body is: {}", errorJson);
        } catch (Exception e) {
            logger.debug("Error body was not well-formed json!");
        }

        return errorBody;
    }

    /**
     * A new OkHttp client per request, so no connection pool or settings are shared between calls.
     */
    private okhttp3.OkHttpClient createClient() {
        return new okhttp3.OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .build();
    }
}
