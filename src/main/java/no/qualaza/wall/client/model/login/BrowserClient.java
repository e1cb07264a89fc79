/*
 * Describes a browser caller for login requests by carrying only its user-agent string, which may
 * be null.
 */
package no.qualaza.wall.client.model.login;

public class BrowserClient implements UserClient {

    /**
     * @param userAgent nullable
     */
    public BrowserClient(String userAgent){
        this.userAgent = userAgent;
    }

    public String getUserAgent(){
        return this.userAgent;
    }

    private final String userAgent;
}
