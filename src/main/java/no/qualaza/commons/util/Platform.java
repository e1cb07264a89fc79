package no.qualaza.commons.util;

/**
 * An enumeration of different platforms.
 */
public enum Platform {

    /**
     * An unknown OS.
     */
    UNKNOWN,
    /**
     * Windows OS.
     */
    WINDOWS,
    /**
     * OSX OS.
     */
    OSX,
    /**
     * Unix OS.
     */
    UNIX,
    /**
     * Solaris OS.
     */
    SOLARIS;

    /**
     * Read and lower-cased once, when the class is initialised.
     */
    private static final String OS = System.getProperty("os.name").toLowerCase();

    /**
     * Returns operational platform.
     *
     * @return the operational platform
     */
    public static Platform get() {

        return of(OS);
    }

    /**
     * Returns the operational platform represented by the specified OS name.
     *
     * @param os the operational system identifying string
     * @return the operational platform
     * @throws NullPointerException     if the OS argument is {@code null}
     * @throws IllegalArgumentException if the OS argument is a blank String
     */
    private static Platform of(final String os) {

        Require.hasLength(os, "Missing or blank os name argument.");

        // The first test that matches wins, so a name matching several tests gets the earlier
        // platform.
        if (isWindows()) {
            return WINDOWS;
        } else if (isMac()) {
            return OSX;
        } else if (isUnix()) {
            return UNIX;
        } else if (isSolaris()) {
            return SOLARIS;
        } else {
            return UNKNOWN;
        }
    }

    private static boolean isWindows() {

        return (OS.contains("win"));
    }

    private static boolean isMac() {

        return (OS.contains("mac"));
    }

    private static boolean isUnix() {

        // Substring tests: "linux" contains "nux", and "aix" covers AIX.
        return (OS.contains("nix") || OS.contains("nux") || OS.contains("aix"));
    }

    private static boolean isSolaris() {

        // Tested after Unix, since "sunos" matches none of the Unix substrings.
        return (OS.contains("sunos"));
    }
}
