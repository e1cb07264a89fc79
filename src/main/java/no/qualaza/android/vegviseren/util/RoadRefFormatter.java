/*
 * Turns road reference parcels into display strings and CSV lines, and parses strings back into
 * parcels, all through one mask language: '%' followed by a key character stands for one field,
 * and every other character is literal. format(RoadRefParcel, String) first picks a mask from the
 * system version, the display mode, the reference type, the category and whether a municipality is
 * set, then walks that mask against the parcel. parse walks a mask given by the caller against the
 * input through a ParseBucket. timestampedRoadRefToCSV writes nine columns in the order of
 * getTimestampedRoadRefCSVHeader, and csvToTimestampedRoadRef reads that column order back; the
 * class holds no state.
 */
package no.qualaza.android.vegviseren.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

import no.qualaza.android.vegviseren.VegViserenApp;
import no.qualaza.android.vegviseren.service.parcel.IntersectionSideAreaData;
import no.qualaza.android.vegviseren.service.parcel.PositionParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadRefParcel;
import no.qualaza.geo.Converter;
import no.qualaza.geo.GpsCoordinates;

import org.joda.time.LocalDateTime;

public class RoadRefFormatter {

    /**
     * Key characters that follow ESCAPE in a mask. format and parse share them, and any key not
     * listed here makes both throw UnsupportedOperationException.
     */
    private static final char EXTRA_NUMBER = 'r';
    private static final char EXTRA_METER = 'u';
    private static final char EXTRA_SECTION = 't';
    private static final char STATUS = 's';
    private static final char CATEGORY = 'c';
    private static final char MUNICIPALITY = 'k';
    /**
     * Parses exactly like MUNICIPALITY, but when formatting it always prints the parcel's own
     * municipality, even for categories E, R and F.
     */
    private static final char FORCE_MUNICIPALITY = 'K';
    private static final char COUNTY = 'f';
    private static final char NUMBER = 'n';
    private static final char SECTION = 'h';
    private static final char SUB_SECTION = 'i';
    private static final char METER = 'm';
    private static final char ESCAPE = '%';

    /**
     * Old-system masks, marked by the literal "hp" before the section; the variant with %k is
     * chosen when the municipality is above zero. Example: county 3, municipality 1, category K,
     * status V, number 1000, section 1, meter 200 gives "0301 KV1000 hp1 200".
     */
    private static final String OLD_NO_MUNICIPALITY_FORMAT = "%f %c%s%n hp%h %m";
    private static final String OLD_MUNICIPALITY_FORMAT = "%f%k %c%s%n hp%h %m";

    /**
     * Trailing part of new-system intersection (KD) and side area (SD) references: %t is the extra
     * section and %u the extra meter from IntersectionSideAreaData, so extra section 1 and meter 5
     * give "KD1 m5".
     */
    private static final String SIDE_AREA_SUB_SECTION_FORMAT = "SD%t m%u";
    private static final String INTERSECTION_SUB_SECTION_FORMAT = "KD%t m%u";

    private static final String INTERSECTION_SECTION_FORMAT = "KS%r";
    private static final String SIDE_AREA_SECTION_FORMAT = "SA%r";
    /**
     * Main-road section and sub section; section 1 and sub section 2 give "S1D2".
     */
    private static final String SECTION_FORMAT = "S%hD%i";

    /**
     * The combined masks use three prefixes: KP_NO_MUNICIPALITY starts with the two-digit county
     * alone, KP with county and municipality joined, and the plain ones start directly with the
     * category. LONG_INTERSECTION_KP_FORMAT with county 3, municipality 1, K, V, 1000, S1D1, meter
     * 100 and KD1 m5 gives "0301 KV1000 S1D1 m100 KD1 m5".
     */
    private static final String LONG_INTERSECTION_KP_NO_MUNICIPALITY_FORMAT = "%f %c%s%n " + SECTION_FORMAT + " m%m " + INTERSECTION_SUB_SECTION_FORMAT;

    private static final String LONG_INTERSECTION_KP_FORMAT = "%f%k %c%s%n " + SECTION_FORMAT + " m%m " + INTERSECTION_SUB_SECTION_FORMAT;

