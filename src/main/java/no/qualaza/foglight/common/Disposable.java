/*
 * Declares a single dispose method for objects that release resources.
 */
package no.qualaza.foglight.common;

public interface Disposable {

    void dispose();
}
