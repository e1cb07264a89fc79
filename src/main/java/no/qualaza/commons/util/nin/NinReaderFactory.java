/*
 * Maps a two-letter country code, ignoring case, to a new reader for Norwegian, Danish, Icelandic
 * or Swedish numbers. supports is checked first, so any other code is rejected before a reader is
 * built.
 */
package no.qualaza.commons.util.nin;

import java.util.ArrayList;
import java.util.List;

import no.qualaza.commons.util.nin.dk.DanishNinReader;
import no.qualaza.commons.util.nin.is.IcelandicNinReader;
import no.qualaza.commons.util.nin.no.NorwegianNinReader;
import no.qualaza.commons.util.nin.se.SwedishNinReader;

public final class NinReaderFactory {

    private static final List<String> SUPPORTED_FORMATS = new ArrayList<>();

    static {
        SUPPORTED_FORMATS.add("NO");
        SUPPORTED_FORMATS.add("DK");
        SUPPORTED_FORMATS.add("IS");
        SUPPORTED_FORMATS.add("SE");
    }


    private NinReaderFactory() {
    }


    /**
     * T is inferred from the caller's target type. Because the cast is unchecked, a mismatched
     * target fails with ClassCastException at the call site, not here.
     */
    public static <T extends NationalIdentificationNumberReader> T getInstance(String isoCountryCode) {

        if (!supports(isoCountryCode)) {
            throw new UnsupportedOperationException(String.format("%s not supported!", isoCountryCode));
        } else if (isoCountryCode.equalsIgnoreCase("NO")) {
            return (T)new NorwegianNinReader();
        } else if (isoCountryCode.equalsIgnoreCase("DK")) {
            return (T)new DanishNinReader();
        } else if (isoCountryCode.equalsIgnoreCase("IS")) {
            return (T)new IcelandicNinReader();
        } else {
            // Reached only for "SE", since supports has already rejected every code outside the
            // list.
            return (T)new SwedishNinReader();
        }
    }


    public static boolean supports(String isoCountryCode) {

        // Upper-casing makes "no" and "NO" equivalent. A null code throws NullPointerException
        // here.
        return SUPPORTED_FORMATS.contains(isoCountryCode.toUpperCase());
    }
}
