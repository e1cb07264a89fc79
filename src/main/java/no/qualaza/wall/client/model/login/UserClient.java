package no.qualaza.wall.client.model.login;

import java.io.Serializable;

/**
 * Declares no methods. BrowserClient and DeviceClient implement it, and consumers tell them apart
 * by concrete type.
 */
public interface UserClient extends Serializable {
    // Just a marker interface
}
