/*
 * Builds KML documents as strings, one from a list of timestamped road references and one from a
 * list of image files. Both entry points write the shared header (named with the current time), a
 * balloon style, one Placemark per item and the closing tags. Each Placemark carries an
 * ExtendedData block from ExtendedDataBuilder. Its Data names match the $[...] placeholders in the
 * chosen style, so a KML viewer fills the balloon from them. A Point follows the block and closes
 * the Placemark.
 */
package no.qualaza.android.vegviseren.util;

import android.graphics.Point;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import no.qualaza.android.vegviseren.service.parcel.PositionParcel;
import no.qualaza.geo.Converter;
import no.qualaza.geo.GpsCoordinates;
import no.qualaza.geo.UtmCoordinates;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmlGenerator {

    /**
     * The single %s is filled by String.format with the generation timestamp. The Document element
     * opened here stays open until kmlend is appended.
     */
    private final static String kmlstart = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
            "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n" +
            "  <Document>\n" +
            "    <name>Overført fra VegViseren %s</name>\n";

    /**
     * Each $[...] placeholder must match a Data name written by ExtendedDataBuilder in
     * createPlaceMark. Renaming either side leaves that part of the balloon unfilled.
     */
    private final static String kmlStyle = "    <Style id=\"roadref-data-style\">\n" +
            "      <BalloonStyle>\n" +
            "        <text>\n" +
            "          <![CDATA[\n" +
            "            Registrert: $[Dato] $[Tid]\n" +
            "            Vegref: $[Vegreferanse]\n" +
            "            $[Fylke], $[Kommune]\n" +
            "            $[Vegnavn]\n" +
            "            GPS L:$[GpsLengde], B:$[GpsBredde]\n" +
            "            UTM33 Ø:$[Utm33Øst], N:$[Utm33Nord]\n" +
            "          ]]>\n" +
            "        </text>\n" +
            "      </BalloonStyle>\n" +
            "    </Style>\n";

    /**
     * The $[image] value is only the file name, so the img src is a relative reference.
     * $[imageWidth] and $[imageHeight] are written only when the EXIF size could be read.
     */
    private final static String kmlImageStyle =
        "    <Style id=\"image-data-style\">\n" +
        "      <BalloonStyle>\n" +
        "        <text>\n" +
        "          <![CDATA[\n" +
        "            <b>Filnavn:</b> $[imageFileName]</br>\n" +
        "            <b>Bildetekst:</b> $[imageText]</br>\n" +
        "            <b>GPS</b> L:$[GpsLengde], B:$[GpsBredde]</br>\n" +
        "            <b>UTM33</b> Ø:$[Utm33Øst], N:$[Utm33Nord]</br>\n" +
        "            <img src=$[image] width=$[imageWidth] height=$[imageHeight]/>\n" +
        "          ]]>\n" +
        "        </text>\n" +
        "      </BalloonStyle>\n" +
        "    </Style>\n";

    private final static String kmlend = "  </Document>\n" +
            "</kml>";

    private final static Logger log = LoggerFactory.getLogger(KmlGenerator.class);

    /**
     * dateTimeFormat names the document; dateFormat and timeFormat split each point's time into
     * the Dato and Tid fields. All three are static and shared by every call.
     */
    private final static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Placemarks are numbered Punkt-1, Punkt-2 and so on, in list order. An empty route still
     * yields a valid document with header, style and end but no Placemark. roadRefVersion is only
     * passed on to RoadRefFormatter.
     */
    public static String makeKml(List<TimestampedRoadRef> route, String roadRefVersion) {
        StringBuilder returnedString = new StringBuilder();
        String timeStamp = dateTimeFormat.format(new Date());
        returnedString.append(String.format(kmlstart, timeStamp));
        returnedString.append(kmlStyle);
        int counter = 1;
        for (TimestampedRoadRef ref : route) {
            returnedString.append(createPlaceMark(ref, counter++, roadRefVersion));
        }
        returnedString.append(kmlend);
        return returnedString.toString();
    }

    /**
     * An image without a readable GPS position contributes an empty string, but the counter still
     * advances. For example, with three images where the second has no position, the output holds
     * Bilde-1 and Bilde-3.
     */
    static String makeImageKml(List<File> images) {
        StringBuilder returnedString = new StringBuilder();
        String timeStamp = dateTimeFormat.format(new Date());
        returnedString.append(String.format(kmlstart, timeStamp));
        returnedString.append(kmlImageStyle);
        int counter = 1;
        for (File image : images) {
            returnedString.append(createImageMarker(image, counter++));
        }
        returnedString.append(kmlend);
        return returnedString.toString();
    }

    private static String createImageMarker(File image, int imageNumber) {
        String name;
        String description = "";
        GpsCoordinates gpsCoordinates = null;
        Point size = null;
        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append("Bilde-").append(imageNumber);
        name = nameBuilder.toString();
        // Any exception from the EXIF reads is logged and swallowed. If the position was read
        // before the failure, the marker is still written, without a description or size.
        try {
            gpsCoordinates = ExifUtil.getImagePosition(image);

            String userComment = ExifUtil.getUserComment(image);
            if (userComment != null) {
                description = userComment;
            }
            size = ExifUtil.getImageHeightAndWidth(image);
        } catch (Exception e) {
            log.error("Could not open image file ", e);
        }
        // No position means no Point can be written, so the image is left out.
        if (gpsCoordinates == null) {
            return "";
        }
        StringBuilder placeMark = new StringBuilder();
        placeMark.append("    <Placemark>\n").
                append("      <name>").append(name).append("</name>\n").
                append("      <styleUrl>#image-data-style</styleUrl>\n");

        // Takes the text after the last '/' of the absolute path, which is the bare file name used
        // as the img src.
        int lastIndex = image.getAbsolutePath().lastIndexOf('/');
        String imageString = image.getAbsolutePath().substring(lastIndex + 1);

        ExtendedDataBuilder extendedData = new ExtendedDataBuilder()
                .withImageName(image.getName())
                .withImageDescription(description)
                .withGpsPosition(gpsCoordinates)
                .withUtmPosition(Converter.toUtm(gpsCoordinates.getLatitude(), gpsCoordinates.getLongitude()))
                .withImage(imageString);
        if (size != null) {
            // Shrink the displayed size until it fits within 900x900
            while (size.x > 900 || size.y > 900) {
                // Each pass scales both sides by 0.9 and truncates to int, which keeps roughly the
                // aspect ratio. For example, 2000x1500 takes eight passes: 1800x1350, 1620x1215,
                // 1458x1093, 1312x983, 1180x884, 1062x795, 955x715, ending at 859x643.
                size = new Point((int) (size.x * 0.9), (int) (size.y * 0.9));
            }
            // The ints go through the double setters and are boxed to Double, so the values are
            // written as text such as 643.0.
            extendedData.setImageHeight(size.y).setImageWidth(size.x);
        }

        placeMark.append(extendedData.build()).
                append(getPointString(gpsCoordinates));
        return placeMark.toString();
    }

    /**
     * The stored UTM easting and northing are written as they are. They are also converted to GPS
     * coordinates, used both for the GpsLengde/GpsBredde data and for the Point.
     */
    private static String createPlaceMark(TimestampedRoadRef ref, int counter, String roadRefVersion) {
        StringBuilder placeMark = new StringBuilder();
        placeMark.append("    <Placemark>\n").
                append("      <name>Punkt-").append(counter).append("</name>\n").
                append("      <styleUrl>#roadref-data-style</styleUrl>\n");

        GpsCoordinates gpsCoordinates = Converter.toGps(ref.getPositionParcel().getEasting(),
                ref.getPositionParcel().getNorthing());

        ExtendedDataBuilder extendedData = new ExtendedDataBuilder()
                .withRoadref(RoadRefFormatter.format(ref.getParcel(), roadRefVersion))
                .withRoadName(ref.getName())
                .withDate(new Date(ref.getTime()))
                .withUtmPosition(ref.getPositionParcel())
                .withGpsPosition(gpsCoordinates);

        // Fylke and Kommune are added only when county info exists and its county number is not 0.
        // Otherwise those Data entries are left out.
        if (ref.getCountyMunicipalityInfo() != null && ref.getCountyMunicipalityInfo().getCounty().getNumber() != 0) {
            extendedData.withCounty(ref.getCountyMunicipalityInfo().getCounty().getName())
                    .withMunicipality(ref.getCountyMunicipalityInfo().getMunicipality().getName());
        }

        placeMark.append(extendedData.build()).
                append(getPointString(gpsCoordinates));
        return placeMark.toString();
    }


    /**
     * KML wants longitude first, then latitude. This also closes the Placemark, so it must be the
     * last thing appended.
     */
    private static String getPointString(GpsCoordinates gpsCoordinates) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("      <Point>\n")
                .append("        <coordinates>").append(gpsCoordinates.getLongitude()).append(",")
                .append(gpsCoordinates.getLatitude()).append("</coordinates>\n")
                .append("      </Point>\n")
                .append("    </Placemark>\n");
        return stringBuilder.toString();
    }

    /**
     * Collects Data elements in call order inside one ExtendedData element. build appends the
     * closing tag, so it is called once, after all with... and set... calls.
     */
    private static class ExtendedDataBuilder {

        private final StringBuilder value;

        private ExtendedDataBuilder() {
            value = new StringBuilder("      <ExtendedData>\n");
        }

        /**
         * String values are HTML-encoded; a null value becomes the text "null" through
         * String.valueOf. Names are written unencoded and are all constants here.
         */
        private ExtendedDataBuilder withNameAndValue(String name, String value) {
            this.value.append("        <Data name=\"").append(name).append("\">\n")
                    .append("          <value>").append(TextUtils.htmlEncode(String.valueOf(value))).append("</value>\n")
                    .append("        </Data>\n");
            return this;
        }

        /**
         * Numeric values are appended without encoding; a null Double is appended as "null".
         */
        private ExtendedDataBuilder withNameAndValue(String name, Double value) {
            this.value.append("        <Data name=\"").append(name).append("\">\n")
                    .append("          <value>").append(value).append("</value>\n")
                    .append("        </Data>\n");
            return this;
        }

        /**
         * Splits one Date into two entries, Dato (yyyy-MM-dd) and Tid (HH:mm:ss), using the
         * formats' default time zone.
         */
        private ExtendedDataBuilder withDate(Date date) {
            return withDate(dateFormat.format(date)).withTime(timeFormat.format(date));
        }

        private ExtendedDataBuilder withDate(String date) {
            return withNameAndValue("Dato", date);
        }

        private ExtendedDataBuilder withTime(String time) {
            return withNameAndValue("Tid", time);
        }

        private ExtendedDataBuilder withRoadref(String roadRef) {
            return withNameAndValue("Vegreferanse", roadRef);
        }

        private ExtendedDataBuilder withCounty(String county) {
            return withNameAndValue("Fylke", county);
        }

        private ExtendedDataBuilder withMunicipality(String municipality) {
            return withNameAndValue("Kommune", municipality);
        }

        /**
         * A null road name is replaced by a fixed text rather than written as "null".
         */
        private ExtendedDataBuilder withRoadName(String roadName) {
            if (roadName == null) {
                return withNameAndValue("Vegnavn", "Ingen gatenavn");
            }
            return withNameAndValue("Vegnavn", roadName);
        }

        /**
         * Writes the same Data names as the UtmCoordinates overload below, so both placemark kinds
         * feed the same placeholders.
         */
        private ExtendedDataBuilder withUtmPosition(PositionParcel position) {
            return withNameAndValue("Utm33Øst", position.getEasting())
                    .withNameAndValue("Utm33Nord", position.getNorthing());
        }

        private ExtendedDataBuilder withUtmPosition(UtmCoordinates position) {
            return withNameAndValue("Utm33Øst", position.getEasting())
                    .withNameAndValue("Utm33Nord", position.getNorthing());
        }

        /**
         * Longitude is written before latitude, matching GpsLengde and GpsBredde in both balloon
         * styles.
         */
        private ExtendedDataBuilder withGpsPosition(GpsCoordinates position) {
            return withNameAndValue("GpsLengde", position.getLongitude())
                    .withNameAndValue("GpsBredde", position.getLatitude());
        }

        private ExtendedDataBuilder withImageName(String name) {
            return withNameAndValue("imageFileName", name);
        }

        private ExtendedDataBuilder withImageDescription(String description) {
            return withNameAndValue("imageText", description);
        }

        private ExtendedDataBuilder withImage(String image) {
            return withNameAndValue("image", image);
        }

        private ExtendedDataBuilder setImageHeight(double height) {
            return withNameAndValue("imageHeight", height);
        }

        private ExtendedDataBuilder setImageWidth(double width) {
            return withNameAndValue("imageWidth", width);
        }

        /**
         * Closes the block and returns the whole text; later appends would land after the closing
         * tag.
         */
        public String build() {
            return value.append("      </ExtendedData>\n").toString();
        }
    }
}
