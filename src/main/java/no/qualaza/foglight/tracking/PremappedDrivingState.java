/*
 * Declares the driving state available before a road match: current and previous fixes, previous
 * road and mapped position, speed, course and whether each was derived, plus update, road
 * assignment, clearing and observer registration.
 */
package no.qualaza.foglight.tracking;

import java.util.Observer;

import no.qualaza.foglight.domain.MappedPosition;
import no.qualaza.foglight.domain.Position;
import no.qualaza.foglight.domain.RoadRef;
import no.qualaza.foglight.domain.Speed;

public interface PremappedDrivingState {
    public Position getCurrentPosition(); 
    public MappedPosition getPreviousMappedPosition();
    public Position getPreviousPosition();
    public RoadRef getPreviousRoadRef();
    public void update(Position position);
    public void updateCurrentRoadRef(RoadRef roadRef);
    public Speed getSpeed();
    public double getCourse();
    public boolean isCourseCalculated();
    public boolean isSpeedCalculated();
    public void clear();
    
    public void addObserver(Observer observer);
}
