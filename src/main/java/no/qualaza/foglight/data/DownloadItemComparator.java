package no.qualaza.foglight.data;

import java.util.Comparator;

import no.qualaza.foglight.domain.AreaUtils;
import no.qualaza.foglight.domain.MappedPosition;
import no.qualaza.foglight.tracking.DrivingState;

/**
 * Class for comparing CacheTask items.
 *
 * The rules are as follows:
 * 
 * 1. Two area download tasks are ordered by the distance from the current
 *    mapped position to the area, and then by DownloadPriority.
 * 2. Two area list tasks are ordered by DownloadPriority, highest first.
 * 3. Otherwise, the one with highest DownloadPriority has higher priority. If
 *    the DownloadPriority is identical for the CacheTasks, an AreaListCacheTask
 *    is sorted first.
 *
 */
public class DownloadItemComparator implements Comparator<CacheTask> {
    private DrivingState state;

    /**
     * Must be non-null, because area comparisons read the current mapped position from it.
     */
    public DownloadItemComparator(DrivingState state) {
        if (state == null) {
            throw new IllegalArgumentException("state is null");
        }
        this.state = state;
    }

    /**
     * Priorities are compared rhs against lhs. With the enum order Normal < Urgent < Immediate,
     * this puts Immediate first.
     */
    @Override
    public int compare(CacheTask lhs, CacheTask rhs) {
        if (lhs == rhs) {
            return 0;
        } else if (lhs instanceof AreaCacheTask && rhs instanceof AreaCacheTask) {
            // Both items are areas, so compare distances
            return compare((AreaCacheTask) lhs, (AreaCacheTask) rhs);
        } else if (lhs.getClass() == AreaListCacheTask.class && rhs.getClass() == AreaListCacheTask.class) {
            // if rhs has higher priority
            return rhs.getPriority().compareTo(lhs.getPriority());
        } else {
            // Compare based on priority, highest first. With identical
            // priority, an AreaListCacheTask on the left is sorted first.
            int result = rhs.getPriority().compareTo(lhs.getPriority());
            if (result != 0) {
                return result;
            } else {
                // Only lhs is checked for the tie-break, so an equal-priority area list on the
                // left sorts first and anything else sorts after.
                return lhs.getClass() == AreaListCacheTask.class ? -1 : 1;
            }
        }
    }

    /**
     * The nearer area comes first. Priority only breaks distance ties or decides when no position
     * is known. Distance is recomputed on every comparison, and the position is read anew each
     * time.
     */
    private int compare(AreaCacheTask lhs, AreaCacheTask rhs) {
        // if lhs has higher priority -> negative value
        MappedPosition pos = state.getCurrentMappedPosition();
        if (pos != null) {
            // If current position is available, sort according to that
            double distanceLhs = AreaUtils.getDistanceBetweenAreas(pos, lhs.getId());
            double distanceRhs = AreaUtils.getDistanceBetweenAreas(pos, rhs.getId());

            int result = Double.compare(distanceLhs, distanceRhs);
            if (result != 0) {
                return result;
            }
        }

        return rhs.getPriority().compareTo(lhs.getPriority());
    }
}
