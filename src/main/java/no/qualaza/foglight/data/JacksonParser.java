/*
 * Converts JSON text into domain objects by pulling tokens from a FastJsonParser, with a new
 * parser created for each public call. Each public method opens the top-level object or array and
 * records its depth. It then loops while the parser stays at that level, sending known field names
 * to protected readers and stepping over deeper tokens with next(). An area is read through
 * parseArea, readAreaField, readCurves and readCurve, and readCurve in turn uses readMapBox,
 * readRoadSection and readPoints. Because these readers are protected, a subclass can replace the
 * curve format and reuse the rest. Fixed-position arrays such as boxes, points, road refs and
 * timestamps must hold their values in exactly the order they are read, and IOException from the
 * token reader is rethrown as ParserException.
 */
package no.qualaza.foglight.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.qualaza.foglight.domain.Area;
import no.qualaza.foglight.domain.AreaDescription;
import no.qualaza.foglight.domain.Curve;
import no.qualaza.foglight.domain.MapBox;
import no.qualaza.foglight.domain.MappedPoint;
import no.qualaza.foglight.domain.MunicipalityCatalog;
import no.qualaza.foglight.domain.RoadCategory;
import no.qualaza.foglight.domain.RoadSection;
import no.qualaza.foglight.domain.RoadStatus;
import no.qualaza.foglight.domain.v1.CurveV1;
import no.qualaza.foglight.domain.v1.RoadSectionV1;
import no.qualaza.foglight.domain.v2.RoadV2;
import no.qualaza.foglight.json.FastJsonParser;

