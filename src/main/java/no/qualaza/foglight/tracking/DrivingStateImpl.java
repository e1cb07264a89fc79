/*
 * Tracks the latest and previous vehicle positions, fills in a missing time, speed or course, and
 * hands a mapped position to observers once a road reference is known. Callers first pass each fix
 * to update, which shifts current values to previous, clears the current road reference and
 * derives missing values from the previous fix. They then call updateCurrentRoadRef, which pairs
 * the stored position with the road and notifies observers. The two calculated flags record
 * whether speed and course were derived rather than reported, and clear resets all of this state.
 */
package no.qualaza.foglight.tracking;

import java.util.Observable;

import no.qualaza.foglight.common.LocalTimeService;
import no.qualaza.foglight.domain.CourseUtils;
import no.qualaza.foglight.domain.MappedPosition;
import no.qualaza.foglight.domain.Position;
import no.qualaza.foglight.domain.RoadRef;
import no.qualaza.foglight.domain.Speed;
import no.qualaza.foglight.domain.SpeedAndCourse;
import no.qualaza.foglight.domain.SpeedUnit;

public class DrivingStateImpl extends Observable implements DrivingState {
    /**
     * Supplies the time given to fixes that arrive without one.
     */
    private LocalTimeService ts;
    private MappedPosition previousMappedPosition;
    private MappedPosition currentMappedPosition;
    private Position currentPosition = null;
    private Position previousPosition;
    private RoadRef currentRoadRef;
    private RoadRef lastRoadRef;

    /**
     * True when the current fix came without its own speed or course; both start true and clear
     * sets them back to true.
     */
    private boolean speedIsCalculated;
    private boolean courseIsCalculated;

    public DrivingStateImpl(LocalTimeService ts) {
        this.ts = ts;
        this.speedIsCalculated = true;
        this.courseIsCalculated = true;
    }

    @Override
    public void update(Position pos) {
        if (pos == null) {
            throw new IllegalArgumentException("position is null");
        }

        // Previous values must be shifted before calculate runs, because speed and course are
        // derived against previousPosition; calculate then sets values on the new Position built
        // here, not on the caller's object.
        this.previousPosition = this.currentPosition;
        this.currentPosition = new Position(pos);

        this.lastRoadRef = this.currentRoadRef;
        // The road of the new fix is unknown until updateCurrentRoadRef is called, and until then
        // currentMappedPosition still holds the old mapped value, equal to previousMappedPosition.
        this.currentRoadRef = null;

        previousMappedPosition = currentMappedPosition;

        calculate(this.currentPosition);
    }

    /**
     * Sets a missing time on pos and updates its speed and course if needed.
     *
     * @param pos the position to update
     */
    private void calculate(Position pos) {
        if (!pos.hasTime()) {
            pos.setTime(ts.now());
        }

        // The flags are set from the fix before any derivation, so they stay true even when the
        // calculation below returns null and nothing is filled in.
        speedIsCalculated = !pos.hasSpeed();

        courseIsCalculated = !pos.hasCourse();

        if (speedIsCalculated || courseIsCalculated) {
            SpeedAndCourse sac = SpeedAndCourse.calculateSpeedAndCourse(previousPosition, pos, 300, .5, 3);
            // A null result leaves the missing speed and course unset on the fix.
            if (sac == null) {
                return;
            }
            double speed = sac.getSpeed();
            double course = sac.getCourse();

            // Negative results are not stored; a derived speed is stored in metres per second.
            if (speedIsCalculated && speed >= 0) {
                pos.setSpeed(new Speed(speed, SpeedUnit.MeterPerSecond));
            } 
            if (courseIsCalculated && course >= 0) {
                pos.setCourse(course);
            }  
        }
    }

    @Override
    public MappedPosition getPreviousMappedPosition() {
        return previousMappedPosition;
    }

    @Override
    public MappedPosition getCurrentMappedPosition() {
        return currentMappedPosition;
    }

    @Override
    public void updateCurrentRoadRef(RoadRef roadRef) {
        this.currentRoadRef = roadRef;
        // Without a current position no mapped position is built and setChanged is not called, so
        // the Observable notifyObservers call below reaches no observer.
        if (currentPosition != null) {
            currentMappedPosition = new MappedPosition(currentPosition, roadRef);
            super.setChanged();
        }
        notifyObservers(currentMappedPosition);
    }

    @Override
    public Position getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public Position getPreviousPosition() {
        return previousPosition;
    }

    @Override
    public RoadRef getPreviousRoadRef() {
        return lastRoadRef;
    }

    @Override
    public RoadRef getCurrentRoadRef() {
        return currentRoadRef;
    }

    @Override
    public Speed getSpeed() {
        // Returns null when there is no position or it has no speed.
        return currentPosition != null && currentPosition.hasSpeed() ? currentPosition.getSpeed() : null;
    }

    @Override
    public double getCourse() {
        // -1 means no course is known; toString tests for a negative value to detect this.
        return currentPosition != null && currentPosition.hasCourse() ? currentPosition.getCourse() : -1;
    }

    @Override
    public boolean isCourseCalculated() {
        return courseIsCalculated;
    }

    @Override
    public boolean isSpeedCalculated() {
        return speedIsCalculated;
    }

    @Override
    public void clear() {
        currentRoadRef = null;
        lastRoadRef = null;
        currentPosition = null;
        previousPosition = null;
        speedIsCalculated = true;
        courseIsCalculated = true;
        currentMappedPosition = previousMappedPosition = null;
    }

    @Override
    public String toString() {
        Speed spd = getSpeed();
        // Speed is printed with no decimals, so 50.04 becomes "50"; a derived speed or course gets
        // a "!" after it, and the cardinal direction is added only when a course is known.
        String speedText = spd != null ? String.format("%.0f", getSpeed().getKilometerPerHour()) : "-";
        String courseText = "-";
        String dirText = "";
        if (getCourse() >= 0) {
            courseText = String.valueOf(getCourse());
            dirText = CourseUtils.formatCardinalDirection(CourseUtils.getCardinalDirection(getCourse()));
        }
        return String.format("speed:%skm/t%s course:%s%s %s", speedText, (speedIsCalculated ? "!" : ""), courseText, (courseIsCalculated ? "!" :""), dirText);
    }
}