    private static final String LONG_INTERSECTION_FORMAT = "%c%s%n" + " " + SECTION_FORMAT + " m%m " + INTERSECTION_SUB_SECTION_FORMAT;

    private static final String LONG_SIDE_AREA_KP_NO_MUNICIPALITY_FORMAT = "%f %c%s%n " + SECTION_FORMAT + " m%m " + SIDE_AREA_SUB_SECTION_FORMAT;

    private static final String LONG_SIDE_AREA_KP_FORMAT = "%f%k %c%s%n " + SECTION_FORMAT + " m%m " + SIDE_AREA_SUB_SECTION_FORMAT;

    private static final String LONG_SIDE_AREA_FORMAT = "%c%s%n" + " " + SECTION_FORMAT + " m%m " + SIDE_AREA_SUB_SECTION_FORMAT;

    /**
     * Short masks drop S%hD%i and the main meter; SHORT_INTERSECTION_FORMAT with E, V, 6, point id
     * 3 and KD1 m5 gives "EV6 KS3 KD1 m5".
     */
    private static final String SHORT_INTERSECTION_KP_NO_MUNICIPALITY_FORMAT = "%f %c%s%n " + INTERSECTION_SECTION_FORMAT + " " + INTERSECTION_SUB_SECTION_FORMAT;

    private static final String SHORT_INTERSECTION_KP_FORMAT = "%f%k %c%s%n " + INTERSECTION_SECTION_FORMAT + " " + INTERSECTION_SUB_SECTION_FORMAT;

    private static final String SHORT_INTERSECTION_FORMAT = "%c%s%n" + " " + INTERSECTION_SECTION_FORMAT + " " + INTERSECTION_SUB_SECTION_FORMAT;

    private static final String SHORT_SIDE_AREA_KP_NO_MUNICIPALITY_FORMAT = "%f %c%s%n " + SIDE_AREA_SECTION_FORMAT + " " + SIDE_AREA_SUB_SECTION_FORMAT;

    private static final String SHORT_SIDE_AREA_KP_FORMAT = "%f%k %c%s%n " + SIDE_AREA_SECTION_FORMAT + " " + SIDE_AREA_SUB_SECTION_FORMAT;

    private static final String SHORT_SIDE_AREA_FORMAT = "%c%s%n" + " " + SIDE_AREA_SECTION_FORMAT + " " + SIDE_AREA_SUB_SECTION_FORMAT;

    /**
     * Masks for new-system main-road references that have no intersection or side area part;
     * getDefaultV2Format picks among them.
     */
    private static final String DEFAULT_K_P_NO_MUNICIPALITY_FORMAT = "%f %c%s%n " + SECTION_FORMAT + " m%m";

    private static final String DEFAULT_K_P_FORMAT = "%f%k %c%s%n " + SECTION_FORMAT + " m%m";

    private static final String DEFAULT_FORMAT = "%c%s%n" + " " + SECTION_FORMAT + " m%m";

    /*
     * c - Category s - Status h - Section i - Sub section k - Municipality n - Number (point id) m - Meter t - Extra
     * section information u - Extra meter information r - Extra point id information
     */

    private static final String DEFAULT_FALLBACK = "Ingen referanse";

    /**
     * Formats a road reference for display.
     * <p>
     * If the {@link RoadRefParcel} is null, the default fallback string is returned.
     *
     * @param rrp       The road reference parcel to be formatted.
     * @param m         The display mode for new-system references; "new_system_long" selects the long format,
     *                  anything else the short one.
     * @return A formatted road reference.
     */
    public static String format(final RoadRefParcel rrp, final String m) {
        // A null parcel gets the fallback text as its mask, but the three-argument format returns
        // the fallback before reading any mask, so the result is the fallback either way.
        String s = getCorrectStringFormat(rrp,m);
        return format(s, rrp);
    }

    /**
     * Used with masks that are already chosen, such as those from
     * getCorrectIntersectionSideAreaFormat, with DEFAULT_FALLBACK as the result for a null parcel.
     */
    private static String format(final String s, final RoadRefParcel rrp) {
        return format(s, rrp, DEFAULT_FALLBACK);
    }

