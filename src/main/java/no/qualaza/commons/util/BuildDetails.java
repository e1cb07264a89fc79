package no.qualaza.commons.util;

import java.util.Objects;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Knows about build details.
 */
public class BuildDetails implements Serializable {

    /**
     * All fields are set once in a constructor; the builder and load() default them to "" rather
     * than null.
     */
    private final String version;
    private final String builder;
    private final String gitHash;
    private final String buildDate;
    private final String gitBranch;
    private final String gitDate;
    /**
     * Owned copy of the map passed in, so changes to the caller's or builder's map never reach
     * this instance.
     */
    private final Map<String, String> extra;

    /**
     * New build details instance.
     *
     * @param version   the version
     * @param builder   the builder
     * @param gitHash   the git hash
     * @param buildDate the build date
     * @param gitBranch the git branch
     * @param gitDate   the git date
     * @param extra     extra properties
     */
    private BuildDetails(final String version, final String builder, final String gitHash,
                         final String buildDate, final String gitBranch, final String gitDate,
                         final Map<String, String> extra) {

        this.version = version;
        this.builder = builder;
        this.gitHash = gitHash;
        this.buildDate = buildDate;
        this.gitBranch = gitBranch;
        this.gitDate = gitDate;
        // Copied because load() passes Collections.emptyMap(); the copy is a separate HashMap
        // owned by this instance.
        this.extra = new HashMap<>(extra);
    }

    /**
     * New build details instance created from builder argument.
     *
     * @param builder the builder
     */
    private BuildDetails(final Builder builder) {

        // Builder is a nested class, so its private fields can be read directly here.
        version = builder.version;
        this.builder = builder.builder;
        buildDate = builder.buildDate;
        gitBranch = builder.gitBranch;
        gitDate = builder.gitDate;
        gitHash = builder.gitHash;
        // Copied so that reusing the builder after build() does not change instances already
        // built.
        extra = new HashMap<>(builder.extra);
    }

    /**
     * Loads the specified build properties file.
     *
     * @param is the input stream with the build properties
     * @return a new build details instance with the details loaded from the properties file
     * @throws NullPointerException if any of the arguments are {@null}
     * @throws RuntimeException     if any problem occurs when trying the read the properties file
     */
    public static BuildDetails load(final InputStream is) {

        // Fails with NullPointerException before any Properties object is created.
        Objects.requireNonNull(is);

        try {
            final Properties props = new Properties();
            props.load(is);

            return load(props);

        } catch (final Exception e) {
            throw new RuntimeException("Failed to read properties!", e);
        }
    }

    /**
     * Loads the specified properties.
     *
     * @param props the properties
     * @return a new build details instance
     * @throws NullPointerException if any of the arguments are {@null}
     */
    public static BuildDetails load(final Properties props) {

        // These key names are what a build properties file must use. A missing key yields "" so no
        // getter returns null on this path.
        final String version = props.getProperty("build.version", "");
        final String gitBranch = props.getProperty("git.branch", "");
        final String gitHash = props.getProperty("git.hash", "");
        final String gitDate = props.getProperty("git.date", "");
        final String buildDate = props.getProperty("build.date", "");
        final String builder = props.getProperty("build.builder", "");

        // Properties are never copied into extra here, so instances from load() always have an
        // empty extra set.
        return new BuildDetails(version, builder, gitHash, buildDate, gitBranch, gitDate, Collections.emptyMap());
    }

    /**
     * Returns the version.
     *
     * @return the version, or an empty string if unspecified
     */
    public String getVersion() {

        return version;
    }

    /**
     * Returns the git hash.
     *
     * @return the git hash, or an empty string if unspecified
     */
    public String getGitHash() {

        return gitHash;
    }

    /**
     * Returns the build date.
     *
     * @return the build date, or an empty string if unspecified
     */
    public String getBuildDate() {

        return buildDate;
    }

    /**
     * Returns the builder.
     *
     * @return the builder, or an empty string if unspecified
     */
    public String getBuilder() {

        return builder;
    }

    /**
     * Returns the git branch.
     *
     * @return the git branch, or an empty string if unspecified
     */
    public String getGitBranch() {

        return gitBranch;
    }

    /**
     * Returns the git date.
     *
     * @return the git date, or an empty string if unspecified
     */
    public String getGitDate() {

        return gitDate;
    }

    /**
     * Returns the extra property entries.
     *
     * @return the extra property entries, or an empty set if no properties have been specified
     */
    public Set<Map.Entry<String, String>> getExtraProps() {

        // This returns a view of the internal map's entries, not a copy.
        return extra.entrySet();
    }

    /**
     * A fluent build instance creator.
     */
    public static class Builder {

        /**
         * Same "" defaults as load(), so a builder with nothing set matches loading an empty file.
         * The with* setters store whatever they get, including null.
         */
        private String version = "";
        private String builder = "";
        private String buildDate = "";
        private String gitHash = "";
        private String gitBranch = "";
        private String gitDate = "";
        private Map<String, String> extra = new HashMap<>();

        /**
         * Creates a new build details instance.
         *
         * @return a new build details instance
         */
        public BuildDetails build() {

            // Each call copies the builder's state, so one builder can produce several independent
            // instances.
            return new BuildDetails(this);
        }

        /**
         * Sets the version.
         *
         * @param version the version to set
         * @return this for chaining
         */
        public Builder withVersion(final String version) {

            this.version = version;
            return this;
        }

        /**
         * Sets the builder.
         *
         * @param builder the builder to set
         * @return this for chaining
         */
        public Builder withBuilder(final String builder) {

            this.builder = builder;
            return this;
        }

        /**
         * Sets the build date.
         *
         * @param buildDate the build date to set
         * @return this for chaining
         */
        public Builder withBuildDate(final String buildDate) {

            this.buildDate = buildDate;
            return this;
        }

        /**
         * Sets the git hash.
         *
         * @param gitHash the git hash to set
         * @return this for chaining
         */
        public Builder withGitHash(final String gitHash) {

            this.gitHash = gitHash;
            return this;
        }

        /**
         * Sets the git branch.
         *
         * @param gitBranch the git branch to set
         * @return this for chaining
         */
        public Builder withGitBranch(final String gitBranch) {

            this.gitBranch = gitBranch;
            return this;
        }

        /**
         * Sets the git date.
         *
         * @param gitDate the git date to set
         * @return this for chaining
         */
        public Builder withGitDate(final String gitDate) {

            this.gitDate = gitDate;
            return this;
        }
    }
}
