package no.qualaza.wall.client.model.login;

import no.qualaza.commons.util.Require;

/**
 * Username and password credentials.
 */
public class BasicCredential implements Credential {

    /**
     * Returns a new set of basic credentials (ready to be immediately added to {@link LoginRequest.Builder})
     *
     * @param username N/A - must not be blank
     * @param password N/A - must not be blank
     */
    public BasicCredential(String username, String password) {
        // Both values must be non-blank. Since Credential is Serializable, the password is part of
        // any serialized instance.
        this.username = Require.notBlank(username, "Missing username argument!");
        this.password = Require.notBlank(password, "Missing password argument!");
    }

    public String getUsername() {
        return username;
    }

    public String getPassword(){
        return password;
    }

    private final String username;

    private final String password;
}
