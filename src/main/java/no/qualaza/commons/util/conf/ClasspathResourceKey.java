/*
 * Configuration key whose value must name a resource found on the classpath. isValid returns a
 * reason string on failure and Optional.empty on success, and ConfigKey.validate turns that into
 * an outcome or an exception. Keys are required unless the two-argument constructor passes false.
 */
package no.qualaza.commons.util.conf;

import java.util.Optional;

import no.qualaza.commons.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClasspathResourceKey extends SimpleKey {
    
    private static final Logger LOG = LoggerFactory.getLogger(ClasspathResourceKey.class);
    
    
    public ClasspathResourceKey(String key) {
        this(key, true);
    }
    
    
    public ClasspathResourceKey(String key, boolean required) {
        super(key, required);
    }
    
    
    @Override
    public Optional<String> isValid(String res) {
        if (StringUtil.isBlank(res)) {
            return Optional.of("Value is blank!");
        }
        
        // Only a warning is logged: without a leading slash, Class.getResource resolves the name
        // relative to the class's package, and the lookup below still runs.
        if (!res.startsWith("/")) {
            LOG.warn("Classpath resource is specified without / prefix. Start with / to scan classpath from root.");
        }
        
        // The lookup uses the runtime class, so a subclass in another package resolves relative
        // names against its own package.
        if (getClass().getResource(res) == null) {
            return Optional.of(String.format("Classpath resource '%s' could not found in the classpath", res));
        }
        
        return Optional.empty();
    }
}
