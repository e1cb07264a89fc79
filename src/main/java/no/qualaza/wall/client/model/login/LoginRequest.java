package no.qualaza.wall.client.model.login;

import java.util.Optional;

public class LoginRequest {

    /**
     * Copies the builder's fields, so later changes to the builder do not affect this request.
     */
    private LoginRequest(Builder builder) {
        this.app = builder.app;
        this.credential = builder.credential;
        this.client = builder.client;
        this.userDetails = builder.userDetails;
    }

    /**
     * Returns a new builder instance. Call {@link Builder#build()} to obtain a new {@link LoginRequest}
     *
     * @return Builder {@link Builder}
     */
    public static Builder newBuilder(){
        return new Builder();
    }

    /**
     * Only the app is wrapped in Optional. Credential, client and userDetails are returned as they
     * are and may be null, because build() checks nothing.
     */
    public Optional<Application> getApp() {
        return Optional.ofNullable(app);
    }

    public Credential getCredential() {
        return credential;
    }

    public UserClient getClient() {
        return client;
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }

    /**
     * Returns a new mutable builder with the same state.
     *
     * @return Builder N/A
     */
    public Builder toMutable(){
        // The new builder starts from this request's values. Changing it leaves this request
        // untouched.
        return new Builder(app, credential, client, userDetails);
    }

    /**
     * Helps us avoid a lot of convoluting permutations of constructors, yet not sacrificing immutability.
     */
    public static class Builder {

        public Builder(Application app, Credential credential, UserClient client, UserDetails userDetails) {
            this.app = app;
            this.credential = credential;
            this.client = client;
            this.userDetails = userDetails;
        }

        public Builder() {
        }

        public Builder withApp(Application app){
            this.app = app;
            return this;
        }

        public Builder withClient(UserClient client){
            this.client = client;
            return this;
        }

        public Builder withCredential(Credential credential){
            this.credential = credential;
            return this;
        }

        public Builder withUserDetails(UserDetails userDetails){
            this.userDetails = userDetails;
            return this;
        }

        /**
         * Performs no validation. Every call yields a new request holding the builder's current
         * values.
         */
        public LoginRequest build(){
            return new LoginRequest(this);
        }

        private Application app;

        private Credential credential;

        private UserClient client;

        private UserDetails userDetails;
    }

    /**
     * See {@link #getApp()}
     */
    private final Application app;

    /**
     * See {@link #getCredential()}
     */
    private final Credential credential;

    /**
     * See {@link #getClient()}
     */
    private final UserClient client;

    /**
     * See {@link #getUserDetails()}
     */
    private final UserDetails userDetails;

}
