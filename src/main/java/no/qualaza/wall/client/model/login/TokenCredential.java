package no.qualaza.wall.client.model.login;

/**
 * Credentials consisting of an access token.
 */
public class TokenCredential implements Credential {

    /**
     * Constructs a new {@link TokenCredential}
     * @param accessToken the access token
     */
    public TokenCredential(String accessToken) {
        // Unlike the other credentials, the token is not checked and may be null or blank.
        this.accessToken = accessToken;
    }

    /**
     * return the access token
     *
     * @return access token
     */
    public String getToken() {
        return accessToken;
    }

    private final String accessToken;
}
