/*
 * Declares the five JSON-to-domain conversions used by the DAOs: one area, an area list, the area
 * index, the municipality catalog and a road-ref search result, each failing with ParserException.
 */
package no.qualaza.foglight.data;

import java.util.List;

import no.qualaza.foglight.domain.Area;
import no.qualaza.foglight.domain.AreaDescription;
import no.qualaza.foglight.domain.MunicipalityCatalog;

/**
 * Parses json data into the appropriate object representation.
 */
public interface Parser {

    Area parseArea(String areaJson) throws ParserException;

    List<AreaDescription> parseAreaList(String areaListJson)
            throws ParserException;

    List<AreaDescription> parseIndex(String areaIndexJson)
            throws ParserException;

    MunicipalityCatalog parseMunicipalityCatalog(String munincipalityCatalogJSon)
            throws ParserException;

    /**
     * The Jackson implementations read a top-level object here and return null, not an empty list,
     * when it has no areas field.
     */
    List<AreaDescription> parseSearch(String areasForRoadRefJson)
            throws ParserException;
}
