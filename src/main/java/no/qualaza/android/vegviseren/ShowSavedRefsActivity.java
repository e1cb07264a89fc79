package no.qualaza.android.vegviseren;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import no.qualaza.android.vegviseren.service.parcel.PositionParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadParcel;
import no.qualaza.android.vegviseren.util.ActionBarUtil;
import no.qualaza.android.vegviseren.util.KmlGenerator;
import no.qualaza.android.vegviseren.util.NavigationUtil;
import no.qualaza.android.vegviseren.util.NightModeUtil;
import no.qualaza.android.vegviseren.util.RoadRefFormatter;
import no.qualaza.android.vegviseren.util.SavedRefsUtil;
import no.qualaza.android.vegviseren.util.ShareUtil;
import no.qualaza.android.vegviseren.util.SharedPreferenceStorage;
import no.qualaza.android.vegviseren.util.Storage;
import no.qualaza.android.vegviseren.util.TimestampedRoadRef;
import no.qualaza.android.vegviseren.util.dialogs.SavedRoadRefDialogCreator;

import org.joda.time.LocalDateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowSavedRefsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
	private static final Logger log = LoggerFactory.getLogger("ShowSavedRefsActivity");

	private SavedRefsUtil savedRefsUtil;
	private TimestampedRoadRefRowAdapter adapter;
	private SparseBooleanArray checkedRows = new SparseBooleanArray();
	private String roadNetAndFormat;

	/** {@inheritDoc} */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Storage storage = new SharedPreferenceStorage(this);
		roadNetAndFormat = storage.getRoadNetAndFormat();
		savedRefsUtil = new SavedRefsUtil(this);
		getAndSetNightMode(storage.getNightMode());
		ActionBarUtil.initActionBar(getSupportActionBar(), getString(R.string.saved_refs));
		initListView();
	}


	/**
	 Load the corresponding layout and change the background color to a darker nuance if night mode.
	 @param nightMode True if night mode
	 */
	private void getAndSetNightMode(final boolean nightMode) {
		NightModeUtil.setContentViewAndToolbar(this, nightMode, R.layout.show_saved_refs_activity,
				R.id.saved_refs_toolbar);
	}

	/**
	 * Initializes the contents and adapter of the list
	 */
	private void initListView() {
		this.adapter = new TimestampedRoadRefRowAdapter(this, R.layout.roadref_row, R.id.row_roadref,
				new ArrayList<TimestampedRoadRef>());
		final ListView listView = (ListView) this.findViewById(R.id.saved_list);
		listView.setAdapter(this.adapter);
		listView.setSelection(0);
		listView.setOnItemClickListener(this);
		listView.setItemsCanFocus(true);

		// Initial load. onResumeFragments loads again once the activity resumes.
		updateList();
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Reloads on every resume, so references saved or removed elsewhere show up.
		updateList();
	}
	
	/** {@inheritDoc} */
	@Override public void onItemClick(AdapterView parent, View view, int position, long id) {
		Object itemAtPosition = parent.getItemAtPosition(position);
		// If the position is a header, this will not be a RoadRef
		if (itemAtPosition instanceof TimestampedRoadRef) {
			showRoadRef((TimestampedRoadRef) itemAtPosition);
		}
	}

	/** {@inheritDoc} */
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.savedrefs_menu, menu);
		return true;
	}

	/** {@inheritDoc} */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		log.debug("Option menu item group {} item {}", item.getGroupId(), item.getItemId());
		switch (item.getItemId()) {
		case R.id.share_refs:
			shareSavedRoadrefs(false);
			return true;
		case R.id.share_selected_refs:
			shareSavedRoadrefs(true);
			return true;
		case R.id.show_map:
			showSavedRoadrefsInMap();
			return true;
		case R.id.clear_saved:
			// 0 means delete all. 1 and 6 are hours of references to keep.
			deleteSavedRoadRefs(0);
			return true;
		case R.id.clear_old_1h:
			deleteSavedRoadRefs(1);
			return true;
		case R.id.clear_old_6h:
			deleteSavedRoadRefs(6);
			return true;
		case R.id.clear_selected:
			deleteSelectedRoadRefs();
			return true;
		case android.R.id.home:
			// This ID represents the Home or Up button. In the case of this
			// activity, the Up button is shown. Use NavUtils to allow users
			// to navigate up one level in the application structure.
			Intent upIntent = NavUtils.getParentActivityIntent(this);
			// Without a parent activity, nothing happens, but the item still counts as handled.
			if (upIntent != null) {
				NavUtils.navigateUpTo(this, upIntent);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Deletes the saved RoadRefs selected on screen. */
	private void deleteSelectedRoadRefs() {
		log.debug("deleteSelectedRoadRefs()");

		/**
		 * Each row state stands for a saved roadref. With more row states than saved refs, a
		 * checked row of a deleted RoadRef would get a new role on the saved road refs list.
		 * Therefore the deleting will not take place then.
		 */
		if (checkedRows.size() > savedRefsUtil.getNumberOfPersistedRefs()) {
			return;
		}

		List<TimestampedRoadRef> checkedRoadRefs = getCheckedRoadRefs();
		// With no checked references, nothing is removed and the list is not reloaded.
		if (checkedRoadRefs.size() == 0) {
			return;
		}

		for (TimestampedRoadRef checkedRoadRef : checkedRoadRefs) {
			savedRefsUtil.removeSavedReference(checkedRoadRef);
		}
		// Reloads so the list and checkboxes match the remaining references.
		updateList();
	}

	/**
	 * Deletes the saved RoadRefs older than hoursAgo hours, or all if method is called
	 * with argument 0.
	 *
	 * @param hoursAgo Only the saved RoadRefs not older than hoursAgo hours will survive the call.
	 */
	private void deleteSavedRoadRefs(final int hoursAgo) {
		int messageId = R.string.confirm_delete_all_refs_question;
		// Any value other than 1 or 6, including 0, keeps the delete-all message.
		switch (hoursAgo) {
		case 1:
			messageId = R.string.confirm_delete_refs_1hour_question;
			break;
		case 6:
			messageId = R.string.confirm_delete_refs_6hour_question;
			break;
		}
		// Prompt user to confirm deletion of saved references.
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.confirm_delete_refs_title).setMessage(messageId)
				.setPositiveButton(ShowSavedRefsActivity.this.getString(R.string.yes),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A 0 argument gives a threshold of the current moment, so every
								// saved reference is removed. For example, with hoursAgo 6 at
								// 14:00 the threshold is 08:00, and only references stamped after
								// 08:00 are kept.
								LocalDateTime timeThreshold = new LocalDateTime().minusHours(hoursAgo);
								// Milliseconds since the epoch, the unit compared against
								// TimestampedRoadRef.getTime() below.
								Long olderThanTimestamp = timeThreshold.toDate().getTime();
								doDeleteSavedRoadRefs(olderThanTimestamp);
							}

						}).setNegativeButton((this.getString(R.string.no)), null).show();
	}

	/** Deletes references saved longer ago than the given limit or all if referenceDate is null. */
	private void doDeleteSavedRoadRefs(final Long referenceDate) {
		// Clear list adapter in any case and add those not deleted further down
		adapter.clear();
		// This branch returns without reloading, so the adapter stays empty.
		if (null == referenceDate) {
			savedRefsUtil.deleteAllSavedRoadRefs();
			return;
		} else if (savedRefsUtil.getNumberOfPersistedRefs() > 0) {
			// The loop runs over a copy, so the removals made inside it do not change the list
			// being iterated.
			for (TimestampedRoadRef timeStamped : new LinkedList<TimestampedRoadRef>(savedRefsUtil
					.getSavedRoadRefs())) {
				// The test is strict, so a reference stamped exactly at the threshold is removed.
				if (timeStamped.getTime() > referenceDate) {
					adapter.add(timeStamped);
				} else {
					savedRefsUtil.removeSavedReference(timeStamped);
				}
			}
			// Removals are written out once, after the whole pass.
			savedRefsUtil.persistRoadRefs();
		}
		// Clears and refills the adapter from the saved data, which also resets the checkbox
		// registration.
		updateList(); // Reload to make sure list items gets right checkboxes etc.
	}

	/**
	 * Prompt the user with information about the selected road reference and options
	 *
	 * @param savedRoadRef
	 *            The information about the road reference selected
	 */
	private void showRoadRef(final TimestampedRoadRef savedRoadRef) {
		Dialog dialog = SavedRoadRefDialogCreator.create(this, savedRoadRef);
		initDialogButtons(dialog, savedRoadRef);
		dialog.show();
	}

	/**
	 * Initializes all buttons in the dialog
	 *
	 * @param dialog
	 *            The dialog to set up buttons for
	 * @param savedRoadRef
	 *            The RoadRef the dialog leads to
	 */
	private void initDialogButtons(final Dialog dialog,
			final TimestampedRoadRef savedRoadRef) {
		initOkButton(dialog);
		initDeleteButton(dialog, savedRoadRef);
		initNavigateToButton(dialog, savedRoadRef);
	}

	/**
	 * Initializes the OK-button. When pressed, it closes the dialog.
	 *
	 * @param dialog
	 *            The dialog to set up the button for
	 */
	private void initOkButton(final Dialog dialog) {
		Button okButton = (Button) dialog
				.findViewById(R.id.dialogButtonOK);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Initializes the delete-button. When pressed, it deletes this RoadRef from the saved list,
	 * and closes the dialog.
	 *
	 * @param dialog
	 *            The dialog to set up the button for
	 * @param savedRoadRef
	 *            The RoadRef the dialog leads to
	 */
	private void initDeleteButton(final Dialog dialog,
			final TimestampedRoadRef savedRoadRef) {
		Button deleteButton = (Button) dialog
				.findViewById(R.id.dialogButtonDelete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				savedRefsUtil.removeSavedReference(savedRoadRef);
				// Reloads before dismissing so the list no longer shows the removed reference.
				updateList();
				dialog.dismiss();
			}
		});

	}

	/**
	 * Initializes the navigate-to-button. When pressed, the NavigationUtil navigates to the given
	 * RoadRef, and the dialog is closed.
	 *
	 * @param dialog
	 *            The dialog to set up the button for
	 * @param savedRoadRef
	 *            The RoadRef the dialog leads to
	 */
	private void initNavigateToButton(final Dialog dialog,
			final TimestampedRoadRef savedRoadRef) {
		// Read when the dialog is set up, not when the button is pressed.
		final PositionParcel posParcel = savedRoadRef.getPositionParcel();
		final ShowSavedRefsActivity context = this;
		Button navigateToButton = (Button) dialog
				.findViewById(R.id.dialogButtonNavigateTo);
		navigateToButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NavigationUtil.navigateTo(context, posParcel);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Set the list of saved RoadRefs and corresponding checkboxes
	 */
	private void updateList() {
		log.debug("Loading list of saved roadrefs");
		savedRefsUtil.updateSavedRoadRefs();
		adapter.clear();
		// Fresh row states, set again as the boxes are checked.
		checkedRows = new SparseBooleanArray();
		// With no persisted references the list stays empty.
		if (savedRefsUtil.getNumberOfPersistedRefs() > 0) {
			for (TimestampedRoadRef savedRoadRef : savedRefsUtil.getSavedRoadRefs()) {
				log.debug("Loading {}", savedRoadRef.toString());
				adapter.add(savedRoadRef);
			}
		}
	}

	/** Share the saved road references, or only the selected ones. */
	private void shareSavedRoadrefs(final boolean sharingSelected) {
		List<TimestampedRoadRef> savedRoadRefs = savedRefsUtil.getSavedRoadRefs();
		if (sharingSelected) {
			savedRoadRefs = getCheckedRoadRefs();
		}
		// With nothing to share, no CSV text or KML file is produced.
		if (savedRoadRefs.size() <= 0) {
			return;
		}

		StringBuilder sb;
		// Semicolon-separated text with a header line, one line per reference.
		sb = new StringBuilder(RoadRefFormatter.getTimestampedRoadRefCSVHeader(";"));
		sb.append("\n");
		for (TimestampedRoadRef roadRef : savedRoadRefs) {
			sb.append(RoadRefFormatter.timestampedRoadRefToCSV(roadRef, ";", roadNetAndFormat));
			sb.append("\n");
		}

		String kml = KmlGenerator.makeKml(savedRoadRefs, roadNetAndFormat);
		// The KML goes to a temp file that is passed along with the CSV text.
		final File file = ShareUtil.getTempFile("Vegviseren", ".kml", this);
		FileWriter fw = null;
		// A file that can't be made or written is told, and nothing is shared. A close failure is
		// only printed.
		try {
			if (file == null) {
				throw new IOException("The KML file could not be made");
			}
			fw = new FileWriter(file);
			fw.write(kml);
		} catch (IOException e) {
			log.error("Could not write the KML file", e);
			Toast.makeText(this, R.string.share_failed, Toast.LENGTH_LONG).show();
			return;
		} finally {
			// Closed in finally so the writer is released even when writing throws.
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		ShareUtil.shareKml(this,
				123, sb.toString(), file);

	}

	private void showSavedRoadrefsInMap() {
		try {
			// With no saved references the throw goes straight to the catch, and no map is opened.
			if (savedRefsUtil.getNumberOfPersistedRefs() <= 0) {
				throw new Exception("No saved roadrefs");
			}

			List<TimestampedRoadRef> savedRoadRefs = getCheckedRoadRefs();
			// With no boxes checked, all saved references are shown.
			if (savedRoadRefs.size() <= 0) {
				savedRoadRefs = savedRefsUtil.getSavedRoadRefs();
			}
			startActivity(SavedRefsUtil.createSavedRefIntent(this, savedRoadRefs));
		} catch (Exception e) {
			log.debug("Error creating intent.", e);
		}
	}

	/**
	 * Get a list of road references with a checkbox which is checked
	 *
	 * @return The list of road references
	 */
	private List<TimestampedRoadRef> getCheckedRoadRefs() {
		List<TimestampedRoadRef> result = new LinkedList<TimestampedRoadRef>();

		for (int i = 0; i < checkedRows.size(); i++) {
			if (checkedRows.valueAt(i)) {
				// Row states are kept by position, which is the saved reference's index, in
				// ascending order.
				TimestampedRoadRef savedRoadRef = savedRefsUtil.getSavedRefAtIndex(checkedRows.keyAt(i));
				result.add(savedRoadRef);
			}
		}
		return result;
	}

	/** Class handling the adapter and list. */
	class TimestampedRoadRefRowAdapter extends ArrayAdapter<TimestampedRoadRef> {
		final List<TimestampedRoadRef> roadRefs;

		/** Simple constructor just calling super constructor. */
		TimestampedRoadRefRowAdapter(final Context context, final int resource,
				final int textViewResourceId, final List<TimestampedRoadRef> roadRefs) {
			super(context, resource, textViewResourceId, roadRefs);
			// Kept as the same list given to super, so roadRefs.get(position) reads the entries
			// the adapter shows.
			this.roadRefs = roadRefs;
		}

		/** Fills a row with road name, road reference, time and a checkbox. */
		@Override public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			final TimestampedRoadRef roadRef = roadRefs.get(position);
			TextView name = view.findViewById(R.id.row_roadname);
			String newName = roadRef.getParcel().getName();
			// A null or empty name becomes a single space, so the name view always gets non-empty
			// text.
			if (newName == null || newName.length() == 0) {
				newName = " ";
			}
			name.setText(newName);
			TextView roadref = view.findViewById(R.id.row_roadref);
			roadref.setText(RoadRefFormatter.format(roadRef.getParcel(), roadNetAndFormat));
			TextView time = view.findViewById(R.id.row_time);
			time.setVisibility(View.VISIBLE);
			time.setText(roadRef.getTimestamp());
			// Only traffic type G makes the marker visible. Other rows hide it, since a recycled
			// row may have shown it.
			TextView gsRoad = view.findViewById(R.id.isGsRoad);
			if (roadRef.getTrafficType() == RoadParcel.TrafficType.G) {
				gsRoad.setVisibility(View.VISIBLE);
			} else {
				gsRoad.setVisibility(View.GONE);
			}

			// A recycled row's box shows this position's state, and its changes go to this position.
			CheckBox checkBox = view.findViewById(R.id.row_checkbox);
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(checkedRows.get(position));
			checkBox.setOnCheckedChangeListener((box, isChecked) -> checkedRows.put(position, isChecked));
			return view;
		}
	}
}
