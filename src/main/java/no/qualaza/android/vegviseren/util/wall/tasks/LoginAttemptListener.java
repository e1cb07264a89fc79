package no.qualaza.android.vegviseren.util.wall.tasks;

/**
 * Callback for LoginTask.
 */
public interface LoginAttemptListener {
    /**
     * Called when a login attempt has taken place.
     */
    void onLoginAttempted(LoginResult result);
}
