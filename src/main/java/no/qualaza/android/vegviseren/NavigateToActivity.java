/*
 * Screen where the user types a road reference, turns it into a position through the bound
 * IVegviserenService, and then either starts navigation to that position or opens it in the map as
 * a saved reference. onCreate picks the layout and the old or new reference form from stored
 * settings. onStart starts and binds the service. The spinners are filled only in
 * onServiceConnected, because county and municipality lists come from the service. A click builds
 * a RoadRefParcel from the form and hands it to GetPositionForRoadRefTask, which looks it up off
 * the main thread and reports back through onPostExecute.
 */
package no.qualaza.android.vegviseren;

import static no.qualaza.android.vegviseren.service.parcel.RoadRefParcel.RoadRefType.INTERSECTION;
import static no.qualaza.android.vegviseren.service.parcel.RoadRefParcel.RoadRefType.MAIN_ROAD;
import static no.qualaza.android.vegviseren.service.parcel.RoadRefParcel.RoadRefType.OLD_SYSTEM;
import static no.qualaza.android.vegviseren.service.parcel.RoadRefParcel.RoadRefType.SIDE_AREA;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import java.util.ArrayList;
import java.util.List;

import no.qualaza.android.vegviseren.service.IVegviserenService;
import no.qualaza.android.vegviseren.service.Parsels;
import no.qualaza.android.vegviseren.service.parcel.IntersectionSideAreaData;
import no.qualaza.android.vegviseren.service.parcel.MunicipalityParcel;
import no.qualaza.android.vegviseren.service.parcel.PositionParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadRefParcel;
import no.qualaza.android.vegviseren.util.ActionBarUtil;
import no.qualaza.android.vegviseren.util.CountyMunicipalityInfo;
import no.qualaza.android.vegviseren.util.MapRoadRef;
import no.qualaza.android.vegviseren.util.NavigationUtil;
import no.qualaza.android.vegviseren.util.NightModeUtil;
import no.qualaza.android.vegviseren.util.SavedRefsUtil;
import no.qualaza.android.vegviseren.util.ServiceStarter;
import no.qualaza.android.vegviseren.util.SharedPreferenceStorage;
import no.qualaza.android.vegviseren.util.Storage;
import no.qualaza.android.vegviseren.util.TimestampedRoadRef;
import no.qualaza.android.vegviseren.util.VegViserenComm;
import no.qualaza.foglight.Tracker;
import no.qualaza.foglight.domain.Position;
import no.qualaza.foglight.mapmatching.MappedRoadRef;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NavigateToActivity extends AppCompatActivity implements View.OnClickListener, ServiceConnection {
    /**
     * The logger is named by a fixed string rather than by this class.
     */
    private static final Logger log = LoggerFactory.getLogger("VegViserenActivity");
    /**
     * Checkbox states kept in fields so that initCheckboxes can restore them each time the service
     * reconnects and the form is rebuilt; the checkbox listeners keep them current.
     */
    private boolean isSideareaChecked = false;
    private boolean isIntersectionChecked = false;
    private Spinner mCategorySpinner;
    private ArrayAdapter<CharSequence> mCategoryAdapter;
    /**
     * Set on each click to tell the navigate button from the map button; GetPositionForRoadRefTask
     * copies it when it is created.
     */
    private boolean navigateToIsClicked = false;
    private Spinner mCountySpinner;
    private ArrayAdapter<MunicipalityParcel> mCountyAdapter;
    private Spinner mMunicipalitySpinner;
    private EditText mRoadNumberView;
    private EditText mSectionView;
    private EditText mSubSectionView;
    private TextView mSectionLabel;
    private TextView mSubSectionLabel;
    private EditText mMeterView;
    private TextView mStatusView;
    private TextView mMunicipality;
    private TextView mCounty;
    private TextView mErrorView;
    private Spinner mStatusSpinner;
    private ArrayAdapter<CharSequence> mStatusAdapter;
    /**
     * Text for the success toast: set from the entered reference on click, and replaced by the
     * map-matched reference when the map path builds its intent.
     */
    private String roadRefToastString;
    /**
     * Last reference submitted; setRoadRef prefers it, so the form comes back filled after the
     * service reconnects.
     */
    private RoadRefParcel previousRoadRef;
    private TextView mRoadSubSystemSectionLabel;
    private EditText mRoadSubSystemSectionView;
    private TextView mRoadSubSystemMeterLabel;
    private EditText mRoadSubSystemMeterView;
    /**
     * Null until onServiceConnected and again after unbinding or disconnect; every service call
     * below depends on it.
     */
    private IVegviserenService service;
    /**
     * True when the stored format is one of the two new-system formats; it selects the field set,
     * status list, category rules and parcel builder.
     */
    private boolean mUseV2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews and the action bar setup, because it sets the content view and
        // toolbar that findViewById and getSupportActionBar rely on.
        setFormatAndNightMode();
        ActionBarUtil.initActionBar(getSupportActionBar() , getString(R.string.navigate_to));
        initViews();
        // Spinners are not set up here; they wait for the service connection.
        initNavigateButton();
    }

    private void setFormatAndNightMode() {
        Storage storage = new SharedPreferenceStorage(this);
        boolean isNight = storage.getNightMode();
        String format = storage.getRoadNetAndFormat();
        // Any format other than the two new-system constants, whether long or short, falls back to
        // the old form.
        mUseV2 =  format.equals(VegViserenApp.NEW_SYSTEM_LONG) || format.equals(VegViserenApp.NEW_SYSTEM_SHORT);
        NightModeUtil.setContentViewAndToolbar(this, isNight, R.layout.navigate_activity, R.id.navigate_toolbar);
    }

    private void initViews() {
        mRoadNumberView = (EditText) findViewById(R.id.roadnumber_edit);
        mSectionView = (EditText) findViewById(R.id.roadsection_edit);
        mSubSectionView = (EditText) findViewById(R.id.roadsubsection_edit);
        mMeterView = (EditText) findViewById(R.id.roadmeter_edit);

        mSectionLabel = (TextView) findViewById(R.id.roadsection);
        mSubSectionLabel = (TextView) findViewById(R.id.roadsubsection);
        mMunicipality = (TextView) findViewById(R.id.municipality);

        mErrorView = (TextView) findViewById(R.id.error_message);
        mMunicipalitySpinner = (Spinner) findViewById(R.id.municipality_spinner);
        mStatusSpinner = (Spinner) findViewById(R.id.roadstatus_spinner);
        mStatusView = (TextView) findViewById(R.id.roadstatus);

        mCategorySpinner = (Spinner) findViewById(R.id.roadcategory_spinner);
        mCountySpinner = (Spinner) findViewById(R.id.county_spinner);
        mCounty = (TextView) findViewById(R.id.county);

        mRoadSubSystemSectionLabel = (TextView) findViewById(R.id.intersection_sidearea_sub_section);
        mRoadSubSystemSectionView = (EditText) findViewById(R.id.intersection_sidearea_sub_section_edit);
        mRoadSubSystemMeterLabel = (TextView) findViewById(R.id.intersection_sidearea_meter);
        mRoadSubSystemMeterView = (EditText) findViewById(R.id.intersection_sidearea_meter_edit);


    }

    private void initNavigateButton() {
        Button navigateButton = (Button)this.findViewById(R.id.navigate_button);
        Button setInMapButton = (Button)this.findViewById(R.id.map_button);
        navigateButton.setOnClickListener(NavigateToActivity.this);
        setInMapButton.setOnClickListener(NavigateToActivity.this);
    }

    /**
     * Order matters: setRoadRef looks up items in the county, category and status adapters, so
     * they must all exist first.
     */
    private void initSpinners() {
        initCountySpinner();
        initCategorySpinner();
        initStatusSpinner();
        setRoadRef();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The service is started explicitly, because the bind below passes flags 0, which does not
        // create the service.
        Intent serviceIntent = ServiceStarter.startVegViserenService(NavigateToActivity.this);
        log.debug("Binding to service");
        boolean result = bindService(serviceIntent, this, 0);
        // A failed bind is only logged; the screen stays up with empty county and municipality
        // lists.
        if (!result) {
            log.warn("Binding to service failed");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only unbinds when connected; nulling the field keeps onDestroy from unbinding a second
        // time.
        if (service != null) {
            log.debug("Unbinding from service");
            unbindService(this);
            service = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        log.debug("Option menu item group {} item {}", item.getGroupId(), item.getItemId());
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            // With no parent intent the press is still consumed and nothing happens.
            if (upIntent != null) {
                NavUtils.navigateUpTo(this, upIntent);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initStatusSpinner() {
        // The new system offers the phase list and the old system the status list;
        // updateCategoryAndStatusSpinners matches the stored status against whichever list is
        // loaded.
        if(mUseV2){
            mStatusAdapter = ArrayAdapter.createFromResource(this,
                    R.array.roadphase_array, android.R.layout.simple_spinner_item);
        } else {
            mStatusAdapter = ArrayAdapter.createFromResource(this,
                    R.array.roadstatus_array, android.R.layout.simple_spinner_item);

        }
        mStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mStatusSpinner.setAdapter(mStatusAdapter);
    }

    private void initCategorySpinner() {
        mCategoryAdapter = ArrayAdapter.createFromResource(this,
                R.array.roadcategory_array, android.R.layout.simple_spinner_item);
        mCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCategorySpinner.setAdapter(mCategoryAdapter);

        mCategorySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                CharSequence category = mCategoryAdapter.getItem(position);
                // Note the direction: the literal is searched for the selected text, so "S"
                // matches only a category of exactly "S" (or empty), and "ERF" matches "E", "R",
                // "F" or runs of those letters. In the old system, S only shows a toast and leaves
                // visibility unchanged.
                if(!mUseV2 && category != null && "S".contains(category)) {
                    Toast.makeText(NavigateToActivity.this, getString(R.string.navigate_to_sv), Toast.LENGTH_SHORT).show();
                } else if (!mUseV2 && category != null &&  "ERF".contains(category)) {
                    // Old system E/R/F roads hide the municipality but keep the county, which
                    // matches getCounty still reading the county spinner there.
                    setSpinnerVisibility(View.GONE, View.VISIBLE);
                } else if (mUseV2 && category != null &&  "ERF".contains(category)) {
                    // New system E/R/F roads hide both, and getCounty and getMunicipality send 0
                    // for them.
                    setSpinnerVisibility(View.GONE, View.GONE);
                } else {
                    setSpinnerVisibility(View.VISIBLE, View.VISIBLE);
                }
            }

            @Override    public void onNothingSelected(AdapterView<?> parentView) {
                // Only the municipality spinner is hidden here; its label and the county views
                // keep their state.
                mMunicipalitySpinner.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Each label is switched together with its spinner so that a title never shows without its
     * input.
     */
    private void setSpinnerVisibility(int municipalityVisibility, int countyVisibility) {
        mMunicipality.setVisibility(municipalityVisibility);
        mMunicipalitySpinner.setVisibility(municipalityVisibility);
        mCountySpinner.setVisibility(countyVisibility);
        mCounty.setVisibility(countyVisibility);
    }

    private void initCountySpinner() {
        List<MunicipalityParcel> counties = getCounties();

        mCountyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, counties);
        mCountyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCountySpinner.setAdapter(mCountyAdapter);
        mCountySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                MunicipalityParcel county = mCountyAdapter.getItem(position);
                // With no county item, 0 is passed on, and the service is then asked for
                // municipalities of county 0.
                int countyId = 0;
                if (county != null) {
                    countyId = county.getCounty();
                }
                // Municipality id 0 means no preselection; the first municipality of the county
                // ends up selected.
                updateMunicipalitySpinner(countyId, 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                updateMunicipalitySpinner(0, 0);
            }
        });
    }

    /**
     * Any failure, including a call made while the service is null, gives an empty county list
     * instead of an exception.
     */
    private List<MunicipalityParcel> getCounties() {
        try {
            return service.getCounties();
        } catch (Exception t) {
            log.warn("Could not get list of counties", t);
            return new ArrayList<>();
        }
    }

    /**
     * Returns null on failure, which getMunicipalityAdapter treats like an empty list.
     */
    private List<MunicipalityParcel> getMunicipalities(int county) {
        try {
            return service.getMunicipalities(county);
        } catch (Exception t) {
            log.warn("Could not get list of municipalities", t);
            return null;
        }
    }

    /**
     * Replaces the municipality list for a county and, when municipalityId is nonzero, selects
     * that municipality.
     */
    private void updateMunicipalitySpinner(int countyId, int municipalityId) {
        ArrayAdapter<MunicipalityParcel> adapter = getMunicipalityAdapter(countyId);
        // Adapters set here are never empty, because getMunicipalityAdapter returns null for empty
        // lists, so index 0 exists whenever there is an adapter; with no adapter this is null.
        MunicipalityParcel current = (MunicipalityParcel) mMunicipalitySpinner.getItemAtPosition(0);
        // Placeholder with municipality 0 stands in for "no list" so the comparison below still
        // works.
        MunicipalityParcel updated = (adapter != null) ? adapter.getItem(0) : new MunicipalityParcel(0, 0, "");

        // Lists are compared by their first municipality id: if both start with, say, 301, the
        // list is taken to be for the same county and is left alone together with its current
        // selection. A repeat call for the county already shown therefore does not reset a
        // municipality chosen by an earlier call.
        if (current != null && updated != null && current.getMunicipality() == updated.getMunicipality()) {
            return;
        }

        mMunicipalitySpinner.setAdapter(adapter);
        // Without a wanted municipality or a list, the spinner keeps its default first item.
        if (countyId == 0 || municipalityId == 0 || adapter == null) {
            return;
        }
        // If the id is not in the list, the selection stays at the first item.
        for (int i = 0; i < adapter.getCount(); i++) {
            MunicipalityParcel elem = adapter.getItem(i);
            if (elem != null && municipalityId == elem.getMunicipality()) {
                mMunicipalitySpinner.setSelection(i);
                return;
            }
        }
    }

    private ArrayAdapter<MunicipalityParcel> getMunicipalityAdapter(int countyId) {
        List<MunicipalityParcel> municipalities = getMunicipalities(countyId);
        if (municipalities == null || municipalities.isEmpty()) {
            return null;
        }
        ArrayAdapter<MunicipalityParcel> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, municipalities);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Selects the county with the given id; if none matches, the current selection stays.
     */
    private void updateCountySpinner(int county) {
        for (int i = 0; i < mCountyAdapter.getCount(); i++) {
            if (county == mCountyAdapter.getItem(i).getCounty()) {
                mCountySpinner.setSelection(i);
                return;
            }
        }
    }

    /**
     * Priority: the last submitted reference, then the EXTRAKEY_ROADREF intent extra, then an empty form
     * for the stored format.
     */
    private void setRoadRef() {
        // A MapRoadRef passed by the caller, turned into a parcel only when no earlier submission
        // exists.
        MapRoadRef roadRef = (MapRoadRef)getIntent().getSerializableExtra(VegViserenApp.EXTRAKEY_ROADREF);
        if(previousRoadRef != null) {
            updateGuiForRoadRef(previousRoadRef);
        } else if(roadRef != null){

            updateGuiForRoadRef(roadRef.buildRoadRefParcel());
        } else if(mUseV2) {
            updateGuiForV2();
        } else {
            updateGuiForV1();
        }
    }

    /**
     * Switches the form to the right field set first, then fills spinners and text fields from the
     * reference. The subsection is only shown and filled in the new system.
     */
    private void updateGuiForRoadRef(RoadRefParcel previousRoadRef) {
        if(mUseV2) {
            updateGuiForV2();
            mSubSectionView.setText(Integer.toString(previousRoadRef.getSubSection()));
        } else {
            updateGuiForV1();
        }
        updateCountyAndMunicipalitySpinners(previousRoadRef);
        setRoadNumberSectionAndMeter(previousRoadRef);
        updateCategoryAndStatusSpinners(previousRoadRef);
    }

    private void updateCategoryAndStatusSpinners(RoadRefParcel previousRoadRef) {
        // Items are matched by text equality with the parcel's category and status; a value not in
        // the list leaves the spinner as it is.
        for (int i = 0; i < mCategoryAdapter.getCount(); i++) {
            if(mCategoryAdapter.getItem(i).equals(previousRoadRef.getRoadParcel().getCategory())) {
                mCategorySpinner.setSelection(i);
                break;
            }
        }
        for (int i = 0; i < mStatusAdapter.getCount(); i++) {
            if(mStatusAdapter.getItem(i).equals(previousRoadRef.getRoadParcel().getStatus())) {
                mStatusSpinner.setSelection(i);
                break;
            }
        }
    }

    private void setRoadNumberSectionAndMeter(RoadRefParcel previousRoadRef) {
        // Numbers are written as plain decimal text, so getIntFromTextView can parse them back
        // unchanged.
        mRoadNumberView.setText(Integer.toString(previousRoadRef.getRoadParcel().getNumber()));
        mSectionView.setText(Integer.toString(previousRoadRef.getSection()));
        mMeterView.setText(Integer.toString(previousRoadRef.getMeter()));
    }

    private void updateCountyAndMunicipalitySpinners(RoadRefParcel previousRoadRef) {
        int county = previousRoadRef.getRoadParcel().getCounty();
        updateCountySpinner(county);
        // Municipality ids of 0 or below are passed as 0, meaning no preselection.
        if(previousRoadRef.getRoadParcel().getMunicipality() > 0) {
            updateMunicipalitySpinner(county, previousRoadRef.getRoadParcel().getMunicipality());
        } else {
            updateMunicipalitySpinner(county, 0);
        }
    }

    private void updateGuiForV2() {
        mSectionLabel.setText(R.string.section_number_label);
        mStatusView.setVisibility(View.VISIBLE);
        mStatusSpinner.setVisibility(View.VISIBLE);
        findViewById(R.id.isIntersectionOrSideAreaLabel_layout).setVisibility(View.VISIBLE);
        mSubSectionLabel.setVisibility(View.VISIBLE);
        mSubSectionView.setVisibility(View.VISIBLE);
    }

    private void updateGuiForV1() {
        mSectionLabel.setText(R.string.HP);
        // The old form sets the status label text but does not change the status views'
        // visibility.
        mStatusView.setText(R.string.status);
        findViewById(R.id.isIntersectionOrSideAreaLabel_layout).setVisibility(View.GONE);
        mSubSectionLabel.setVisibility(View.GONE);
        mSubSectionView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Hides any message from an earlier attempt before the new one starts.
        mErrorView.setVisibility(View.INVISIBLE);

        if(view.getId() == R.id.navigate_button) {
            setNavigateToIsClicked(true);
        } else {
            setNavigateToIsClicked(false);
        }

        RoadRefParcel ref;
        // Any failure while reading the form, whether a parse error or a missing selection, ends
        // up as the invalid-field message, and nothing is sent.
        try {
            ref = getRoadRefParcel();
        } catch (Exception e) {
            mErrorView.setText(getString(R.string.invalid_field));
            mErrorView.setVisibility(View.VISIBLE);
            return;
        }

        // The task runs the lookup off the main thread; the fields below are set right away,
        // before the lookup finishes.
        new GetPositionForRoadRefTask().execute(ref);
        roadRefToastString = ref.toString();
        // Saved only for input that parsed, so the form can be restored later even if the lookup
        // fails.
        previousRoadRef = ref;
    }

    private RoadRefParcel getRoadRefParcel() {
        if(mUseV2 ) {
            return getRoadRefParcelV2();
        }
        return getRoadRefParcelV1();
    }

    /**
     * Road, section and meter must all parse or the call throws. A missing county or municipality
     * selection gives Integer.MIN_VALUE rather than an error.
     */
    private RoadRefParcel getRoadRefParcelV1() {
        String category = getStringFromSpinner(mCategorySpinner);
        int county = getCounty(category);
        int municipality = getMunicipality(category);
        String status = getStringFromSpinner(mStatusSpinner);
        int road = getIntFromTextView(mRoadNumberView);
        int section = getIntFromTextView(mSectionView);
        int meter = getIntFromTextView(mMeterView);
        RoadParcel roadParcel = new RoadParcel(county, municipality, category, status, road);
        // The empty string and 0.0 are passed as fixed extra values; the lookup uses only the road
        // data, section and meter.
        return new RoadRefParcel(roadParcel, section, meter, "", 0.0);
    }

    /**
     * Same as the old builder, plus subsection, reference type and the intersection or side-area
     * section and meter.
     */
    private RoadRefParcel getRoadRefParcelV2() {
        String category = getStringFromSpinner(mCategorySpinner);
        String status = getStringFromSpinner(mStatusSpinner);
        int county = getCounty(category);
        int municipality = getMunicipality(category);
        int road = getIntFromTextView(mRoadNumberView);
        int section = getIntFromTextView(mSectionView);
        RoadRefParcel.RoadRefType refType = getRoadRefType();
        int subSection = getSubSection(refType);
        int meter = getMeter(refType);
        int subIntersectionOrSideAreaSection = 0;
        int subIntersectionOrSideAreaMeter = 0;
        // For an intersection or side area, both subsystem fields must parse or the call throws;
        // for a main road they stay 0.
        if(refType != MAIN_ROAD ) {
            subIntersectionOrSideAreaSection = getIntFromTextView(mRoadSubSystemSectionView);
            subIntersectionOrSideAreaMeter = getIntFromTextView(mRoadSubSystemMeterView);
        }
        RoadParcel roadParcel = new RoadParcel(county, municipality, category, status, road, null);
        return new RoadRefParcel(roadParcel, section, subSection, meter, "", 0.0, new IntersectionSideAreaData(subIntersectionOrSideAreaSection,subIntersectionOrSideAreaMeter) , refType);
    }

    /**
     * A blank or invalid meter is allowed only for an intersection or side area, where it becomes
     * 0. For a main road the error goes on up to onClick. Focus still moves to the meter field in
     * both cases.
     */
    private int getMeter(RoadRefParcel.RoadRefType refType) {
        int meter;
        try {
            meter = getIntFromTextView(mMeterView);
        } catch (NumberFormatException e) {
            if(refType == INTERSECTION || refType == SIDE_AREA) {
                meter = 0;
            } else {
                throw new NumberFormatException();
            }
        }
        return meter;
    }

    /**
     * Same rule as getMeter, but an intersection or side area defaults to subsection 1; for
     * example, an intersection with an empty subsection field is sent as subsection 1, meter 0.
     */
    private int getSubSection(RoadRefParcel.RoadRefType refType) {
        int subSection;
        try {
            subSection = getIntFromTextView(mSubSectionView);
        } catch (NumberFormatException e) {
            if(refType == INTERSECTION || refType == SIDE_AREA) {
                subSection = 1;
            } else {
               throw new NumberFormatException();
            }
        }
        return subSection;
    }

    private int getCounty(String category ) {
        int county;
        // Only the new system drops the county for E/R/F categories; the old system always sends
        // the selected county.
        if(mUseV2 && isERF(category)) {
            county = 0;
        } else {
            MunicipalityParcel countyObj = (MunicipalityParcel) mCountySpinner.getSelectedItem();
            // Integer.MIN_VALUE marks "no county selected" and is sent on as it is.
            county = countyObj != null ?  countyObj.getCounty() : Integer.MIN_VALUE;
        }
        return county;
    }

    /**
     * True when the category text contains E, R or F anywhere. A null category throws here, which
     * onClick reports as an invalid field.
     */
    private boolean isERF(String category) {
        return category.contains("E") || category.contains("R") || category.contains("F");
    }

    private int getMunicipality(String category) {
        int municipality;
        // E/R/F categories send municipality 0 in both systems, matching the hidden municipality
        // spinner.
        if(isERF(category)) {
            municipality = 0;
        } else {
            MunicipalityParcel municipalityObj = (MunicipalityParcel) mMunicipalitySpinner.getSelectedItem();
            municipality = municipalityObj != null ? municipalityObj.getMunicipality() : Integer.MIN_VALUE;
        }
        return municipality;
    }

    private String getStringFromSpinner(Spinner spinner) {
        // Spinner items come from string-array resources, hence the cast; with no selection this
        // is null.
        return (String) spinner.getSelectedItem();
    }

    /**
     * Empty or non-numeric text, such as "12a", moves focus to the failing field so the user sees
     * which one is wrong, then throws a new NumberFormatException.
     */
    private int getIntFromTextView(TextView textView) {
        String string = textView.getText().toString();
        try{
            return Integer.parseInt(string);
        } catch (NumberFormatException e){
            textView.requestFocus();
            throw new NumberFormatException();
        }
    }


    private RoadRefParcel.RoadRefType getRoadRefType() {
        if (!mUseV2)
            return OLD_SYSTEM;

        return getNewSystemType();
    }

    /**
     * Intersection is checked first; the checkbox listeners keep at most one box checked, so this
     * order only matters if both were somehow set.
     */
    private RoadRefParcel.RoadRefType getNewSystemType() {
        if (isIntersection()) {
            return INTERSECTION;
        } else if (isSideArea()) {
            return SIDE_AREA;
        }
        return MAIN_ROAD;
    }

    private boolean isIntersection() {
        CheckBox isIntersection = (CheckBox) findViewById(R.id.intersection_checkbox);
        return isIntersection.isChecked();
    }

    private boolean isSideArea() {
        CheckBox isSideArea= (CheckBox) findViewById(R.id.side_area_checkbox);
        return isSideArea.isChecked();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (service != null) {
            log.debug("Unbinding from service");
            unbindService(this);
            service = null;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder iService) {
        log.debug("Service connected");
        // Converts the binder into the AIDL proxy used for every later call.
        this.service = IVegviserenService.Stub.asInterface(iService);
        // Spinners and checkboxes are built here, not in onCreate, because they need the service.
        // Each reconnect rebuilds them and restores previousRoadRef.
        initSpinners();
        initCheckboxes();
    }

    private void initCheckboxes() {
        CheckBox isIntersection = (CheckBox) findViewById(R.id.intersection_checkbox);
        CheckBox isSideArea = (CheckBox) findViewById(R.id.side_area_checkbox);
        // The saved states are applied before the listeners are attached, so restoring them does
        // not run the layout methods.
        isIntersection.setChecked(isIntersectionChecked);
        isSideArea.setChecked(isSideareaChecked);
        initCheckboxListeners(isIntersection, isSideArea);
    }

    private void initCheckboxListeners(final CheckBox intersectionCheckbox, final CheckBox sideAreaCheckbox) {
        intersectionCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking one box unchecks the other inside the layout method, which fires the
                // other box's listener with false. That listener finds this box checked and skips
                // the main-road reset, so the subsystem fields stay visible.
                if (isChecked) {
                    setIntersectionLayout();
                } else if (!sideAreaCheckbox.isChecked()) {
                    setMainRoadLayout();
                }
                isIntersectionChecked = isChecked;
            }
        });
        sideAreaCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setSideAreaLayout();
                } else if (!intersectionCheckbox.isChecked()) {
                    setMainRoadLayout();
                }
                isSideareaChecked = isChecked;
            }
        });
    }

    /**
     * Used only when both boxes are unchecked: puts back the main-road labels, clears hints, and
     * hides the subsystem fields, which getRoadRefParcelV2 then skips for MAIN_ROAD.
     */
    private void setMainRoadLayout() {
        mSectionLabel.setText(R.string.section_number_label);
        mSubSectionLabel.setText(R.string.sub_section_number_label);
        mMeterView.setHint("");
        mSubSectionView.setHint("");
        mRoadSubSystemSectionLabel.setText(R.string.intersection_sub_section_label);
        mRoadSubSystemMeterLabel.setText(R.string.intersection_meter_label);
        mRoadSubSystemMeterLabel.setVisibility(View.GONE); // hide entire intersection label and edittext text field
        mRoadSubSystemSectionLabel.setVisibility(View.GONE);
        mRoadSubSystemMeterView.setVisibility(View.GONE);
        mRoadSubSystemSectionView.setVisibility(View.GONE);
    }

    private void setIntersectionLayout() {
        ((CheckBox) findViewById(R.id.side_area_checkbox)).setChecked(false);
        mRoadSubSystemSectionLabel.setText(R.string.intersection_sub_section_label);
        mRoadSubSystemMeterLabel.setText(R.string.intersection_meter_label);
        mRoadSubSystemMeterLabel.setVisibility(View.VISIBLE);
        mRoadSubSystemSectionLabel.setVisibility(View.VISIBLE);
        mRoadSubSystemMeterView.setVisibility(View.VISIBLE);
        mRoadSubSystemSectionView.setVisibility(View.VISIBLE);
    }

    private void setSideAreaLayout() {
        CheckBox isIntersection = (CheckBox) findViewById(R.id.intersection_checkbox);
        mRoadSubSystemSectionLabel.setText(R.string.side_area_sub_section_label);
        mRoadSubSystemMeterLabel.setText(R.string.side_area_meter_label);
        mRoadSubSystemMeterLabel.setVisibility(View.VISIBLE);
        mRoadSubSystemSectionLabel.setVisibility(View.VISIBLE);
        mRoadSubSystemMeterView.setVisibility(View.VISIBLE);
        mRoadSubSystemSectionView.setVisibility(View.VISIBLE);
        // Unchecked last; the intersection listener then sees side area checked and keeps this
        // layout.
        isIntersection.setChecked(false);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        log.debug("Service disconnected");
        // Later service calls in this screen will fail and be caught until a new connection
        // arrives.
        this.service = null;
    }

    // Results are 0 on success, otherwise the id of the error string to show
    private class GetPositionForRoadRefTask extends AsyncTask<RoadRefParcel, Integer, Long> {
        // The button clicked when the task was made; a later click has a task of its own.
        private final boolean navigateTo = getNavigateToIsClicked();

        @Override
        protected Long doInBackground(RoadRefParcel... roadRefs) {
            try {
                return tryToGetPositionForRoadRef(roadRefs[0]);
            } catch (Exception e) {
                try{
                    return tryToGetPositionForRoadRef(roadRefs[0]);
                } catch (Exception t) {
                    log.error("Unable to convert roadref to position did two attempts", t);
                    return (long) R.string.roadref_lookup_failed;
                }
            }
        }

        private long tryToGetPositionForRoadRef(RoadRefParcel roadRef) throws Exception {
            // A null position means the service found no coordinates for the reference.
            PositionParcel position = service.getPositionForRoadRef(roadRef);
            if (position != null) {
                // The button flag was read when the task was made, on the main thread.
                Intent intent = navigateTo ? NavigationUtil.getNavigateToIntent(position) : getShowInMapIntent(position, roadRef);
                try {
                    // Started from the background thread; the return value only says whether an
                    // activity was found.
                    startActivity(intent);
                    return 0;
                } catch (ActivityNotFoundException t) {
                    // No app can handle the intent, for example no navigation app for the navigate
                    // intent.
                    return (long) R.string.navigation_not_supported;
                }
            } else {
                return (long) R.string.no_coordinates_for_roadref;
            }
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            // Nonzero results are string resource ids, converted back to int for getString; 0
            // means an activity was started.
            if (result != null && result != 0) {
                showErrorMessage(getString(result.intValue()));
            } else if(result != null && result == 0) {
                showNavigatingToast();
            }
        }
    }

    private void showErrorMessage(CharSequence errorMessage) {
        mErrorView.setText(errorMessage);
        mErrorView.setVisibility(View.VISIBLE);
    }

    private boolean getNavigateToIsClicked() {
        return navigateToIsClicked;
    }

    private void setNavigateToIsClicked(boolean navigateToIsClicked) {
        this.navigateToIsClicked = navigateToIsClicked;
    }

    /**
     * Builds the map intent: maps the position back onto the road network with a fresh tracker,
     * stores the matched reference as toast text, and wraps it as a one-item saved-reference list.
     */
    private Intent getShowInMapIntent(PositionParcel position, RoadRefParcel roadRefParcel) {
        VegViserenComm vegViserenComm = new VegViserenComm(getApplicationContext(), null);
        Tracker tracker = vegViserenComm.createTracker(getApplicationContext());
        MappedRoadRef roadRef = getRoadRef(tracker, position, roadRefParcel);
        roadRefToastString = roadRef.toString();
        List<TimestampedRoadRef> roadRefList = createTimeStampedRoadRefList(roadRef);
        return SavedRefsUtil.createSavedRefIntent(getApplicationContext(), roadRefList);
    }

    private MappedRoadRef getRoadRef(Tracker tracker, PositionParcel position, RoadRefParcel roadRefParcel) {
        // The tracker's first match may be a nearby road rather than the one typed, so it is
        // checked against the entry.
        MappedRoadRef roadRef = tracker.map(new Position(position.getEasting(), position.getNorthing()));
        if(!isEqual(roadRef, roadRefParcel)){
            List<MappedRoadRef> candidates = tracker.getLastCandidates();
            // There is no break, so the last candidate that matches wins; if none matches, the
            // tracker's first result is kept.
            for (MappedRoadRef candidate : candidates) {
                if(isEqual(candidate, roadRefParcel)){
                    roadRef = candidate;
                }
            }
        }
        return roadRef;
    }

    private List<TimestampedRoadRef> createTimeStampedRoadRefList(MappedRoadRef roadRef) {
        // The matched reference is turned back into a parcel so county and municipality info can
        // be looked up through the service.
        RoadRefParcel roadRefParcel = Parsels.createRoadRefParcel(roadRef);
        CountyMunicipalityInfo countyMunicipalityInfo = CountyMunicipalityInfo.create(roadRefParcel, service);
        Position pos = roadRef.getPosition();
        List<TimestampedRoadRef> list = new ArrayList<>();
        // PositionParcel takes northing first here, unlike Position above, which takes easting
        // first.
        list.add(new TimestampedRoadRef(roadRefParcel, new PositionParcel(pos.getNorthing(), pos.getEasting(), 0.0), countyMunicipalityInfo));
        return list;
    }

    /**
     * Only section, road number and meter are compared; category, county and subsection are
     * ignored, so road 6 section 2 meter 100 equals any reference with those three values.
     */
    private boolean isEqual(MappedRoadRef roadRef, RoadRefParcel roadRefParcel) {
        return roadRef.getSection() == roadRefParcel.getSection() && roadRef.getRoadNumber() == roadRefParcel.getRoadParcel().getNumber() && roadRef.getMeter() == roadRefParcel.getMeter();
    }

    private void showNavigatingToast() {
        // Shows the matched reference on the map path, and the entered reference on the navigate
        // path.
        Toast.makeText(this, roadRefToastString, Toast.LENGTH_LONG).show();
    }
}
