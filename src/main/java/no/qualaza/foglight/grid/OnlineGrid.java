package no.qualaza.foglight.grid;

import java.io.IOException;
import java.util.Map;

import no.qualaza.foglight.data.OnlineDao;
import no.qualaza.foglight.domain.Area;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * \brief Grid extension for online mode
 *
 * Using hashes to detect when the most current area is available.
 */
public class OnlineGrid extends BasicGrid {
	private static final Logger log = LoggerFactory.getLogger(OnlineGrid.class);
	/**
	 * A typed copy of the DAO for hasChanged, since the base class field is private.
	 */
	private OnlineDao mDao;

	public OnlineGrid(OnlineDao dao) {
		super(dao);
		mDao = dao;
	}

	@Override
	protected void loadAreas() {
		Map<Integer,Area> list = getAreaList();
		for (int areaId : list.keySet()) {
			Area area = list.get(areaId);
			// Null slots are always loaded. Loaded areas are checked against the server on every
			// call.
			if (area == null || hasChanged(areaId, area.getHash())) {
				log.info("Loading area {}", areaId);
				// If the reload fails, the old area stays, and the slot is checked again on the
				// next call.
				Area loaded = getCachedArea(areaId);
				list.put(areaId, loaded != null ? loaded : area);
			}
		}
	}

	/**
	 * Check the hash on the area at server side with the given hash.
	 * Returns false in case of connect error or any other error, save network
	 * traffic and use old area.
	 * @param areaId
	 * @param hash
	 * @return true if it should be updated
	 */
	private boolean hasChanged(int areaId, String hash) {
		try {
			return mDao.hasChanged(areaId, hash);
		} catch (IOException e) {
			return false;
		}
	}
}
