/*
 * Keeps the up to four areas around a position loaded from a Dao, and reuses areas already loaded
 * when the window moves. centerOnPosition records the area id under the position and builds the
 * 2x2 matrix of area ids. When that matrix differs from the previous one, it rebuilds the
 * id-to-area map and carries over loaded areas whose ids remain. loadAreas then fills empty slots
 * through getCachedArea. getAreaID and getArea need centerOnPosition to have run first, while
 * getAreas, getMainArea and hasData give empty, null or false before that; subclasses reach the
 * shared map through getAreaList.
 */
package no.qualaza.foglight.grid;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.qualaza.foglight.data.Dao;
import no.qualaza.foglight.domain.Area;
import no.qualaza.foglight.domain.AreaUtils;
import no.qualaza.foglight.domain.FourAreaMatrix;
import no.qualaza.foglight.domain.Position;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BasicGrid implements Grid {
	private static final Logger log = LoggerFactory.getLogger(BasicGrid.class);
	private final Dao mDao;
	/**
	 * Maps area id to its loaded area; a null value marks a slot not yet loaded or whose load
	 * failed.
	 */
	private Map<Integer,Area> mAreaList;
	private FourAreaMatrix mMatrix;
	/**
	 * Stays 0 until the first centerOnPosition, but mAreaList is still null then, so getMainArea
	 * returns null.
	 */
	private int mCurrentPositionAreaId;

	public BasicGrid(Dao dao) {
		mDao = dao;
	}
	
	@Override
	public void centerOnPosition(Position position) {
		if (position == null)
			throw new IllegalArgumentException("position is null");
		mCurrentPositionAreaId = AreaUtils.getAreaIdForPosition(position.getEasting(), position.getNorthing());
		FourAreaMatrix newMatrix = FourAreaMatrix.createMatrixForPosition(position.getEasting(), position.getNorthing());
		// The map is rebuilt only when the window changes; otherwise the existing map is kept as
		// it is. On the first call mMatrix is null, and by the equals contract the comparison is
		// false.
		if (!newMatrix.equals(mMatrix)) {
			mMatrix = newMatrix;
			Map<Integer, Area> newAreaList = new HashMap<Integer,Area>();
			newAreaList.put(mMatrix.get(TOP_LEFT), null);
			newAreaList.put(mMatrix.get(TOP_RIGHT), null);
			newAreaList.put(mMatrix.get(BOTTOM_LEFT), null);
			newAreaList.put(mMatrix.get(BOTTOM_RIGHT), null);
			// Ids that left the window are dropped, so only ids that entered it are fetched again.
			if (mAreaList != null) {
				for (int areaId : mAreaList.keySet()) {
					if (mAreaList.get(areaId) != null) {
						if (newAreaList.containsKey(areaId)) {
							newAreaList.put(areaId, mAreaList.get(areaId));
						}
					}
				}
			}
			mAreaList = newAreaList;
		}
		// Runs on every call, even with an unchanged matrix, so slots that failed earlier are
		// retried.
		loadAreas();
	}

	/**
	 * Load the areas in the matrix one by one. The basic grid only loads areas
	 * that are null.
	 */
	protected void loadAreas() {
		// Putting a value for a key already present is not a structural change, so updating during
		// keySet iteration is allowed.
		for (int areaId : mAreaList.keySet()) {
			if (mAreaList.get(areaId) == null) {
				log.info("Loading area {}", areaId);
				mAreaList.put(areaId, getCachedArea(areaId));
			}
		}
	}

	
	@Override
	public int getAreaID(int where) {
		return mMatrix.get(where);
	}
	
	@Override
	public Area getArea(int where) {
		return mAreaList.get(getAreaID(where));
	}
	
	@Override
	public List<Area> getAreas() {
		List<Area> areas = new ArrayList<Area>();
		if (mAreaList != null) {
			for(Area area: mAreaList.values()) {
				if (area != null) {
					areas.add(area); 
				}
			}
		}
		return areas;
	}
	
	public Area getMainArea() {
		if (mAreaList != null) {
			return mAreaList.get(mCurrentPositionAreaId);
		} else {
			return null;
		}
	}
	
	public boolean hasData() {
		return mAreaList != null && mAreaList.get(mCurrentPositionAreaId) != null;
	}

	/**
	 * An IOException becomes null, which leaves the slot empty for the next loadAreas to retry.
	 */
	protected Area getCachedArea(int areaId) {
		try {
			return mDao.getArea(areaId);
		} catch (IOException e) {
			return null;
		}
	}

	protected Map<Integer, Area> getAreaList() {
		return mAreaList;
	}
}
