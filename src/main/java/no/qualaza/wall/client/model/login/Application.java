package no.qualaza.wall.client.model.login;

import java.io.Serializable;

import no.qualaza.commons.util.Require;

/**
 * <p>This POJO holds details of a calling application.</p>
 */

public class Application implements Serializable {

    /**
     * Creates an {@link Application}
     *
     * @param name must not be blank
     * @param version must not be blank
     * @param build used to identify the distribution/instance. Must not be blank.
     */
    public Application(String name, String version, String build) {
        this.name = Require.notBlank(name, "Missing name argument!");
        this.version = Require.notBlank(version, "Missing version argument!");
        this.build = Require.notBlank(build, "Missing build argument!");
    }

    public String getBuild() {
        return build;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    /**
     * No setters exist, so the three fields stay as set by the constructor even though they are
     * not final.
     */
    private String build;

    private String name;

    private String version;
}