import org.codehaus.jackson.JsonToken;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JacksonParser implements Parser {

    private static final Logger log = LoggerFactory.getLogger(JacksonParser.class);

    /**
     * Expects a top-level object whose id, hash, lastmodified and curves fields may come in any
     * order; a field that is absent keeps its default in AreaData, so the returned Area has id 0
     * and null for the others.
     */
    @Override
    public Area parseArea(String json) throws ParserException {
        // Null is rejected with a ParserException here, so the caller gets the declared exception
        // type instead of a NullPointerException from json.length().
        if (json == null) {
            throw new ParserException("Json is null");
        }
        log.trace("Parsing area, {} bytes", json.length());
        AreaData areaData = new AreaData();
        try {
            final FastJsonParser p = new FastJsonParser(json);
            p.next();
            p.readStartObject();
            // Depth is recorded just inside the opening brace; field names sit at this level and
            // the contents of nested values lie deeper.
            int documentLevel = p.getDepth();
            // The loop ends once the closing brace takes the depth below documentLevel; tokens
            // deeper than the field level that a reader did not consume are stepped over one at a
            // time.
            while (p.getDepth() >= documentLevel) {
                if (p.getDepth() == documentLevel) {
                    readAreaField(p.readFieldName(), areaData, p);
                } else {
                    p.next();
                }
            }
            p.readEndObject();
        } catch (IOException e) {
            // Only IOException is wrapped; an IllegalArgumentException from the Enum.valueOf calls
            // in readRoadSection passes through unchanged.
            throw new ParserException(e);
        }
        return new Area(areaData.id, areaData.hash, areaData.curves, areaData.lastModified);
    }

    /**
     * Expects a top-level array of [id, name] pairs, so [[3, "North"]] gives one AreaDescription
     * with id 3; json must not be null, because only parseArea checks for that.
     */
    @Override
    public List<AreaDescription> parseAreaList(String json) throws ParserException {
        log.debug("Parsing area list, {} bytes", json.length());
        List<AreaDescription> areas = new ArrayList<>();
        try {
            final FastJsonParser p = new FastJsonParser(json);
            p.next();
            p.readStartArray();
            int level = p.getDepth();
            // Reading stops at the closing bracket, or as soon as the depth no longer matches the
            // array level.
            while (p.token() != JsonToken.END_ARRAY && p.getDepth() == level) {
                areas.add(readAreaDescription(p));
            }
            p.readEndArray();
        } catch (IOException e) {
            throw new ParserException(e);
        }
        return areas;
    }

    /**
     * Uses the same walk as parseAreaList, but each element is a three-part array [id, [a, b],
     * name] whose middle two-number array is consumed by readCounty and dropped.
     */
    @Override
    public List<AreaDescription> parseIndex(String json) throws ParserException {
        log.debug("Parsing index, {} bytes", json.length());
        List<AreaDescription> areas = new ArrayList<>();
        try {
            final FastJsonParser p = new FastJsonParser(json);
            p.next();
            p.readStartArray();
            int level = p.getDepth();
            while (p.token() != JsonToken.END_ARRAY && p.getDepth() == level) {
                areas.add(readIndexAreaDescription(p));
            }
            p.readEndArray();
        } catch (IOException e) {
            throw new ParserException(e);
        }
        return areas;
    }

    /**
     * Only the municipalities field of the top-level object is used; if it is absent, the catalog
     * is built with a null map rather than an empty one.
     */
    @Override
    public MunicipalityCatalog parseMunicipalityCatalog(String json) throws ParserException {

        log.debug("Parsing municipality catalog, {} bytes", json.length());
        Map<String, String> municipalities = null;
        try {
            final FastJsonParser p = new FastJsonParser(json);
            p.next();
            p.readStartObject();
            int level = p.getDepth();

            while (p.getDepth() >= level) {
                if (p.getDepth() == level) {
                    String fieldName = p.readFieldName();
                    log.debug("Field {}", fieldName);
                    if (fieldName.equals("municipalities")) {
                        municipalities = readMunicipalities(p);
                    }
                } else {
                    p.next();
                }
            }
            p.readEndObject();

        } catch (IOException e) {
            throw new ParserException(e);
        }
        return new MunicipalityCatalog(municipalities);

    }

    /**
     * Reads a top-level object and returns its areas array of [id, name] pairs; without an areas
     * field the result is null, not an empty list.
     */
    @Override
    public List<AreaDescription> parseSearch(String json) throws ParserException {
        log.debug("Parsing getAreaForRoadRef result, {} bytes", json.length());
        List<AreaDescription> areas = null;
        try {
            final FastJsonParser p = new FastJsonParser(json);
            p.next();
            p.readStartObject();
            int level = p.getDepth();

            while (p.getDepth() >= level) {
                if (p.getDepth() == level) {
                    String fieldName = p.readFieldName();
                    log.debug("Field {}", fieldName);
                    if (fieldName.equals("areas")) {
                        areas = readAreaDescriptions(p);
                    }
                } else {
                    p.next();
                }
            }
            p.readEndObject();

        } catch (IOException e) {
            throw new ParserException(e);
        }
        return areas;
    }

    /**
     * Used by parseSearch; it expects the same element format as parseAreaList but starts from the
     * current position inside an enclosing object.
     */
    private List<AreaDescription> readAreaDescriptions(FastJsonParser p) throws IOException {
        List<AreaDescription> areaDescriptions = new ArrayList<>();
        p.readStartArray();
        int level = p.getDepth();
        while (p.token() != JsonToken.END_ARRAY && p.getDepth() == level) {
            areaDescriptions.add(readAreaDescription(p));
        }
        p.readEndArray();
        return areaDescriptions;
    }

    /**
     * Builds a name-to-string map from an object of string values; a repeated key keeps the last
     * value, because HashMap.put replaces the earlier one.
     */
    private Map<String, String> readMunicipalities(FastJsonParser p) throws IOException {
        Map<String, String> municipalities = new HashMap<>();
        p.readStartObject();
        int level = p.getDepth();
        while (p.getDepth() >= level) {
            // The FIELD_NAME check stops value tokens and nested tokens from being taken as keys;
            // any other token is stepped over with next().
            if (p.getDepth() == level && p.token() == JsonToken.FIELD_NAME) {
                municipalities.put(p.readFieldName(), p.readString());
            } else {
                p.next();
            }
        }
        p.readEndObject();
        return municipalities;
    }


    /**
     * Called by parseArea once for each top-level field name; names other than these four are not
     * read by this method.
     */
    protected void readAreaField(String fieldName, AreaData areaData, FastJsonParser p) throws IOException {
        if (fieldName.equals("id")) {
            areaData.id = p.readInt();
        } else if (fieldName.equals("hash")) {
            areaData.hash = p.readString();
        } else if (fieldName.equals("lastmodified")) {
            areaData.lastModified = readLastModified(p);
        } else if (fieldName.equals("curves")) {
            areaData.curves = readCurves(p);
        }
    }

    /**
     * Reads each curve through the overridable readCurve and keeps only those that
     * isRoadSectionValid accepts, so the returned list can be shorter than the JSON array.
     */
    protected List<Curve> readCurves(FastJsonParser p) throws IOException {
        List<Curve> curveList = new ArrayList<>();
        p.readStartArray();
        int level = p.getDepth();
        while (p.getDepth() == level) {
            Curve curve = readCurve(p);
            if(isRoadSectionValid(curve)) {
                curveList.add(curve);
            }
        }
        p.readEndArray();
        return curveList;
    }

    /**
     * V1 sections are accepted without checks; any other section is cast to a RoadV2 road and must
     * have a category, a traffic type and a phase, so a V2 curve whose category name did not map
     * is dropped.
     */
    private boolean isRoadSectionValid(Curve curve) {
        boolean valid = true;
        if(curve.getRoadSection() instanceof RoadSectionV1) {
            // This will be the case if we're dealing with area v1
            return true;
        }
        valid = curve.getCategory() != null
                && curve.getRoadSection().getRoad().getTrafficType() != null
                && ((RoadV2)curve.getRoadSection().getRoad()).getPhase() != null;
        return valid;
    }

    /**
     * Reads one curve object with its fields in any order and skips unknown fields with skipValue;
     * missing fields leave the meters and municipality at 0 and the rest null. The meter field is
     * a two-number array, so [120, 480] gives meterFrom 120 and meterTo 480.
     */
    protected Curve readCurve(FastJsonParser p) throws IOException {
        MapBox box;
        RoadSection roadSection;
        List<MappedPoint> points;
        String name;
        int meterFrom;
        int meterTo;
        int municipality;

        p.readStartObject();
        int level = p.getDepth();
        meterFrom = 0;
        box = null;
        roadSection = null;
        points = null;
        name = null;
        meterTo = 0;
        municipality = 0;
        while (p.getDepth() == level) {
            String fieldName = p.readFieldName();
            if (fieldName.equals("box")) {
                box = readMapBox(p);
            } else if (fieldName.equals("roadref")) {
                roadSection = readRoadSection(p);
            } else if (fieldName.equals("points")) {
                points = readPoints(p);
            } else if (fieldName.equals("name")) {
                name = p.readString();
            } else if (fieldName.equals("meter")) {
                p.readStartArray();
                meterFrom = p.readInt();
                meterTo = p.readInt();
                p.readEndArray();
            } else if (fieldName.equals("municipality")) {
                municipality = p.readInt();
            } else {
                p.skipValue();
            }
        }
        p.readEndObject();
        return new CurveV1(roadSection, meterFrom, meterTo, box, points, name, municipality);
    }

    /**
     * Reads a four-number array in the fixed order xMin, yMin, xMax, yMax; for example, [10.0,
     * 59.0, 11.0, 60.0] spans one unit on each axis.
     */
    protected MapBox readMapBox(FastJsonParser p) throws IOException {
        double xMin;
        double yMin;
        double xMax;
        double yMax;
        p.readStartArray();
        xMin = p.readDouble();
        yMin = p.readDouble();
        xMax = p.readDouble();
        yMax = p.readDouble();
        p.readEndArray();
        return new MapBox(xMin, yMin, xMax, yMax);
    }

    /**
     * Reads the V1 road reference as a six-element array in fixed order: date, superscript,
     * category name, status name, coding category and water width. Category and status go through
     * Enum.valueOf, so a name that matches no constant throws IllegalArgumentException.
     */
    protected RoadSection readRoadSection(FastJsonParser p) throws IOException {
        RoadSection roadSection;
        RoadCategory category;
        RoadStatus status;
        int date;
        int superScript;
        int codingCategory;
        int waterWidth;

        p.readStartArray();
        date = p.readInt();
        superScript = p.readInt();
        category = RoadCategory.valueOf(p.readString());
        status = RoadStatus.valueOf(p.readString());
        codingCategory = p.readInt();
        waterWidth = p.readInt();

        // A value of 0 means no date/superscript; store Integer.MIN_VALUE instead
        if (date == 0) {
            date = Integer.MIN_VALUE;
        }

        if (superScript == 0) {
            superScript = Integer.MIN_VALUE;
        }

        p.readEndArray();
        roadSection = new RoadSectionV1(category, status, codingCategory, waterWidth, date, superScript);
        return roadSection;
    }

    /**
     * Reads an array of four-number point arrays, each holding [x, y, measure, altitude], and
     * keeps them in their JSON order.
     */
    protected List<MappedPoint> readPoints(FastJsonParser p) throws IOException {
        List<MappedPoint> points;
        double x;
        double y;
        double measure;
        double altitude;
        points = new ArrayList<>();
        p.readStartArray();
        int level = p.getDepth();
        while (p.getDepth() == level) {
            p.readStartArray();
            x = p.readDouble();
            y = p.readDouble();
            measure = p.readDouble();
            altitude = p.readDouble();
            p.readEndArray();
            points.add(new MappedPoint(x, y, measure, altitude));
        }
        p.readEndArray();
        return points;
    }


    /**
     * Reads a six-integer array [year, month, day, hour, minute, second] into a Joda DateTime with
     * zero milliseconds; this constructor uses the JVM default time zone and throws if a field is
     * out of range, such as month 13.
     */
    protected DateTime readLastModified(FastJsonParser p) throws IOException {
        DateTime lastModified;
        int year;
        int month;
        int day;
        int hour;
        int minute;
        int second;

        p.readStartArray();
        year = p.readInt();
        month = p.readInt();
        day = p.readInt();
        hour = p.readInt();
        minute = p.readInt();
        second = p.readInt();
        p.readEndArray();
        lastModified = new DateTime(year, month, day, hour, minute, second, 0);
        return lastModified;
    }

    /**
     * Reads one [id, name] pair; area lists and search results both use this reader.
     */
    protected AreaDescription readAreaDescription(FastJsonParser p) throws IOException {
        int id;
        String name;
        p.readStartArray();
        id = p.readInt();
        name = p.readString();
        p.readEndArray();
        return new AreaDescription(id, name);
    }


    /**
     * Index entries carry a county array between the id and the name, so the three parts must be
     * read in this order.
     */
    protected AreaDescription readIndexAreaDescription(FastJsonParser p) throws IOException {
        int id;
        String name;
        p.readStartArray();
        id = p.readInt();
        readCounty(p);
        name = p.readString();
        p.readEndArray();
        return new AreaDescription(id, name);
    }

    // Skips the county array; its values are not used
    protected void readCounty(FastJsonParser p) throws IOException {
        p.readStartArray();
        p.readInt();
        p.readInt();
        p.readEndArray();
    }

    /**
     * Mutable holder that readAreaField fills as fields arrive in any order; its values are passed
     * to the Area constructor once the closing brace has been read.
     */
    private static class AreaData {
        private int id;
        private String hash;
        private DateTime lastModified;
        private List<Curve> curves;
    }

}
