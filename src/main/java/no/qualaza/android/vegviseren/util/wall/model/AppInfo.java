/*
 * Immutable holder for the identifiers an installed app presents when it logs in: device ID, app
 * key, version name and code, and build. Its only logic is turning itself into the login client's
 * Application model. The rest is getters and a debug string.
 */
package no.qualaza.android.vegviseren.util.wall.model;

import no.qualaza.wall.client.model.login.Application;

public class AppInfo {

    private final String deviceId;
    private final String appKey;
    private final String version;
    private final int versionCode;
    private final String build;

    public AppInfo(String deviceId, String appKey, String version, int versionCode, String build) {
        this.deviceId = deviceId;
        this.appKey = appKey;
        this.version = version;
        this.versionCode = versionCode;
        this.build = build;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getVersion() {
        return version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getBuild() {
        return build;
    }

    /**
     * Only the app key, version and build are passed on, so the device ID and version code do not
     * reach the login Application.
     */
    public Application asLoginApp() {
        return new Application(appKey, version, build);
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "deviceId='" + deviceId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", version='" + version + '\'' +
                ", versionCode=" + versionCode +
                ", build='" + build + '\'' +
                '}';
    }
}
