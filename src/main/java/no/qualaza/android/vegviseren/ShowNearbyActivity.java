package no.qualaza.android.vegviseren;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import no.qualaza.android.vegviseren.service.IVegviserenService;
import no.qualaza.android.vegviseren.service.parcel.RoadRefParcel;
import no.qualaza.android.vegviseren.util.ActionBarUtil;
import no.qualaza.android.vegviseren.util.NightModeUtil;
import no.qualaza.android.vegviseren.util.RoadRefFormatter;
import no.qualaza.android.vegviseren.util.ServiceStarter;
import no.qualaza.android.vegviseren.util.SharedPreferenceStorage;
import no.qualaza.android.vegviseren.util.Storage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lists the roads near the last position; the one chosen becomes the road the tracker keeps to.
 */
public class ShowNearbyActivity extends AppCompatActivity implements ServiceConnection, AdapterView.OnItemClickListener {

	private static final Logger log = LoggerFactory.getLogger(ShowNearbyActivity.class);

	private IVegviserenService service;
	private List<RoadRefParcel> candidates = new ArrayList<>();
	private ListView list;
	private Storage storage;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		storage = new SharedPreferenceStorage(this);
		NightModeUtil.setContentViewAndToolbar(this, storage.getNightMode(), R.layout.show_nearby_activity, R.id.nearby_toolbar);
		ActionBarUtil.initActionBar(getSupportActionBar(), getString(R.string.show_nearby));
		list = findViewById(R.id.nearby_list);
		list.setOnItemClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		bindService(ServiceStarter.startVegViserenService(this), this, 0);
	}

	@Override
	protected void onStop() {
		unbindService(this);
		service = null;
		super.onStop();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = IVegviserenService.Stub.asInterface(binder);
		List<String> rows = new ArrayList<>();
		try {
			List<RoadRefParcel> last = service.getLastCandidates();
			candidates = last == null ? new ArrayList<>() : last;
			for (RoadRefParcel candidate : candidates) {
				rows.add(RoadRefFormatter.format(candidate, storage.getRoadNetAndFormat()));
			}
		} catch (RemoteException e) {
			log.warn("Could not get the nearby roads", e);
		}
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (service == null) return;
		RoadRefParcel chosen = candidates.get(position);
		try {
			service.setPreferredRoad(chosen.getRoadParcel());
			service.setPreferredSection(chosen.getSection());
		} catch (RemoteException e) {
			log.warn("Could not choose the road", e);
		}
		finish();
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
}
