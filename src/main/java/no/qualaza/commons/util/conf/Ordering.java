package no.qualaza.commons.util.conf;

/**
 * Enumeration of ordering directives
 * <p>
 * Enum keys define the order in which configured files and classpath resources are loaded.
 * Later loaded settings will overwrite earlier loaded ones.
 * </p>
 */
public enum Ordering {
    /**
     * Settings are loaded first from classpath resources and then from files
     */
    OLD,
    /**
     * First In First Out ordering.  
     * Files and resources are loaded in the order in which they are added to the config loader 
     */
    FIFO
}
