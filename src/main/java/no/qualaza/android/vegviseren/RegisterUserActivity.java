/*
 * Collects name, email (twice), company and phone for a license registration and returns them to
 * the calling activity as result extras. onCreate prefills email and phone from the launching
 * intent's extras and wires the two buttons. Register clears the old error; NewUser then snapshots
 * and trims the fields and validates them in a fixed order, showing the first failure. RESULT_OK
 * is set, with a bundle keyed by the KEY_ constants, only after the user confirms in a dialog.
 * Cancel returns RESULT_CANCELED with no data.
 */
package no.qualaza.android.vegviseren;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegisterUserActivity extends AppCompatActivity
{
  /**
   * These keys are used both for the incoming email and phone extras and for the result bundle.
   */
  public static final String KEY_NAME = "name";
  public static final String KEY_EMAIL = "email";
  public static final String KEY_PHONE = "phone";
  public static final String KEY_COMPANY = "company";
  /**
   * In the result this key carries the email value, not a separate key.
   */
  public static final String KEY_LICENSE_KEY = "licenseKey";

  private final static Logger log = LoggerFactory.getLogger("RegisterUserActivity");

  private TextView errorMessageView;
  private EditText licenseNameView;
  private EditText licenseEmailView;
  private EditText repeatEmailView;
  private EditText licenseCompanyView;
  private EditText licensePhoneView;


  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_register_user);

    errorMessageView = findViewById(R.id.error_message);

    licenseNameView = findViewById(R.id.name_text);
    licenseEmailView = findViewById(R.id.email_text);
    repeatEmailView = findViewById(R.id.repeat_email_text);
    licenseCompanyView = findViewById(R.id.company_text);
    licensePhoneView = findViewById(R.id.phonenumber_text);

    Button cancelButton = findViewById(R.id.cancel_button);
    cancelButton.setOnClickListener((view) -> { setResult(RESULT_CANCELED); finish(); });

    // Email and phone are read from the same keys the result later uses, so a caller can pass
    // earlier values back in.
    Bundle bundle = getIntent().getExtras();

    licenseEmailView.setText(bundle.getString(KEY_EMAIL));
    licensePhoneView.setText(bundle.getString(KEY_PHONE));


    Button registerButton = findViewById(R.id.register_button);
    registerButton.setOnClickListener((view) -> {
      // Cleared first so a stale message disappears once a field is fixed; any new failure sets it
      // again.
      clearErrorMessage();
      returnResult();
    });
  }

  /**
   * Extracts data into a NewUser object and checks if data is valid.
   * If data is valid, a confirmation dialog is shown, otherwise an error message is shown.
   */
  private void returnResult()
  {
    // Values are captured at click time; the dialog callback uses this snapshot even if fields
    // change while it is open.
    final NewUser newUser = new NewUser().createNewUser();
    if (!newUser.isNewUserValid())
    {
      return;
    }

    // The dialog shows the email to confirm. Its negative button has no listener, so it just
    // closes and leaves the entries in place.
    new AlertDialog.Builder(this).setIcon(R.drawable.ic_person).setTitle(R.string.registered_license_key)
        .setMessage(newUser.getEmail()).
        setPositiveButton(getString(R.string.register_user), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            Intent intent = new Intent();
            Bundle data = createResultData(newUser);
            intent.putExtras(data);
            setResult(RESULT_OK, intent);
            finish();
          }
        }).setNegativeButton(getString(R.string.cancel), null).show();
  }

  /**
   * Grabs EditText field values into a bundle data object to be returned via an intent to parent
   * Activity
   *
   * @param newUser - object containing view values
   * @return - data bundle
   */
  private Bundle createResultData(NewUser newUser)
  {
    Bundle data = new Bundle();
    data.putString(KEY_NAME, newUser.getName());
    data.putString(KEY_EMAIL, newUser.getEmail());
    data.putString(KEY_PHONE, newUser.getPhone());
    data.putString(KEY_COMPANY, newUser.getCompany());
    // The license key entry is filled with the email.
    data.putString(KEY_LICENSE_KEY, newUser.getEmail());
    return data;
  }

  /**
   * Displays input error message in {@link #errorMessageView}
   *
   * @param message - error message
   */
  private void showErrorMessage(String message)
  {
    errorMessageView.setText(message);
    errorMessageView.setVisibility(View.VISIBLE);
  }

  /**
   * Clears {@link #errorMessageView}
   */
  private void clearErrorMessage()
  {
    errorMessageView.setText("");
    // INVISIBLE keeps the view's space, so the form does not shift when errors appear or vanish.
    errorMessageView.setVisibility(View.INVISIBLE);
  }

  /**
   * Inner class NewUser handles data and validation for values entered by user in the
   * {@link RegisterUserActivity} view.
   */
  private class NewUser
  {
    private String name;
    private String email;
    private String repeatEmail;
    private String company;
    private String phone;

    NewUser()
    {

    }

    /**
     * Extracts values from {@link RegisterUserActivity} TextView objects.
     *
     * @return - this {@link NewUser} object
     */
    NewUser createNewUser()
    {
      // Trimming makes whitespace-only entries count as empty in isNewUserValid.
      name = licenseNameView.getText().toString().trim();
      email = licenseEmailView.getText().toString().trim();
      repeatEmail = repeatEmailView.getText().toString().trim();
      company = licenseCompanyView.getText().toString().trim();
      phone = licensePhoneView.getText().toString().trim();
      return this;
    }

    String getName()
    {
      return name;
    }

    String getEmail()
    {
      return email;
    }

    String getRepeatEmail()
    {
      return repeatEmail;
    }

    String getCompany()
    {
      return company;
    }

    String getPhone()
    {
      return phone;
    }

    boolean isNewUserValid()
    {

      // Checks stop at the first failure; e.g. an empty name together with a bad email shows only
      // the name error.
      if (TextUtils.isEmpty(name))
      {
        log.info("No name!");
        showErrorMessage(getString(R.string.error_missing_name));
        return false;
      }
      if (TextUtils.isEmpty(email))
      {
        log.info("Missing email");
        showErrorMessage(getString(R.string.error_missing_email));
        return false;
      }
      if (!isValidEmail(email))
      {
        log.info("Invalid email!");
        showErrorMessage(getString(R.string.error_invalid_email));
        return false;
      }
      if (!email.equalsIgnoreCase(repeatEmail))
      {
        log.info("Email mismatch!");
        showErrorMessage(getString(R.string.error_email_mismatch));
        return false;
      }
      if (TextUtils.isEmpty(company))
      {
        log.info("No company!");
        showErrorMessage(getString(R.string.error_missing_company));
        return false;
      }
      if (TextUtils.isEmpty(phone))
      {
        log.info("No phone!");
        showErrorMessage(getString(R.string.error_missing_phonenum));
        return false;
      }
      return true;
    }

    private boolean isValidEmail(String email)
    {
      final CharSequence target = email;
      // Uses Android's built-in email address pattern and requires the whole string to match.
      return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
  }
}
