/*
 * Parses the second area format by overriding only readCurve, so the inherited parseArea and
 * readCurves now produce CurveV2 objects. Each curve can carry an optional type field and a
 * nine-element road reference, which is built into a RoadV2 inside a RoadSectionV2. The inherited
 * isRoadSectionValid then filters these curves, so a curve without a category, phase or traffic
 * type is dropped.
 */
package no.qualaza.foglight.data;

import java.io.IOException;
import java.util.List;

import no.qualaza.foglight.domain.Curve;
import no.qualaza.foglight.domain.MapBox;
import no.qualaza.foglight.domain.MappedPoint;
import no.qualaza.foglight.domain.Phase;
import no.qualaza.foglight.domain.RoadCategory;
import no.qualaza.foglight.domain.TrafficType;
import no.qualaza.foglight.domain.v2.CurveV2;
import no.qualaza.foglight.domain.v2.RoadSectionV2;
import no.qualaza.foglight.domain.v2.RoadV2;
import no.qualaza.foglight.domain.v2.Type;
import no.qualaza.foglight.json.FastJsonParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JacksonParserV2 extends JacksonParser implements Parser {

    private static final Logger log = LoggerFactory.getLogger(JacksonParserV2.class);

    @Override
    protected Curve readCurve(FastJsonParser p) throws IOException {
        MapBox box;
        RoadSectionV2 roadSection;
        List<MappedPoint> points;
        String name;
        int meterFrom;
        int meterTo;
        int municipality;
        Type type;

        p.readStartObject();
        roadSection = null;
        // A curve without a type field defaults to MAIN_ROAD with a null separation.
        type = new Type(Type.RoadRefType.MAIN_ROAD, null);
        int level = p.getDepth();
        meterFrom = 0;
        box = null;
        points = null;
        name = null;
        meterTo = 0;
        municipality = 0;

        while (p.getDepth() == level) {
            String fieldName = p.readFieldName();
            if (fieldName.equals("box")) {
                box = readMapBox(p);
            } else if (fieldName.equals("roadref")) {
                roadSection = readRoadSectionV2(p);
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
            } else if (fieldName.equals("type")) {
                type = readType(p);
            } else {
                p.skipValue();
            }
        }

        p.readEndObject();
        // roadSection starts null and is set only by a roadref field, so each curve object needs
        // one before withType attaches the type.
        Curve curve = new CurveV2(points, meterFrom, meterTo,
                name, box, municipality, roadSection.withType(type));

        return curve;
    }

    /**
     * Reads [roadRefType, separation] as two strings; the first is mapped through
     * Type.RoadRefType.mapFromString and the second is kept as read.
     */
    private Type readType(FastJsonParser p) throws IOException {
        p.readStartArray();
        String roadRefType = p.readString();
        String separation = p.readString();
        p.readEndArray();
        return new Type(Type.RoadRefType.mapFromString(roadRefType), separation);
    }

    /**
     * Reads the road reference as a nine-element array in fixed order: municipality number, road
     * number, category name, phase, traffic type, sub-road number, category code, superscript and
     * road type code. Unlike the V1 reader, it passes the superscript on as read, without mapping
     * 0 to Integer.MIN_VALUE.
     */
    private RoadSectionV2 readRoadSectionV2(FastJsonParser p) throws IOException {
        p.readStartArray();

        int municipalityNumber = p.readInt();
        int roadNumber = p.readInt();
        String categoryName = p.readString();
        RoadCategory roadCategory = null;
        // An unknown category name leaves roadCategory null instead of throwing, and
        // isRoadSectionValid later drops the curve.
        try {
            roadCategory = RoadCategory.valueOf(categoryName);
        } catch (IllegalArgumentException ignore) {}
        Phase phase = Phase.mapFromString(p.readString());
        TrafficType trafficType = TrafficType.mapFromString(p.readString());
        int subRoadNumber = p.readInt();

        int categoryCode = p.readInt();
        int superScript = p.readInt();
        int roadType = p.readInt();

        RoadSectionV2.RoadType roadTypeEnum = RoadSectionV2.RoadType.mapFromInt(roadType);
        p.readEndArray();
        RoadV2 road = new RoadV2(municipalityNumber, roadNumber, roadCategory, phase,
                trafficType, subRoadNumber);

        return new RoadSectionV2(road, categoryCode, superScript, null, roadTypeEnum);
    }
}
