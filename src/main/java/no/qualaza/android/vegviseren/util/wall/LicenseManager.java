/*
 * Turns a licence key into a login request to the licence server and the answer into a
 * LicenseStatus for one listener. init, queryServer, registerUser and requestEvaluation all go
 * through login, which saves the key, moves the status to PENDING and runs a LoginTask. The task's
 * callback, onLoginAttempted, either stores the returned JWT as a License through LicenseUtil or
 * maps the refusal to a status. State shared between calls is the current status, the key and the
 * last server message; the listener should be set before init to see the first change.
 */
package no.qualaza.android.vegviseren.util.wall;

import android.content.Context;
import android.os.Build;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.jca.JCAContext;
import com.nimbusds.jose.util.Base64URL;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.time.Clock;
import java.util.Set;

import no.qualaza.android.vegviseren.util.wall.model.AppInfo;
import no.qualaza.android.vegviseren.util.wall.model.License;
import no.qualaza.android.vegviseren.util.wall.model.LicenseStatus;
import no.qualaza.android.vegviseren.util.wall.model.LicenseType;
import no.qualaza.android.vegviseren.util.wall.model.User;
import no.qualaza.android.vegviseren.util.wall.tasks.LoginOutcome;
import no.qualaza.android.vegviseren.util.wall.tasks.LoginResult;
import no.qualaza.android.vegviseren.util.wall.tasks.LoginTask;
import no.qualaza.commons.security.jwt.Jwt;
import no.qualaza.commons.security.jwt.JwtVerificationContext;
import no.qualaza.commons.security.util.CryptoUtil;
import no.qualaza.wall.client.LoginClient;
import no.qualaza.wall.client.ServiceFactory;
import no.qualaza.wall.client.exceptions.WallClientException;
import no.qualaza.wall.client.model.Platform;
import no.qualaza.wall.client.model.login.DeviceClient;
import no.qualaza.wall.client.model.login.KeyCredential;
import no.qualaza.wall.client.model.login.LoginRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs in to the licence server with a licence key, verifies the licence it answers with, stores
 * it, and reports each change of status on the main thread.
 */
public class LicenseManager {

    private static final Logger log = LoggerFactory.getLogger(LicenseManager.class);

    /** JVM system property that, when set, replaces the licence server URL the caller gives. */
    public static final String SERVER_PROPERTY = "wall.server";
    /**
     * Claim in the server's token that names the licence type.
     */
    private static final String LICENSE_TYPE_CLAIM = "license_type";

    public interface StatusChangeListener {
        void onStatusChanged(LicenseStatus oldStatus, LicenseStatus newStatus);
    }

    private final Context context;
    private final AppInfo info;
    private final LoginClient loginClient;
    /**
     * Only one listener is held; with none set, changes are only logged.
     */
    private StatusChangeListener listener;
    /**
     * Starts as INITIAL, so the first reported change has INITIAL as its old status.
     */
    private LicenseStatus status = LicenseStatus.INITIAL;
    private String key;
    private String serverMessage;

    public LicenseManager(Context context, String serverUrl, String serverPubKeyBase64, AppInfo info) {
        // The application context is kept, so the manager does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.info = info;
        // Whichever URL is chosen goes both to the login client and to its verification context.
        String url = System.getProperty(SERVER_PROPERTY, serverUrl);
        this.loginClient = new ServiceFactory(Clock.systemUTC()).createLoginClient(url,
                new JwtVerificationContext(new PublicKeyVerifier(serverPubKeyBase64), url, info.getAppKey()));
        // Restored from preferences, so getKey answers before any login.
        this.key = LicenseUtil.getLicenseKey(context);
    }

    public String getKey() {
        return key;
    }

    public String getServerMessage() {
        return serverMessage;
    }

    public void setStatusChangeListener(StatusChangeListener listener) {
        this.listener = listener;
    }

    /** Checks the stored licence with the server; with none stored the status is MISSING. */
    public void init() {
        License license = LicenseUtil.getLicenseInfo(context);
        if (license == null) {
            setStatus(LicenseStatus.MISSING);
        } else {
            // The stored licence's key is sent again, with no user details and not as an
            // evaluation.
            login(license.getLicenseKey(), null, false);
        }
    }

    public void queryServer(String key) {
        login(key, null, false);
    }

    public void registerUser(User user, String licenseKey) {
        login(licenseKey, user, true);
    }

    public void requestEvaluation(String key) {
        login(key, null, true);
    }

    private void login(String licenseKey, User user, boolean startEval) {
        // The key is saved before the outcome is known, so a refused key still shows in getKey and
        // in preferences.
        key = licenseKey;
        LicenseUtil.setLicenseKey(context, licenseKey);
        serverMessage = null;
        // The listener sees PENDING synchronously, before the task is started.
        setStatus(LicenseStatus.PENDING);
        LoginRequest.Builder request = LoginRequest.newBuilder()
                .withApp(info.asLoginApp())
                .withClient(new DeviceClient(Platform.ANDROID, Build.VERSION.RELEASE, Build.MANUFACTURER,
                        Build.MODEL, info.getDeviceId()))
                .withCredential(new KeyCredential(licenseKey));
        if (user != null) {
            request.withUserDetails(user.asDetails());
        }
        // startEval goes to the task and is also captured for the callback, which needs it to pick
        // the type and status.
        new LoginTask(loginClient, request.build(), result -> onLoginAttempted(result, startEval), startEval).execute();
    }

