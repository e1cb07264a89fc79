/*
 * Describes a mobile-device caller for login requests: the constructor checks and stores platform,
 * OS version, manufacturer, model and guid, and the getters return them unchanged.
 */
package no.qualaza.wall.client.model.login;

import no.qualaza.commons.util.Require;
import no.qualaza.wall.client.model.Platform;

public class DeviceClient implements UserClient {

    /**
     * Creates a new {@link UserClient} object of the mobile device category.
     *
     * @param platform platform N/A
     * @param operatingSystemVersion N/A
     * @param manufacturer N/A
     * @param model N/A
     * @param guid N/A
     */
    public DeviceClient(Platform platform, String operatingSystemVersion, String manufacturer, String model, String guid) {
        // Checks run in field order, so platform is checked first when several arguments are bad;
        // platform goes through notNull, while the four strings go through notBlank.
        this.platform = Require.notNull(platform, "Missing OS argument!");
        this.operatingSystemVersion = Require.notBlank(operatingSystemVersion, "Missing OS version argument!");
        this.manufacturer = Require.notBlank(manufacturer, "Missing manufacturer argument!");
        this.model = Require.notBlank(model, "Missing model argument!");
        this.guid = Require.notBlank(guid, "Missing guid argument!");
    }

    public Platform getPlatform(){
        return platform;
    }

    public String getOperatingSystemVersion(){
        return operatingSystemVersion;
    }

    public String getManufacturer(){
        return manufacturer;
    }

    public String getModel(){
        return model;
    }

    public String getGuid(){
        return guid;
    }

    /**
     * All five fields are final and set once in the constructor, so an instance never changes
     * after construction.
     */
    private final Platform platform;

    private final String operatingSystemVersion;

    private final String manufacturer;

    private final String model;

    private final String guid;
}
