/*
 * Extends Tracker with Android operations: setting the filter, querying map data status and
 * timestamps, reading the download queue size, and closing.
 */
package no.qualaza.foglight;

import no.qualaza.foglight.filtering.Filter;

import org.joda.time.DateTime;

/**
 * Android version of tracker.
 */
public interface AndroidTracker extends Tracker {

    @Override
    double getSearchRange();

    @Override
    void setSearchRange(double distance);

    void setFilter(Filter filter);

    boolean hasMapData();

    DateTime getMapLastRefreshed();

    DateTime getMapLastModified();

    int getItemsInQueue();

    @Deprecated
    void close();

}
