package no.qualaza.android.vegviseren;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import no.qualaza.android.vegviseren.util.ActionBarUtil;
import no.qualaza.android.vegviseren.util.NightModeUtil;
import no.qualaza.android.vegviseren.util.SharedPreferenceStorage;

/**
 * Shows the app's privacy policy.
 */
public class ShowPolicyActivity extends AppCompatActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NightModeUtil.setContentViewAndToolbar(this, new SharedPreferenceStorage(this).getNightMode(), R.layout.policy_activity, R.id.policy_toolbar);
		ActionBarUtil.initActionBar(getSupportActionBar(), getString(R.string.privacy_policy));
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
}
