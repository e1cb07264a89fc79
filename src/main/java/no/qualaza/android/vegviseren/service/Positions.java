/*
 * Builds a domain Position from UTM coordinates and an Android fix, copying altitude, speed and
 * bearing only when the fix reports them, and the time always.
 */
package no.qualaza.android.vegviseren.service;

import android.location.Location;

import no.qualaza.foglight.domain.Position;
import no.qualaza.foglight.domain.Speed;
import no.qualaza.foglight.domain.SpeedUnit;
import no.qualaza.geo.UtmCoordinates;

import org.joda.time.DateTime;

final class Positions {

    public static Position toPosition(UtmCoordinates coordinates, Location location) {
        Position pos = new Position(coordinates.getEasting(), coordinates.getNorthing());
        if (location.hasAltitude()) {
            pos.setAltitude(location.getAltitude());
        }
        if (location.hasSpeed()) {
            // Location reports speed in metres per second, so it is wrapped with that unit.
            pos.setSpeed(new Speed(location.getSpeed(), SpeedUnit.MeterPerSecond));
        }
        if (location.hasBearing()) {
            pos.setCourse(location.getBearing());
        }
        pos.setTime(new DateTime(location.getTime()));
        return pos;
    }
}
