/*
 * Runs one blocking login request off the main thread and hands the result to a listener.
 * doInBackground() wraps either the token or any error thrown by the login call in a LoginResult.
 * onPostExecute() then delivers that result on the UI thread.
 */
package no.qualaza.android.vegviseren.util.wall.tasks;

import android.os.AsyncTask;

import java.util.Objects;

import no.qualaza.commons.security.jwt.Jwt;
import no.qualaza.wall.client.LoginClient;
import no.qualaza.wall.client.model.login.KeyCredential;
import no.qualaza.wall.client.model.login.LoginRequest;

public class LoginTask extends AsyncTask<Void, Void, LoginResult> {

    private final LoginClient lc;
    private final LoginRequest request;
    private final boolean startEval;
    private final LoginAttemptListener listener;

    public LoginTask(LoginClient lc, LoginRequest request,
                     LoginAttemptListener listener) {
        // Defaults to a plain login that does not start an evaluation.
        this(lc, request, listener, false);
    }

    public LoginTask(LoginClient lc, LoginRequest request,
                     LoginAttemptListener listener, boolean startEval) {
        this.lc = Objects.requireNonNull(lc);
        this.request = Objects.requireNonNull(request);
        this.startEval = startEval;
        this.listener = Objects.requireNonNull(listener);
    }

    @Override
    protected LoginResult doInBackground(Void... aVoid) {
        // The key is read before the call so that both the success and the error result carry it.
        // The request's credential must be a KeyCredential.
        final String key = ((KeyCredential) request.getCredential()).getKey();
        try {
            final Jwt jwt = lc.login(request, startEval);
            return LoginResult.success(key, jwt);
        } catch(Throwable e) {
            return LoginResult.error(key, e);
        }
    }

    @Override
    protected void onPostExecute(LoginResult loginResult) {
        listener.onLoginAttempted(loginResult);
    }
}
