/*
 * Builds the lighthouse search URI for a road reference in either the V1 or the V2 format. The
 * constructor fixes the base search URI once. getSearchUri then formats the reference into an rr
 * query parameter and resolves it against that base.
 */
package no.qualaza.foglight.common;

import java.net.URI;

import no.qualaza.foglight.domain.RoadCategory;
import no.qualaza.foglight.domain.RoadRef;
import no.qualaza.foglight.domain.v2.RoadSectionV2;
import no.qualaza.foglight.domain.v2.Type;

/**
 * Generates a URL to the lighthouse search page for a given {@link RoadRef},
 * for either V1 or V2 road references.
 */
public class LighthouseUrlGenerator {
    private final boolean useV2;
    private final URI searchUri;

    public LighthouseUrlGenerator(URI uri, boolean useV2) {
        this.useV2 = useV2;
        // URI.resolve keeps the base only up to its last slash, so uri must end in '/' for these
        // segments to be appended rather than replace its last segment.
        if (useV2) {
            this.searchUri = uri.resolve("v2/").resolve("search/");
        } else {
            this.searchUri = uri.resolve("search/");
        }
    }

    public URI getSearchUri(RoadRef roadRef) {
        // Integer.MIN_VALUE marks a missing value and becomes 0. Only the V1 query uses these,
        // since getAreaString reads the raw values.
        int county = roadRef.getCounty() == Integer.MIN_VALUE ? 0 : roadRef.getCounty();
        int municipality = roadRef.getMunicipality() == Integer.MIN_VALUE ? 0 : roadRef.getMunicipality();

        String rr;
        if (useV2) {
            RoadSectionV2 rf2 = (RoadSectionV2) roadRef.getRoadSection();
            Type type = rf2.getType();
            String areaString = getAreaString(roadRef);
            // Intersection and side-area references insert the main-road reference and a KD or SD
            // marker. V2 rounds meters to the nearest whole number, while V1 truncates them with
            // an int cast.
            if (type.getRoadRefType() == Type.RoadRefType.INTERSECTION) {
                rr = String.format("%s%sV%d%sKD%dM%d",
                    areaString,
                    roadRef.getCategory().toString(),
                    roadRef.getRoadNumber(),
                    type.getRoadRefOnMainRoad(),
                    rf2.getSubsection(),
                    Math.round(roadRef.getMeter()    ));
            } else if (type.getRoadRefType() == Type.RoadRefType.SIDE_AREA) {
                rr = String.format("%s%sV%d%sSD%dM%d",
                    areaString,
                    roadRef.getCategory().toString(),
                    roadRef.getRoadNumber(),
                    type.getRoadRefOnMainRoad(),
                    rf2.getSubsection(),
                    Math.round(roadRef.getMeter()  ));
            } else {
                rr = String.format("%s%sV%dS%dD%dM%d",
                    areaString,
                    roadRef.getCategory().toString(),
                    roadRef.getRoadNumber(),
                    rf2.getSection(),
                    rf2.getSubsection(),
                    Math.round(roadRef.getMeter()));
            }
        } else {
            // The V1 value is a percent-encoded bracketed list: %5B, %22 and %5D encode '[', '"'
            // and ']'.
            rr = String.format("%%5B%d,%d,%%22%s%%22,%%22%s%%22,%d,%d,%d%%5D",
                county,
                municipality,
                roadRef.getCategory().toString(),
                roadRef.getRoad().getStatus().toString(),
                roadRef.getRoadNumber(),
                roadRef.getSection(),
                (int) roadRef.getMeter());
        }
        return searchUri.resolve("?rr=" + rr );
    }

    /**
     * Categories E, R and F get no prefix. Others get a two-digit county, a two-digit municipality
     * and an encoded space, e.g. county 3 and municipality 1 give 0301%20.
     */
    private static String getAreaString(RoadRef roadRef) {
        if (roadRef.getCategory() == RoadCategory.E ||
            roadRef.getCategory() == RoadCategory.R ||
            roadRef.getCategory() == RoadCategory.F) {
            return "";
        } else {
            return String.format("%02d%02d%%20", roadRef.getCounty(), roadRef.getMunicipality());
        }
    }
}
