/*
 * Builds a Config by layering properties from several sources, where each later layer overwrites
 * keys set by earlier ones. Callers register sources through the with methods and
 * addEnvironmentFileVariable, then call load, which can be called repeatedly because each call
 * starts from a fresh Properties. The layers are applied in this order: the default properties,
 * the registered files and resources, files named by environment variables, files named by
 * matching system properties, environment values, system property values, and finally the explicit
 * overrides. Environment and system property values only replace keys that an earlier layer
 * already defined.
 */
package no.qualaza.commons.util.conf;

import java.util.Objects;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import no.qualaza.commons.util.Require;
import no.qualaza.commons.util.StringUtil;
import no.qualaza.commons.util.io.Resources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that loads and merges properties defined in config files
 * <p>
 * Has flexibility when it comes to how many configurations to read, and with respect to values to use in ambiguious situations.
 * </p>
 */
public final class ConfigLoader implements Serializable {

    private static final Logger LOG = LoggerFactory.getLogger(ConfigLoader.class);
    /**
     * Registered file and classpath sources, kept in the order they were added; FIFO loading
     * relies on this order.
     */
    private final List<ConfigSource> sources = new ArrayList<>();
    /**
     * May be set to null through withEnvironment, in which case load skips both environment-based
     * layers.
     */
    private Map<String, String> environment = Collections.emptyMap();
    /**
     * Names of environment variables whose values are paths to property files; each name is also
     * converted into a system property name during load.
     */
    private final List<String> environmentFiles = new ArrayList<>();
    /**
     * Copied into every load result first, so it forms the lowest-priority layer.
     */
    private final Properties defaultProperties;

    /**
     * Copies of these defaults are made on each load, so later layers never change this object.
     */
    public ConfigLoader(final Properties deflt) {
        this.defaultProperties = Require.notNull(deflt, "Missing default properties!");
    }

    public ConfigLoader() {
        this(new Properties()); //Default to empty properties!
    }

    /**
     * Same as load(Ordering.FIFO, null), so no overrides are applied.
     */
    public Config load() {
        return load(null);
    }
    
    public Config load(final Properties overrides) {
        return load(Ordering.FIFO, overrides);
    }
    /**
     * A null order makes the switch throw NullPointerException; a null overrides argument just
     * skips the last layer.
     */
    public Config load(final Ordering order, final Properties overrides) {
        if (environment == null) {
            LOG.warn("Environment is null!");
        }

        final Properties props = new Properties();
        props.putAll(defaultProperties);
        
        //Load default properties, then override with the others.
        switch (order) {
            // OLD loads every classpath resource before any file, whatever order they were
            // registered in; sources of any other type are skipped here.
            case OLD:
                sources.stream().filter((s) -> s instanceof ClasspathResource).forEach((s) -> {
                    props.putAll(loadFrom(s));
                });
                sources.stream().filter((s) -> s instanceof FileSource).forEach((s) -> {
                    props.putAll(loadFrom(s));
                });
                break;
            // FIFO applies the sources in registration order and goes through loadFrom, which
            // throws for any unsupported source type.
            case FIFO:
                sources.forEach((s) -> {
                    props.putAll(loadFrom(s));
                });
                break;
        }
        
        //Get file properties from environment variable
        if (environment != null) {
            // For example, a registered name APP_CONFIG whose environment value is
            // /etc/app.properties loads that file; an unset or empty value only logs a warning.
            environmentFiles.forEach((v) -> {
                final String loc = environment.get(v);
                if (StringUtil.hasLength(loc)) {
                    props.putAll(loadFile(new FileSource(Paths.get(loc))));
                } else {
                    LOG.warn("Environment variable '{}' not found.", v);
                }
            });
        }
        // Each registered variable name is turned into a system property name, so APP_CONFIG is
        // looked up as app.config; a file found this way overrides the environment-named file.
        environmentFiles.stream().map(this::toSystemProp).forEach((var) -> {
            final String loc = System.getProperty(var);
            if (StringUtil.hasLength(loc)) {
                props.putAll(loadFile(new FileSource(Paths.get(loc))));
            } else {
                LOG.warn("System property '{}' not found.", var);
            }
        });

        // Keys are mapped to variable names, so db.url is looked up as DB_URL; only keys already
        // present can be overridden, and empty values are ignored.
        if (environment != null) {
            //Pick up properties set in environment, overriding existing
            props.stringPropertyNames().stream().forEach((key) -> {
                final String varName = toEnvVar(key);
                final String val = environment.get(varName);
                if (StringUtil.hasLength(val)) {
                    props.put(key, val);
                    LOG.info("Property '{}' overriden from environment.", key);
                }
            });
        }

        //Pick up properties set as system properties
        final Properties systemProps = System.getProperties();
        // The system property lookup uses the key exactly as it is; keys that no earlier layer
        // defined are never added from system properties.
        props.stringPropertyNames().forEach((key) -> {
            final String value = systemProps.getProperty(key);
            if (StringUtil.hasLength(value)) {
                props.put(key, value);
                LOG.info("Property '{}' overriden from system property.", key);
            }
        });        

        //Finally override properties from args
        if (overrides != null) {
            props.putAll(overrides);
            LOG.debug("{} overrides loaded.", overrides.size());
        }

        return new Config(props);
    }

