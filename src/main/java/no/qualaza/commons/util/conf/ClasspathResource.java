/*
 * Immutable pair of a class loader and a resource name, exposed as a ConfigSource. Its constructor
 * is package-private, so instances are made only within this package.
 */
package no.qualaza.commons.util.conf;

class ClasspathResource implements ConfigSource {
    
    private final ClassLoader loader;
    private final String resource;
    
    
    ClasspathResource(ClassLoader loader, String resource) {
        this.loader = loader;
        this.resource = resource;
    }
    
    
    public ClassLoader getLoader() {
        return loader;
    }
    
    
    public String getResource() {
        return resource;
    }
}