    private void onLoginAttempted(LoginResult result, boolean startEval) {
        if (result.isSuccessful()) {
            Jwt jwt = result.getJwt();
            // When the claim yields no type, evaluation logins store EVAL and all others STANDARD.
            LicenseType type = LicenseType.fromApiValue(jwt.getStringClaim(LICENSE_TYPE_CLAIM).orElse(null));
            LicenseUtil.storeLicense(context, new License(result.getLicenseKey(), jwt.getRawJwt(),
                    type != null ? type : (startEval ? LicenseType.EVAL : LicenseType.STANDARD),
                    info.getDeviceId(), jwt.getExpireTime(), User.from(jwt)));
            setStatus(startEval ? LicenseStatus.EVALUATION_OK : LicenseStatus.OK);
            return;
        }
        // The message is set before the status, so a listener reacting to the new status can read
        // it.
        serverMessage = messageOf(result.getError());
        LicenseStatus refused = toStatus(result.getOutcome());
        License stored = LicenseUtil.getLicenseInfo(context);
        // Being offline is recognised only from the text of the failure's cause.
        boolean offline = serverMessage != null && serverMessage.contains("UnknownHostException");
        // Example: with an unexpired licence stored for key K, retrying K while the host cannot be
        // resolved reports OK; a different key, an expired licence or another error reports the
        // mapped status.
        if (refused == LicenseStatus.ERROR && offline && stored != null
                && stored.getLicenseKey().equals(result.getLicenseKey()) && !stored.hasExpired()) {
            // The server can't be reached: a stored, unexpired licence still holds.
            setStatus(LicenseStatus.OK);
        } else {
            setStatus(refused);
        }
    }

    /** The outcomes and statuses share names, not codes; the few that differ are mapped here. */
    static LicenseStatus toStatus(LoginOutcome outcome) {
        // The default branch relies on identical names; an outcome with no LicenseStatus of the
        // same name would make valueOf throw IllegalArgumentException.
        switch (outcome) {
            case APP_VERSION_IS_BLACKLISTED:
                return LicenseStatus.APP_VERSION_BLACKLISTED;
            case EVAL_NOT_ALLOWED_INVALID_REGISTRATION_DETAILS:
                return LicenseStatus.EVAL_NOT_ALLOWED_INVALID_REG_DETAILS;
            case EVAL_NOT_ALLOWED_DEVICE_ASSOCIATED_WITH_ANOTHER_KEY:
                return LicenseStatus.EVAL_NOT_ALLOWED_FOR_KEY;
            case NO_LICENSE:
                return LicenseStatus.WRONG_ID;
            case JWT_VALIDATION_ERROR:
                return LicenseStatus.INVALID;
            case USER_PENDING_ACTIVATION:
                return LicenseStatus.ERROR;
            default:
                return LicenseStatus.valueOf(outcome.name());
        }
    }

    /** The server's own message for a refusal, or the cause of a failure. */
    private static String messageOf(Throwable error) {
        // The error body may be a JSON array or an object holding "errors"; the first entry's
        // message is used, for example {"errors":[{"message":"X"}]} gives "X".
        if (error instanceof WallClientException && ((WallClientException) error).getErrorBody() != null) {
            try {
                JsonElement body = JsonParser.parseString(((WallClientException) error).getErrorBody());
                JsonArray errors = body.isJsonArray() ? body.getAsJsonArray() : body.getAsJsonObject().getAsJsonArray("errors");
                JsonElement message = errors.get(0).getAsJsonObject().get("message");
                return message == null ? null : message.getAsString();
            } catch (RuntimeException e) {
                return null;
            }
        }
        // Otherwise the cause's toString is used, which is the text onLoginAttempted searches for
        // UnknownHostException.
        Throwable cause = error == null ? null : (error.getCause() != null ? error.getCause() : error);
        return cause == null ? null : cause.toString();
    }

    /**
     * There is no equality check: the listener is called even when the status does not change, on
     * the thread that calls setStatus.
     */
    private void setStatus(LicenseStatus newStatus) {
        LicenseStatus oldStatus = status;
        status = newStatus;
        log.debug("Licence status {} -> {}", oldStatus, newStatus);
        if (listener != null) {
            listener.onStatusChanged(oldStatus, newStatus);
        }
    }

    /**
     * Verifies with the server's RSA public key, read when a licence is to be verified: a key that
     * does not parse verifies nothing.
     */
    private static class PublicKeyVerifier implements JWSVerifier {
        /**
         * PEM text as given; it is parsed again on every verify call.
         */
        private final String publicKey;
        private final JCAContext jcaContext = new JCAContext();

        PublicKeyVerifier(String publicKey) {
            this.publicKey = publicKey;
        }

        @Override
        public boolean verify(JWSHeader header, byte[] signingInput, Base64URL signature) throws JOSEException {
            RSASSAVerifier verifier;
            try {
                // Any parse error makes verify return false, so a bad key fails the signature
                // check instead of throwing.
                verifier = new RSASSAVerifier(CryptoUtil.loadPEMPublicKey(publicKey));
            } catch (Exception e) {
                log.warn("The licence server's public key does not parse", e);
                return false;
            }
            return verifier.verify(header, signingInput, signature);
        }

        @Override
        public Set<com.nimbusds.jose.JWSAlgorithm> supportedJWSAlgorithms() {
            // Advertises the RSA signature algorithms, so only RSA-signed tokens are handed to
            // verify.
            return RSASSAVerifier.SUPPORTED_ALGORITHMS;
        }

        @Override
        public JCAContext getJCAContext() {
            return jcaContext;
        }
    }
}
