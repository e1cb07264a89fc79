/*
 * Shows the About screen: app name and version, build id and date, and the current license's key,
 * holder name, company and days to expiry. When the installed app is debuggable, all these texts
 * are recolored and a test-build warning is made visible. The options menu opens the policy screen
 * or navigates up to the parent activity, and every selection is logged at debug level.
 */
package no.qualaza.android.vegviseren;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import java.util.Locale;

import no.qualaza.android.vegviseren.util.ActionBarUtil;
import no.qualaza.android.vegviseren.util.LicenseExpiryDateUtil;
import no.qualaza.android.vegviseren.util.NightModeUtil;
import no.qualaza.android.vegviseren.util.SharedPreferenceStorage;
import no.qualaza.android.vegviseren.util.wall.LicenseUtil;
import no.qualaza.android.vegviseren.util.wall.model.License;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AboutActivity extends AppCompatActivity {

	private static final Logger log = LoggerFactory.getLogger(AboutActivity.class);

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the findViewById calls below, which look up views in this layout.
		NightModeUtil.setContentViewAndToolbar(this, new SharedPreferenceStorage(this).getNightMode(), R.layout.about_activity, R.id.about_toolbar);
		ActionBarUtil.initActionBar(getSupportActionBar(), getString(R.string.about));
		final String app_name = getString(R.string.app_name);
		TextView nameView = (TextView) this.findViewById(R.id.about_name);
		// matches needs the whole string to be digits with at most one dot part: "3.2" with code
		// 45 shows "<app> 3.2-45", while "3.2.1" or "3.2-beta" shows only the name.
		if (BuildConfig.VERSION_NAME.matches("\\d+(?:\\.\\d+)?")) {// Typical build
			nameView.setText(String.format(Locale.getDefault(), "%s %s-%d", app_name, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
		} else {//Test build
			nameView.setText(String.format(Locale.getDefault(), "%s %s", app_name, BuildConfig.VERSION_NAME));
		}
		TextView buildView = (TextView) this.findViewById(R.id.about_build);
		buildView.setText(this.getString(R.string.build_number, BuildConfig.BUILD_NUMBER));
		TextView dateView = (TextView) this.findViewById(R.id.about_date);
		dateView.setText(this.getString(R.string.date_prompt, BuildConfig.BUILD_DATE));
		// The license is read fresh on every onCreate, so the screen reflects its state each time
		// it is created.
		final License license = LicenseUtil.getLicenseInfo(this);
		final String key = license.getLicenseKey();
		TextView licenseNumberView = (TextView) this.findViewById(R.id.about_license_id);
		licenseNumberView.setText(key);
		TextView licenseName = (TextView) this.findViewById(R.id.about_license_name);
		licenseName.setText(license.getUser().getName());
		TextView licenseeCompany = (TextView) this.findViewById(R.id.about_license_company);
		licenseeCompany.setText(license.getUser().getCompany());
		((TextView) this.findViewById(R.id.about_expiry)).setText(LicenseExpiryDateUtil.getDaysToExpiryText(this, license.getDaysToExpiry()));

		ApplicationInfo info = getApplicationInfo();
		// Tests the debuggable bit of the installed app's manifest flags at run time, not
		// BuildConfig.DEBUG.
		boolean isDebug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
		if (isDebug) {
			//Color the text
			int textColor = this.getResources().getColor(R.color.test_version);
			nameView.setTextColor(textColor);
			buildView.setTextColor(textColor);
			dateView.setTextColor(textColor);
			licenseNumberView.setTextColor(textColor);

			licenseName.setTextColor(textColor);
			licenseeCompany.setTextColor(textColor);
			((TextView) this.findViewById(R.id.about_expiry)).setTextColor(textColor);
			//Show warning
			TextView warningView = (TextView) this.findViewById(R.id.test_build_warning);
			// The warning is only made visible here; nothing in this class hides it.
			warningView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.about_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		// The two ids fill the two {} placeholders in order.
		log.debug("Option menu item group {} item {}", menuItem.getGroupId(), menuItem.getItemId());
		switch (menuItem.getItemId()) {
		case R.id.showPolicy:
			startActivity(new Intent(AboutActivity.this, ShowPolicyActivity.class));
			return true;
		case android.R.id.home:
			// android.R.id.home is the action bar's up button; the parent intent comes from the
			// parent activity declared for this activity.
			NavUtils.navigateUpTo(this, NavUtils.getParentActivityIntent(this));
			return true;
		}
		// Unhandled ids fall through to the superclass, which returns false unless it handles
		// them.
		return super.onOptionsItemSelected(menuItem);
	}
}
