package no.qualaza.wall.client.security;

import java.util.Objects;

import no.qualaza.wall.client.AccessTokenProvider;

/**
 * A basic implementation of an {@link AccessTokenProvider} that always provides the same constant value.
 */
public class FixedTokenProvider implements AccessTokenProvider {

    /**
     * Creates a new {@link FixedTokenProvider} that returns the specified set value.
     *
     * @param token the constant token value
     */
    public FixedTokenProvider(String token) {
        // Without a subject, getSubject always throws IllegalStateException.
        this(token, null);
    }

    /**
     * Creates a new {@link FixedTokenProvider} that returns the specified set value.
     *
     * @param token the constant token value
     * @param subject the constant subject value, may be null
     */
    public FixedTokenProvider(String token, String subject) {
        // The token must be non-null. The subject may be null and is only checked when getSubject
        // is called.
        this.token = Objects.requireNonNull(token, "Missing token arg.");
        this.subject = subject;
    }

    @Override
    public String get() {
        return token;
    }

    /**
     * @throws IllegalStateException if this subject provider was not provided a subject at construction time.
     */
    @Override
    public String getSubject(){
        // A missing subject is reported when it is requested, not at construction, so this
        // provider suits callers that only need get().
        if( subject==null ){
            throw new IllegalStateException("Don't have a subject!");
        }
        return subject;
    }

    private final String token;

    private final String subject;
}
