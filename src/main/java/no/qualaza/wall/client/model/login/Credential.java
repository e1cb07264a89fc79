package no.qualaza.wall.client.model.login;

import java.io.Serializable;

/**
 * Declares no methods. Consumers tell credentials apart by concrete type: BasicCredential,
 * KeyCredential or TokenCredential.
 */
public interface Credential extends Serializable {
    // Just a marker interface
}