    /**
     * Sends each source to the loader for its concrete type.
     */
    private Properties loadFrom(final ConfigSource source) {
        Objects.requireNonNull(source);
        if (source instanceof ClasspathResource) {
            return loadResource((ClasspathResource)source);
        } else if (source instanceof FileSource) {
            return loadFile((FileSource)source);
        } else {
            throw new IllegalArgumentException("Source type " + source.getClass().getSimpleName() + "not supported.");
        }
    }

    /**
     * Dots become underscores and letters are upper-cased, e.g. server.port gives SERVER_PORT.
     */
    private String toEnvVar(final String camelCaseName) {
        return camelCaseName.replace('.', '_').toUpperCase();
    }

    /**
     * Reverse of toEnvVar: underscores become dots and letters are lower-cased, e.g. APP_CONFIG
     * gives app.config.
     */
    private String toSystemProp(final String envVar) {
        return envVar.replace('_', '.').toLowerCase();
    }

    /**
     * A missing file, a path that isn't a regular file, or a read failure only logs a warning, and
     * the returned Properties then holds whatever was read, possibly nothing.
     */
    private static Properties loadFile(final FileSource source) {
        final Properties properties = new Properties();
        final Path path = source.getPath();
        if (Files.isRegularFile(path)) {
            try (final InputStream is = Files.newInputStream(path.toAbsolutePath());) {
                LOG.debug("Attempting to load file {}.", path.toAbsolutePath());
                // The format is chosen from the path's ending, not from the file's contents.
                if (isXml(path.toAbsolutePath().toString())) {
                    properties.loadFromXML(is);
                    LOG.info("Loaded {} properties from xml file: {}", properties.size(), path);
                } else {
                    properties.load(is);
                    LOG.info("Loaded {} properties from file: {}", properties.size(), path);
                }
            } catch (IOException ex) {
                LOG.warn("IOException occurred when attempting to load file from path: {}", path, ex);
            }
        } else {
            LOG.warn("Non-existant config file specified at '{}'", path);
        }
        return properties;
    }

    /**
     * Read failures are logged and not thrown, so a missing resource adds nothing to the result.
     */
    private static Properties loadResource(final ClasspathResource source) {
        final Properties props = new Properties();
        final String cres = source.getResource();
        try (final InputStream is = Resources.getResource(cres, source.getLoader());) {
            if (isXml(cres)) {
                props.loadFromXML(is);
                LOG.info("Loaded {} properties from xml resource: {}", props.size(), cres);
            } else {
                props.load(is);
                LOG.info("Loaded {} properties from resource: {}", props.size(), cres);
            }
        } catch (IOException ex) {
            LOG.warn("Could not load resource '{}'. Cause: {}", cres, ex.getMessage());
        }
        return props;
    }

    /**
     * Checks only the final characters after trimming and lower-casing, so conf.XML matches and
     * app.properties does not.
     */
    private static boolean isXml(final String filename) {
        return (filename.toLowerCase().trim().endsWith("xml"));
    }

    /**
     * If the File can't be turned into a Path, the error is logged and the loader is returned
     * without adding a source.
     */
    public ConfigLoader withFile(final File file) {
        Require.notNull(file, "Missing file argument!");
        try {
            return withFile(file.toPath());
        } catch (Exception ex) {
            LOG.warn("File {} could not added to config loader! Cause: " + ex.getMessage(), file.toString());
        }
        return this;
    }

    public ConfigLoader withFile(final Path path) {
        Require.notNull(path, "Missing path argument!");
        sources.add(new FileSource(path));
        LOG.debug("File added: {}", path);
        return this;
    }

    /**
     * Resources added here are looked up with the system class loader; use withClassResource for a
     * different loader.
     */
    public ConfigLoader withResource(final String resource) {
        Require.hasLength(resource, "Blank resource argument!");
        sources.add(new ClasspathResource(ClassLoader.getSystemClassLoader(), resource));
        LOG.debug("Resource added: {}", resource);
        return this;
    }

    /**
     * Neither argument is checked here.
     */
    public ConfigLoader withClassResource(final String cpres, final ClassLoader loader) {
        sources.add(new ClasspathResource(loader, cpres));
        return this;
    }
    
    public ConfigLoader withClassResource(final String cpres, final Class clazz) {
        return withClassResource(cpres, clazz.getClassLoader());
    }

    public void addEnvironmentFileVariable(final String fileVar) {
        Require.hasLength(fileVar, "Blank variable name argument!");
        environmentFiles.add(fileVar);
        LOG.debug("Environment variable added: {}", fileVar);
    }

    /**
     * Replaces the whole map, which starts out empty; passing null turns off environment lookups.
     */
    public ConfigLoader withEnvironment(final Map<String, String> env) {
        environment = env;
        if (Objects.isNull(env)) {
            LOG.warn("Set environment to null!");
        }
        return this;
    }

}
