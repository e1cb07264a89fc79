/*
 * Checks the app license before letting the user in and reacts to whatever status the license
 * service reports. onCreate builds a LicenseManager from the device UUID and the app identifiers,
 * registers onStatusChanged as its listener and calls init. From then on each reported status
 * drives the screen: OK leads on to the main activity, some statuses offer an evaluation or a
 * registration, and the rest show an error text with an optional support link. The login field
 * takes an email or an 8-digit phone number and queries the server again. Results from the
 * registration activity go back through registerUser.
 */
package no.qualaza.android.vegviseren;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import no.qualaza.android.vegviseren.util.ActivityStarterUtil;
import no.qualaza.android.vegviseren.util.wall.DeviceUuidFactory;
import no.qualaza.android.vegviseren.util.wall.LicenseManager;
import no.qualaza.android.vegviseren.util.wall.LicenseUtil;
import no.qualaza.android.vegviseren.util.wall.model.AppInfo;
import no.qualaza.android.vegviseren.util.wall.model.LicenseStatus;
import no.qualaza.android.vegviseren.util.wall.model.User;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckLicenseActivity extends AppCompatActivity {
    private static final Logger log = LoggerFactory.getLogger("CheckLicenseActivity");

    // UI references.
    private String[] statusMessages;

    // contact support link view
    private TextView contactSupportView;
    private Button loginButton;
    private EditText licenseIdView;
    private View licenseHeaderView;
    private TextView errorMessageView;
    private ProgressBar progressBar;
    /**
     * Read by updateProgressBar on each run; once hideProgressBar clears it, the self-reposting
     * chain stops at its next run.
     */
    private boolean doUpdateProgressBar = false;
    /**
     * A single Runnable instance, so updateProgressBar can post the same object again each time.
     */
    private final Runnable progressBarUpdater = this::updateProgressBar;
    private LicenseManager licenseManager;
    private ActivityResultLauncher<Intent> registerUserActivityResultLauncher;
    /**
     * Set only from the "edit" extra on the first creation in the process; when true,
     * startMainActivity just finishes instead of launching the main activity.
     */
    private boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklicense);

        progressBar = (ProgressBar) findViewById(R.id.login_progress);
        hideProgressBar();
        setVersionText();

        statusMessages = getResources().getStringArray(R.array.license_messages);


        licenseHeaderView = findViewById(R.id.license_header);
        errorMessageView = (TextView) findViewById(R.id.error_message);

        contactSupportView = (TextView) findViewById(R.id.contact_support_view);

        licenseIdView = (EditText) findViewById(R.id.userid_text);

        loginButton = (Button) findViewById(R.id.login_button);
        // Activity result launchers must be registered before the activity reaches STARTED, so
        // this stays in onCreate.
        registerUserActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleRegistrationResult);
        loginButton.setOnClickListener(view -> onLogin());
        boolean showLogin = true;

        // Only the first creation in the process reads the extra, and then login controls show
        // only in edit mode, so a normal first launch hides them while the stored license is
        // checked; every later creation shows them.
        if (!VegViserenApp.getInstance().isInitDone()) {
            VegViserenApp.getInstance().setInitDone(true);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                editMode = extras.getBoolean("edit");
            }
            showLogin = editMode;
        }

        toggleLoginControls(showLogin);
        // Runs after all view lookups because onStatusChanged and its handlers use these fields.
        initLicense();
    }

    private void setVersionText() {
        final String versionText = getString(R.string.app_version, "2025.1");
        ((TextView) findViewById(R.id.app_version)).setText(versionText);
    }

    private void onLogin() {
        final String licence = getLicenceKeyFromInput();

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Example: "12345678" passes as a phone number; "1234567" fails the length check and "12
        // 345 678" fails the digits-only pattern, so both get the invalid-field dialog and no
        // server query.
        if (validPhoneOrMail(licence)) {
            // Puts the trimmed, lowercased value back so the field shows exactly what was queried.
            licenseIdView.setText(licence);
            licenseManager.queryServer(licence);
        } else {
            builder.setTitle(getString(R.string.invalid_field)).
                    setMessage(getString(R.string.extended_license_id_hint)).
                    setNegativeButton(getString(R.string.ok), null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }
    private boolean validPhoneOrMail(String licence) {

        if (Patterns.EMAIL_ADDRESS.matcher(licence).matches())
            return true;

        // Check for 8 digit phone number
        if (licence.matches("^[0-9]+$") && licence.length() == 8)
            return true;
        return false;

    }
    private String getLicenceKeyFromInput() {
        // Lowercasing makes email input case-insensitive and leaves digits unchanged.
        return licenseIdView.getText().toString().trim().toLowerCase();
    }
    private void toggleLoginControls(final boolean on) {
        // INVISIBLE, not GONE, keeps the views' space so the rest of the layout does not shift.
        int visibility = on ? View.VISIBLE : View.INVISIBLE;
        licenseHeaderView.setVisibility(visibility);
        licenseIdView.setVisibility(visibility);
        loginButton.setVisibility(visibility);
    }

    private void initLicense() {
        log.debug("initLicense {}, {}, {}, {}", "https://licensing.example/api/v3", "no.qualaza.android.vegviseren", "2025.1", 101 );

        // The UUID and the app identifiers are packed into AppInfo, which the manager gets at
        // construction.
        final String uuid = new DeviceUuidFactory(this).getDeviceUuid().toString();
        final AppInfo info = new AppInfo(uuid, "no.qualaza.android.vegviseren", "2025.1", 101, "0d88d03");

        licenseManager = new LicenseManager(this,"https://licensing.example/api/v3","MIIBIjANBgkqhkiG9w0LNFBMQUVZRS9JWGOWXtMNXKKSfQcm5LBKpUeGmc9VRcGdDVzOnILa9l4IdVQEsQwr7VR2N3BT4PimnvZ9kd2I/VkdvZLRZ/OfCYmYE4YM9i+ZYhc5tBShd3ix0Ftix6UWg5MBfmPCtZsEt89H4NQfkuewk84Iql6e5JN6uhp4TTs0vSqhhUY5Gxv7aKXcqdVWzlDkJVCjLds8n9nOeJ2h2lATGpxLjlDsut1Tj1UHAss1TAY9z9IoAm+9bKV8zpHIrdav8ZUtBg/kDY8AsU9NbnqV/kr/RKA4wsQY3reDEkRus3BnJAtgMXXAYiVrtB27BqhBz9HBI9LGAPHGPhr2AhsSETBcYQfeugnGCjqrPNgigwUSJLNE",info);

        log.debug("checking license for {} " , licenseManager.getKey());
        // The listener is set before init so statuses reported during init reach onStatusChanged.
        licenseManager.setStatusChangeListener(this::onStatusChanged);
        licenseManager.init();
    }

    private void startMainActivity() {
        // In edit mode this screen was opened on top of an existing activity, so finishing is
        // enough to return to it.
        if (editMode) {
            log.debug("Looking good - Returning to main activity");
            this.finish();
        }
        else {
            log.debug("Looking good - Starting main activity");
            ActivityStarterUtil.startMainActivity(this);
            this.finish();
        }
    }

    private void onSuccess() {
        hideProgressBar();
        startMainActivity();
    }

    /**
     * While the flag is set, it shows the bar and reposts itself on the main looper every 100 ms.
     */
    private void updateProgressBar() {
        if (!doUpdateProgressBar) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(progressBarUpdater, 100);
    }

    private void showProgressBar() {
        doUpdateProgressBar = true;
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        doUpdateProgressBar = false;
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void openRegisterUserActivity() {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_person)
                .setTitle(R.string.license_not_found)
                .setMessage(R.string.start_license_registration)
                .setPositiveButton(getString(R.string.yes),
                        (dialog, which) ->
                                registerUserActivityResultLauncher.launch(prepareRegisterUserIntent()))
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    private Intent prepareRegisterUserIntent() {
        Intent intent = new Intent(this, RegisterUserActivity.class);
        String licence = getLicenceKeyFromInput();
        // An '@' after at least one character sends the input as "email"; an all-digit input goes
        // as "phone"; anything else adds no extra and the registration screen opens empty.
        if (licence.indexOf('@') > 0) {
            intent.putExtra("email", licence);
        } else if (licence.matches("^[0-9]+$")) {
            intent.putExtra("phone", licence);
        }
        return intent;
    }

    private void handleRegistrationResult(ActivityResult activityResult) {
        // A cancelled or otherwise non-OK result changes nothing and no request is sent.
        if (activityResult.getResultCode() != RESULT_OK) {
            return;
        }
        Intent intent = activityResult.getData();
        String email = intent.getStringExtra("email");
        String name = intent.getStringExtra("name");
        String phone = intent.getStringExtra("phone");
        String company = intent.getStringExtra("company");
        User user = new User(name, company, email, phone);
        // The key comes from the registration result, not the input field, and is written into the
        // field so a later login uses it.
        String licenseId = intent.getStringExtra("licenseKey");
        // The next onStatusChanged call hides the bar again.
        showProgressBar();
        licenseManager.registerUser(user, licenseId);
        licenseIdView.setText(licenseId);
    }

    private void handleEvaluationAvailable() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.request_evaluation_title));
        builder.setMessage(getString(R.string.request_evaluation_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), (dialog, id) -> {
                    showProgressBar();
                    // The evaluation uses the key from LicenseUtil, not the text in the login
                    // field.
                    String key = LicenseUtil.getLicenseKey(this);
                    licenseManager.requestEvaluation(key);
                    dialog.dismiss();
                })
                .setNegativeButton(getString(R.string.no), (dialog, id) -> dialog.cancel());
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    private void handlePreviousDeviceEvalForApp(String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setNeutralButton(getString(R.string.ok),
                        (dialog, which) -> dialog.cancel());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Starts each status from a cleared UI: progress and error text are hidden first, and only the
     * cases below turn them back on.
     */
    private void onStatusChanged(LicenseStatus oldStatus, LicenseStatus newStatus) {
        log.debug("onStatusChanged. Status changed from {} to {}", oldStatus, newStatus);
        hideProgressBar();
        // Computed before the switch because both PREVIOUS_DEVICE_EVAL_FOR_APP and the default
        // case display it.
        String statusMessage = statusMessages[newStatus.toInt()];
        String errorMessage = statusMessage;
        errorMessageView.setVisibility(View.INVISIBLE);

        switch (newStatus) {
            case EVALUATION_OK:
                handleEvaluationOk();
                break;

            case OK:
                handleLicenseOk();
                break;

            case PENDING:
                showProgressBar();
                break;

            case REQUESTING_REGISTRATION:
                openRegisterUserActivity();
                break;

            case EVALUATION_AVAILABLE:
                handleEvaluationAvailable();
                break;

            case MISSING:
                toggleLoginControls(true);
                break;
            // The message is shown both in a dialog and in the error view, and the support link is
            // made visible.
            case PREVIOUS_DEVICE_EVAL_FOR_APP:
                handlePreviousDeviceEvalForApp(statusMessage);
                errorMessageView.setText(statusMessage);
                errorMessageView.setVisibility(View.VISIBLE);
                setContactSupportViewVisibility(newStatus);
                break;

            // Every status not listed above counts as a failure. Example: a server message
            // containing "UnknownHostException" is replaced by the NO_RESPONSE text, a message of
            // one character or less is ignored, and a null message leaves the status text.
            default:
                checkNetwork();
                String serverMessage = licenseManager.getServerMessage();
                if (serverMessage != null) {
                    if (serverMessage.contains("UnknownHostException")) {
                        errorMessage = statusMessages[LicenseStatus.NO_RESPONSE.toInt()];
                    } else if (serverMessage.length() > 1) {
                        errorMessage = serverMessage;
                    }
                }
                errorMessageView.setText(errorMessage);
                errorMessageView.setVisibility(View.VISIBLE);
                setContactSupportViewVisibility(newStatus);
                // The four statuses in that set leave the login controls hidden; any other failure
                // shows them for another attempt.
                toggleLoginControls(!getStatusesPreventingNewLoginAttempt().contains(newStatus));
                break;
        }
    }

    /**
     * Builds a fresh four-member set on each call.
     */
    private Set<LicenseStatus> getStatusesPreventingNewLoginAttempt() {
        return new HashSet<>(Arrays.asList(
                LicenseStatus.BLOCKED_LICENSE,
                LicenseStatus.BLOCKED_USER,
                LicenseStatus.DEVICE_IS_BLACKLISTED,
                LicenseStatus.APP_VERSION_BLACKLISTED
        ));
    }

    /**
     * A server message longer than one character is shown in a non-cancelable dialog whose OK
     * continues; one containing "UnknownHostException" is only logged and the user goes on at
     * once.
     */
    private void handleLicenseOk() {
        String serverMessage = licenseManager.getServerMessage();
        if (serverMessage != null && serverMessage.length() > 1) {

            if (serverMessage.contains("UnknownHostException")) {
                log.warn(serverMessage);
                onSuccess();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(serverMessage);
            builder.setNeutralButton(android.R.string.ok,
                    (dialog, which) -> onSuccess());
            builder.setCancelable(false);
            builder.show();
        } else {
            onSuccess();
        }
    }

    private void handleEvaluationOk() {
        String key = licenseManager.getKey();
        showUserRegisteredAlert(key);
    }

    /**
     * The dialog is cancelable, and dismissing it without OK never calls handleLicenseOk, so the
     * user stays on this screen.
     */
    private void showUserRegisteredAlert(String key) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.user_registered_as, key));
        builder.setTitle(R.string.app_name);
        builder.setPositiveButton(android.R.string.ok,
                (dialog, which) -> handleLicenseOk());
        builder.setCancelable(true);
        builder.create().show();
    }

    private boolean isConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected here.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private void checkNetwork() {
        // Only warns; the license status is handled the same whether or not the dialog appears.
        if (!isConnected(this)) buildAlertMessageNoNet();
    }

    private void buildAlertMessageNoNet() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.roaming_disabled_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes),
                        (dialog, id) -> startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS)))
                .setNegativeButton(getString(R.string.no),
                        (dialog, id) -> dialog.cancel());
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The support link is visible for these ten statuses; for any other it is GONE and takes no
     * layout space.
     */
    private void setContactSupportViewVisibility(LicenseStatus status) {
        switch (status) {
            case PREVIOUS_DEVICE_EVAL_FOR_APP:
            case EXPIRED:
            case WRONG_DEVICE:
            case WRONG_ID:
            case BLOCKED_LICENSE:
            case BLOCKED_USER:
            case DEVICE_IS_BLACKLISTED:
            case APP_VERSION_BLACKLISTED:
            case UNAUTHORIZED_DEVICE:
            case ERROR:
                contactSupportView.setVisibility(View.VISIBLE);
                break;
            default:
                contactSupportView.setVisibility(View.GONE);
        }
    }
}
