/*
 * Logs in with a LoginRequest by serializing it through GSonRequestBuilder and sending it via the
 * inherited commClient. The returned string is then parsed as a JWT and verified against the
 * supplied verification context.
 */
package no.qualaza.wall.client.util;

import java.time.Clock;

import no.qualaza.commons.security.jwt.Jwt;
import no.qualaza.commons.security.jwt.JwtValidationException;
import no.qualaza.commons.security.jwt.JwtVerificationContext;
import no.qualaza.wall.client.LoginClient;
import no.qualaza.wall.client.exceptions.LoginException;
import no.qualaza.wall.client.model.login.LoginRequest;
import no.qualaza.wall.client.security.RequestBuilder;

public class OkHttpLoginClient extends OkHttpServiceClient implements LoginClient {

    private final RequestBuilder requestBuilder;
    private final JwtVerificationContext verificationContext;

    public OkHttpLoginClient(Clock clock, String serverUrl, JwtVerificationContext context, boolean startsession) {
        super(clock, serverUrl, startsession);
        requestBuilder = new GSonRequestBuilder();
        verificationContext = context;
    }

    public OkHttpLoginClient(Clock clock, String serverUrl, JwtVerificationContext context) {
        // The shorter constructor passes false for startsession.
        this(clock, serverUrl, context, false);
    }

    @Override
    public Jwt login(LoginRequest loginRequest, boolean startSession) throws JwtValidationException, LoginException {
        // loginResponse holds the outgoing JSON request body, not a server reply.
        String loginResponse = requestBuilder.build(loginRequest);
        // The reply is parsed as a JWT and verified, and a failed check surfaces as
        // JwtValidationException; the startSession argument of this method, not the constructor's,
        // is what goes to commClient.login.
        return Jwt.parse(commClient.login(loginResponse, startSession)).verify(verificationContext);
    }

}
