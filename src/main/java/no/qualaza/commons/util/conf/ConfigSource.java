/*
 * Marker type for configuration sources; ConfigLoader's loadFrom handles only FileSource and
 * ClasspathResource.
 */
package no.qualaza.commons.util.conf;

interface ConfigSource {
    
}