    /**
     * Walks the mask once, copying literal characters and replacing each key with a parcel field.
     * DEFAULT_FORMAT with category E, status V, number 6, section 1, sub section 2 and meter 300
     * yields "EV6 S1D2 m300". Only a null parcel yields the fallback. The keys t, u and r read
     * getIntersectionSideAreaData(), so masks containing them need that data on the parcel.
     */
    public static String format(final String s, final RoadRefParcel rrp, final String fallback) {
        if(rrp == null) {
            return fallback;
        }

        final StringBuilder sb = new StringBuilder();

        for(int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);

            // If there is an escape-character, we just got a key to a format piece
            if(c == ESCAPE) {
                // Advances past the key so the loop resumes after it. A mask that ends in a lone
                // '%' makes charAt throw StringIndexOutOfBoundsException.
                c = s.charAt(++i);

                switch(c) {
                    case CATEGORY:
                        sb.append(rrp.getRoadParcel().getCategory());
                        break;
                    case COUNTY:
                        // Pads to at least two digits: county 3 prints "03" and county 12 stays
                        // "12"; wider values are not cut.
                        sb.append(String.format(Locale.getDefault(), "%02d", rrp.getRoadParcel().getCounty()));
                        break;
                    case FORCE_MUNICIPALITY:
                    case MUNICIPALITY:
                        // Only the lower-case key writes "00" for categories E, R and F, tested as
                        // a substring of "ERF"; the upper-case key always writes the real value.
                        // For county 3 and municipality 1 on an E road, "%f%k" prints "0300" and
                        // "%f%K" prints "0301".
                        if(c == MUNICIPALITY && "ERF".contains(rrp.getRoadParcel().getCategory())) {
                            sb.append("00");
                        } else {
                            sb.append(String.format(Locale.getDefault(), "%02d", rrp.getRoadParcel().getMunicipality()));
                        }
                        break;
                    case METER:
                        sb.append(rrp.getMeter());
                        break;
                    case STATUS:
                        sb.append(rrp.getRoadParcel().getStatus());
                        break;
                    case NUMBER:
                        sb.append(rrp.getRoadParcel().getNumber());
                        break;
                    case SECTION:
                        sb.append(rrp.getSection());
                        break;
                    case SUB_SECTION:
                        sb.append(rrp.getSubSection());
                        break;
                    case EXTRA_SECTION:
                        sb.append(rrp.getIntersectionSideAreaData().getSection());
                        break;
                    case EXTRA_METER:
                        sb.append(rrp.getIntersectionSideAreaData().getMeter());
                        break;
                    case EXTRA_NUMBER:
                        sb.append(rrp.getIntersectionSideAreaData().getNumber());
                        break;
                    default:
                        // Keys outside the list are rejected rather than copied, so a literal '%'
                        // cannot be written through this mask language.
                        throw new UnsupportedOperationException("Unknown formatting: %" + c);
                }
            }
            // If there is not an escape-character, we just got a normal string character
            else {
                sb.append(c);
            }
        }

