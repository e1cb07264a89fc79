package no.qualaza.wall.client.model;

/**
 * The wall codes currently match declaration order. getWallCode, not ordinal(), is the value the
 * service uses, so reordering the constants must leave the codes unchanged.
 */
public enum Platform {

    ANDROID(0, "Android"),
    IOS(1, "iOS"),
    WINDOWS(2, "Windows"),
    UNKNOWN(3, "Unknown"),
    BROWSER(4, "Browser");

    Platform(int wallCode, String prettyName){
        this.wallCode = wallCode;
        this.prettyName = prettyName;
    }

    /**
     * @return the human-readable name of the platform.
     */
    public String getPrettyName(){
        return prettyName;
    }

    /**
     * @return the numeric code of the platform used by the service.
     */
    public int getWallCode(){
        return wallCode;
    }

    private final int wallCode;

    private final String prettyName;
}
