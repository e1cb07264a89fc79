package no.qualaza.wall.client;

import java.io.Serializable;
import java.util.function.Supplier;

/**
 * Serializable, so implementations must hold only serializable state; get returns the raw token
 * string.
 */
public interface AccessTokenProvider extends Serializable, Supplier<String> {
    /**
     * The access token.
     *
     * @return Access token.
     */
    @Override
    String get();

    /**
     * The subject of the access token.
     *
     * @return Subject.
     */
    String getSubject();
}