        return sb.toString();
    }

    /**
     * Parses a road reference string into a RoadRefParcel.
     *
     * @param s A string containing the road reference data.
     * @param m A string containing instructions on how to parse the string.
     * @return A parsed road reference.
     */
    public static RoadRefParcel parse(final String s, final String m) {
        // Source defaults to null and distance to 0.
        return parse(s, m, null, 0);
    }

    /**
     * Parses a road reference string into a RoadRefParcel.
     *
     * @param s   A string containing the road reference data.
     * @param m   A string containing instructions on how to parse the string.
     * @param src The source of the data.
     * @return A parsed road reference.
     */
    public static RoadRefParcel parse(final String s, final String m, final String src) {
        // Distance defaults to 0.
        return parse(s, m, src, 0);
    }

    /**
     * Parses a road reference string into a RoadRefParcel.
     *
     * @param s        A string containing the road reference data.
     * @param m        A string containing instructions on how to parse the string.
     * @param src      The source of the data.
     * @param distance Distance in meters to the presented road reference.
     * @return A parsed road reference.
     */
    public static RoadRefParcel parse(final String s, final String m, final String src, final double distance) {
        // The bucket holds the input and is consumed from the front as the mask is walked, so mask
        // and input must line up: each key reads its field, and each literal mask character takes
        // a slice of length 1.
        final ParseBucket pb = new ParseBucket(s);
        // Fields whose key is absent from the mask keep these defaults, null text and zero
        // numbers. A mask without %r, %t and %u therefore still builds an IntersectionSideAreaData
        // of zeros.
        String category = null;
        String status = null;
        int county = 0;
        int municipality = 0;
        int number = 0;
        int section = 0;
        int subSection = 0;
        int meter = 0;
        int intersectionNumber = 0;
        int intersectionSection = 0;
        int intersectionMeter = 0;
        try {
            for(int i = 0; i < m.length(); i++) {
                final char c = m.charAt(i);

                // If there is an escape-character, we just got a key to a format piece
                if(c == ESCAPE) {
                    switch(m.charAt(++i)) {
                        case CATEGORY:
                            // Category and status are one-character slices; county and
                            // municipality are read with getNumber(2), and the remaining numbers
                            // with getNumber() with no width given.
                            category = pb.getSlice(1);
                            break;
                        case STATUS:
                            status = pb.getSlice(1);
                            break;
                        case COUNTY:
                            county = pb.getNumber(2);
                            break;
                        case FORCE_MUNICIPALITY:
                        case MUNICIPALITY:
                            // Both municipality keys parse the same way, so the "00" that format
                            // writes for categories E, R and F reads back as municipality 0.
                            municipality = pb.getNumber(2);
                            break;
                        case NUMBER:
                            number = pb.getNumber();
                            break;
                        case SECTION:
                            section = pb.getNumber();
                            break;
                        case SUB_SECTION:
                            subSection = pb.getNumber();
                            break;
                        case METER:
                            meter = pb.getNumber();
                            break;
                        case EXTRA_SECTION:
                            intersectionSection = pb.getNumber();
                            break;
                        case EXTRA_NUMBER:
                            intersectionNumber = pb.getNumber();
                            break;
                        case EXTRA_METER:
                            intersectionMeter = pb.getNumber();
                            break;
                        default:
                            throw new UnsupportedOperationException("Unknown formatting: %"
                                    + m.charAt(i));
                    }
                }
                // If there is not an escape-character, we just got a normal string character which
                // we dont care about.
                else {
                    // The returned slice is discarded, so this method never compares it with the
                    // literal mask character.
                    pb.getSlice(1);
                }
            }
            RoadParcel roadParcel = new RoadParcel(county, municipality, category, status, number, null);
            // The reference type is taken from the raw input through getRoadRefType, not from the
            // mask. Input containing "KD" therefore becomes INTERSECTION even if a main-road mask
            // was used.
            return new RoadRefParcel(roadParcel, section, subSection, meter, src, distance, new IntersectionSideAreaData(intersectionNumber, intersectionSection, intersectionMeter), getRoadRefType(s));
        } catch(final IndexOutOfBoundsException ie) {
            throw new UnsupportedOperationException("Unparseable string: " + s);
        }
    }

    /**
     * Case-insensitive substring tests in fixed order: "kd" wins over "sd", which wins over "hp",
     * and anything else is MAIN_ROAD. "EV6 S1D1 m100 KD1 m5" gives INTERSECTION, and "0301 KV1000
     * hp1 200" gives OLD_SYSTEM.
     */
    private static RoadRefParcel.RoadRefType getRoadRefType(String roadRef) {
        if(roadRef.toLowerCase().contains("kd")) {
            return RoadRefParcel.RoadRefType.INTERSECTION;
        } else if(roadRef.toLowerCase().contains("sd")) {
            return RoadRefParcel.RoadRefType.SIDE_AREA;
        } else if(roadRef.toLowerCase().contains("hp")) { //Old system
            return RoadRefParcel.RoadRefType.OLD_SYSTEM;
        } else { //Only test for MAIN_ROAD when everything else is false.
            return RoadRefParcel.RoadRefType.MAIN_ROAD;
        }
    }

    /**
     * Nine column titles in the order that timestampedRoadRefToCSV writes and
     * csvToTimestampedRoadRef reads; there is no trailing separator.
     */
    public static String getTimestampedRoadRefCSVHeader(final String seperator) {
        return "Tidspunkt" + seperator +
                "Vegreferanse" + seperator +
                "Fylke" + seperator +
                "Kommune" + seperator +
                "Vegnavn" + seperator +
                "GPS Long" + seperator +
                "GPS Lat" + seperator +
                "UTM33 \u00d8st" + seperator +
                "UTM33 Nord";
    }

    /**
     *
     * @param ref The timestamped road reference
     * @param separator The separator used in the CSV
     * @param m The display mode passed on to {@link #format(RoadRefParcel, String)}
     * @return One CSV line describing the road reference
     */
    public static String timestampedRoadRefToCSV(final TimestampedRoadRef ref, final String separator, final String m) {
        // Time is written as a local date-time with seconds and no zone, a form that
        // LocalDateTime.parse in csvToTimestampedRoadRef accepts; milliseconds are dropped.
        StringBuilder sb = new StringBuilder(new LocalDateTime(ref.getTime()).toString("yyyy-MM-dd'T'HH:mm:ss"));
        sb.append(separator);

        RoadRefParcel rrp = ref.getParcel();

        sb.append(format(rrp, m));
        sb.append(separator);

        // County and municipality names come from the stored info object, not from the parcel's
        // numbers.
        sb.append(ref.getCountyMunicipalityInfo().getCounty().getName());
        sb.append(separator);
        sb.append(ref.getCountyMunicipalityInfo().getMunicipality().getName());
        sb.append(separator);

        // Both helpers add their own separators: the street name ends with one, and the four
        // coordinate columns are joined by three. Each line thus has eight separators and none at
        // the end.
        sb.append(getStreetName(rrp, separator));

        sb.append(getPositionStrings(ref, separator));

        return sb.toString();
    }

    /**
     * A null or empty name still yields the separator, so the later columns do not shift.
     */
    private static String getStreetName(RoadRefParcel rrp, String separator) {
        String streetName = rrp.getName();
        if(streetName == null || streetName.length() <= 0) {
            return separator;
        } else {
            return streetName + separator;
        }

    }

    private static String getPositionStrings(TimestampedRoadRef ref, String separator) {
        PositionParcel positionParcel = ref.getPositionParcel();
        StringBuilder sb = new StringBuilder();
        // Locale.GERMAN writes decimals with a comma, so a longitude of 10.5 becomes "10,500000";
        // easting and northing are rounded to whole metres by "%.0f".
        if(positionParcel != null) {
            // Longitude and latitude are computed from the stored easting and northing with
            // Converter.toGps.
            final GpsCoordinates pos = Converter.toGps(positionParcel.getEasting(), positionParcel.getNorthing());
            sb.append(String.format(Locale.GERMAN, "%.6f", pos.getLongitude()));
            sb.append(separator);
            sb.append(String.format(Locale.GERMAN, "%.6f", pos.getLatitude()));
            sb.append(separator);
            sb.append(String.format(Locale.GERMAN, "%.0f", positionParcel.getEasting()));
            sb.append(separator);
            sb.append(String.format(Locale.GERMAN, "%.0f", positionParcel.getNorthing()));
        } else {

            // Without a position, three separators leave four empty columns.
            sb.append(separator);
            sb.append(separator);
            sb.append(separator);
        }
        return sb.toString();
    }

    private static String getCorrectStringFormat(RoadRefParcel rrp, String m) {
        if(rrp == null) {
            return DEFAULT_FALLBACK;
        }

        // isRoadRefV2 chooses between the new-system masks, which depend on the display mode, and
        // the old hp masks, which ignore it.
        if(rrp.isRoadRefV2()) {
            return getCorrectV2Format(rrp, m);
        }
        return getCorrectV1Format(rrp);
    }

    private static String getCorrectV2Format(RoadRefParcel rrp, String m) {
        // Only a case-insensitive match with VegViserenApp.NEW_SYSTEM_LONG selects long masks;
        // every other mode, unknown ones included, gets short masks.
        if(m.equalsIgnoreCase(VegViserenApp.NEW_SYSTEM_LONG)) {
            return getCorrectV2LongFormat(rrp);
        } else {
            return getCorrectV2ShortFormat(rrp);
        }
    }

    /**
     * Side area is tested before intersection, so a parcel that reports both gets a side-area
     * mask. With a municipality above zero, categories E, R and F get the plain mask and other
     * categories get the county+municipality mask. Without one, other categories get the
     * county-only mask. Only parcels that are neither side area nor intersection reach
     * getDefaultV2Format.
     */
    private static String getCorrectV2LongFormat(RoadRefParcel rrp) {
        String s;
        if(rrp.isSideArea() && rrp.getRoadParcel().getMunicipality() > 0) {
            if("ERF".contains(rrp.getRoadParcel().getCategory())) {
                s = LONG_SIDE_AREA_FORMAT;
            } else {
                s = LONG_SIDE_AREA_KP_FORMAT;
            }
        } else if(rrp.isIntersection() && rrp.getRoadParcel().getMunicipality() > 0) {
            if("ERF".contains(rrp.getRoadParcel().getCategory())) {
                s = LONG_INTERSECTION_FORMAT;
            } else {
                s = LONG_INTERSECTION_KP_FORMAT;
            }
        } else if(rrp.isSideArea()) {
            if("ERF".contains(rrp.getRoadParcel().getCategory())) {
                s = LONG_SIDE_AREA_KP_FORMAT;
            } else {
                s = LONG_SIDE_AREA_KP_NO_MUNICIPALITY_FORMAT;
            }
        } else if(rrp.isIntersection()) {
            if("ERF".contains(rrp.getRoadParcel().getCategory())) {
                s = LONG_INTERSECTION_FORMAT;
            } else {
                s = LONG_INTERSECTION_KP_NO_MUNICIPALITY_FORMAT;
            }
        } else {
            s = getDefaultV2Format(rrp);
        }
        return s;
    }

    /**
     * Same decision tree as getCorrectV2LongFormat, using the short masks, which show the extra
     * point id instead of section, sub section and main meter.
     */
    private static String getCorrectV2ShortFormat(RoadRefParcel rrp) {
        String s;
        if(rrp.isSideArea() && rrp.getRoadParcel().getMunicipality() > 0) {
            if("ERF".contains(rrp.getRoadParcel().getCategory())) {
                s = SHORT_SIDE_AREA_FORMAT;
            } else {
                s = SHORT_SIDE_AREA_KP_FORMAT;
            }
        } else if(rrp.isIntersection() && rrp.getRoadParcel().getMunicipality() > 0) {
            if("ERF".contains(rrp.getRoadParcel().getCategory())) {
                s = SHORT_INTERSECTION_FORMAT;
            } else {
                s = SHORT_INTERSECTION_KP_FORMAT;
            }
        } else if(rrp.isSideArea()) {
            if("ERF".contains(rrp.getRoadParcel().getCategory())) {
                s = SHORT_SIDE_AREA_KP_FORMAT;
            } else {
                s = SHORT_SIDE_AREA_KP_NO_MUNICIPALITY_FORMAT;
            }
        } else if(rrp.isIntersection()) {
            if("ERF".contains(rrp.getRoadParcel().getCategory())) {
                s = SHORT_INTERSECTION_FORMAT;
            } else {
                s = SHORT_INTERSECTION_KP_NO_MUNICIPALITY_FORMAT;
            }
        } else {
            s = getDefaultV2Format(rrp);
        }
        return s;
    }

    /**
     * Category E, R or F is tested before the municipality, so those roads never get a county
     * prefix here. Category K with municipality 0 and county 3 gives "03 KV1000 S1D1 m50".
     */
    private static String getDefaultV2Format(RoadRefParcel rrp) {
        String s;
        if("ERF".contains(rrp.getRoadParcel().getCategory())) {
            s = DEFAULT_FORMAT;
        } else if(rrp.getRoadParcel().getMunicipality() > 0) {
            s = DEFAULT_K_P_FORMAT;
        } else {
            s = DEFAULT_K_P_NO_MUNICIPALITY_FORMAT;
        }
        return s;
    }

    /**
     * The old-system choice depends only on the municipality; with it, %k still prints "00" for
     * categories E, R and F.
     */
    private static String getCorrectV1Format(RoadRefParcel rrp) {
        String s;
        if(rrp.getRoadParcel().getMunicipality() > 0) {
            s = OLD_MUNICIPALITY_FORMAT;
        } else {
            s = OLD_NO_MUNICIPALITY_FORMAT;
        }

        return s;
    }

    /**
     * Reads the nine columns in the order timestampedRoadRefToCSV writes them, then picks a parse
     * mask from markers in the reference text.
     */
    static TimestampedRoadRef csvToTimestampedRoadRef(String csvLine, String delimiter) {
        // Empty fields are kept, so a line without a street name keeps its columns. Fewer than nine
        // fields throws NoSuchElementException.
        Iterator<String> tokenizer = Arrays.asList(csvLine.split(Pattern.quote(delimiter), -1)).iterator();
        String time = tokenizer.next();
        String roadRefString = tokenizer.next();
        String countyName = tokenizer.next();
        String municipalityName = tokenizer.next();
        // The fifth column becomes the source passed to parse.
        String source = tokenizer.next();
        String gpsLon = tokenizer.next();
        String gpsLat = tokenizer.next();
        String utmN = tokenizer.next();
        String utmE = tokenizer.next();

        RoadRefParcel rrp;
        // Old-system text is detected only by "HP" or "hp", not mixed case, and is parsed with the
        // county+municipality mask. The new-system masks below have no county or municipality
        // keys, so those stay 0. KD is tested before SD, as in getRoadRefType.
        if(roadRefString.contains("HP") || roadRefString.contains("hp")) {
            rrp = RoadRefFormatter.parse(roadRefString, "%f%k %c%s%n hp%h %m", source);
        } else {
            if(roadRefString.contains("KD")) {
                rrp = RoadRefFormatter.parse(roadRefString, "%c%s%n S%hD%i m%m KD%t m%u", source);
            } else if(roadRefString.contains("SD")) {
                rrp = RoadRefFormatter.parse(roadRefString, "%c%s%n S%hD%i m%m SD%t m%u", source);
            } else {
                rrp = RoadRefFormatter.parse(roadRefString, "%c%s%n S%hD%i m%m", source);
            }
        }

        // Both UTM columns must hold numbers; a line written without a position leaves them empty,
        // and Double.valueOf then throws NumberFormatException.
        PositionParcel pp = new PositionParcel(Double.valueOf(utmE), Double.valueOf(utmN), 0);

        // toDate reads the local time in the default time zone to produce epoch milliseconds.
        long timestamp = LocalDateTime.parse(time).toDate().getTime();

        return new TimestampedRoadRef(rrp, pp, timestamp, countyName, municipalityName);
    }

    /**
     * Element 0 is always the KD or SD part. Element 1 is the main-road section when section is
     * true, otherwise the KS or SA point id. An intersection with point id 3, extra section 1 and
     * extra meter 5 gives {"KD1 m5", "KS3"}, or {"KD1 m5", "S1D2"} with section true, section 1
     * and sub section 2.
     */
    public static String[] formatIntersectionOrSideArea(RoadRefParcel rrp, boolean section) {
        String[] masks = getCorrectIntersectionSideAreaFormat(rrp, section);
        String mask1 = masks[0];
        String mask2 = masks[1];
        String sectionString = format(mask1, rrp);
        String nummerSectionString = format(mask2, rrp);
        return  new String[] {sectionString, nummerSectionString};
    }

    /**
     * Any parcel that is not a side area gets intersection masks, main-road parcels included.
     * mainSection holds the KD or SD part and subSection the second part, matching the array
     * positions.
     */
    private static String[] getCorrectIntersectionSideAreaFormat(RoadRefParcel rrp, boolean section) {
        String mainSection = "";
        String subSection = "";
        if(section) {
            if(rrp.isSideArea()) {
                mainSection = SIDE_AREA_SUB_SECTION_FORMAT;
            } else {
                mainSection = INTERSECTION_SUB_SECTION_FORMAT;
            }
            subSection = SECTION_FORMAT;
        } else {
            if(rrp.isSideArea()) {
                mainSection = SIDE_AREA_SUB_SECTION_FORMAT;
                subSection = SIDE_AREA_SECTION_FORMAT;
            } else {
                mainSection = INTERSECTION_SUB_SECTION_FORMAT;
                subSection = INTERSECTION_SECTION_FORMAT;
            }
        }
        return new String[] {mainSection, subSection};
    }
}
