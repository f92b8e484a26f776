/*
 * Shows and edits the logged-in party's profile. It fills the form from the locally stored login
 * record, lets the user pick a country and a state on a chooser screen, checks the input, sends it
 * to the server and replaces the stored record with the server's reply. onCreate binds the views
 * and calls etFillUpForm before attaching listeners. onClick either opens the chooser, whose
 * result onActivityResult writes into selectedCountry and selectedState, or calls
 * submitEditProfile. The FROMSTATUS extra picks the mode: 0 leaves email and phone editable, hides
 * the password section and opens the home screen after saving. Any other value locks email and
 * phone and shows the password section.
 */
package in.velletec.app.mclientpro.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.helper.Utils;
import in.velletec.app.mclientpro.network.APIRequests;
import in.velletec.app.mclientpro.network.APIResponse;
import in.velletec.app.mclientpro.network.MClientProRestAdapter;
import in.velletec.app.teamaddonsdatabase.helper.DBUtils;
import in.velletec.app.teamaddonsdatabase.sharedprefdb.SPDBUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for the country, state and update views and as the checked-change
 * listener for the password switch and both tax-type radio buttons.
 */
public class UserProfileEditActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private MClientProRestAdapter mRESTAdapter;
    /**
     * Read and write database handles taken from the application class; the write handle is used
     * only to replace the PartyMaster row after a successful update.
     */
    private SQLiteDatabase dbr, dbw;

    private TextView tvUserName;

    private View btnUpdate;
    private EditText etCustomerName, etAddress1, etAddress2, etAddress3, etCountry,
            etState, etEmail, etPhone, etRegisterNo, etCity, etContactPerson,
            etPassword, etConfirmPassword, etOldPassword;
    private View passwordField, passwordFullField;
    private RadioButton rbRegistered, rbUnRegistered;

    private Switch swChangePass;

    /**
     * selectedCountry and selectedState hold ids, with 0 meaning nothing is chosen. Both ids are
     * sent to the server as text on update.
     */
    private int fromStatus = 0, selectedCountry, selectedState;
    /**
     * password starts as the stored password and is replaced only by a validated new one. oldRegNo
     * keeps the loaded registration number so it can be restored when Registered is checked again.
     */
    private String password, selectedTaxType, userId, userName, oldRegNo;


    /**
     * One request code serves both the country and the state chooser; the "TO" extra in the result
     * tells them apart.
     */
    private final int MCLIENTPRO_COUNTRY_SELECT = 1;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than cancel reads the id, but only RESULT_OK applies it; a result
        // without an "Id" extra gives id 0.
        if (requestCode == MCLIENTPRO_COUNTRY_SELECT && resultCode != RESULT_CANCELED) {
            int selectId = data.getIntExtra("Id", 0);
            if (resultCode == RESULT_OK) {
                // Only the value "COUNTRY" updates the country; every other value is treated as a
                // state choice.
                if (data.getStringExtra("TO").equals("COUNTRY")) {
                    // A different country clears the state, because the old state id belongs to
                    // the previous country. For example, with country 5 and state 12, picking
                    // country 7 sets the state to 0 and its text to empty. Picking country 5 again
                    // keeps state 12.
                    if (selectedCountry != selectId) {
                        selectedState = 0;
                        etState.setText("");

                    }
                    selectedCountry = selectId;
                    etCountry.setText(data.getStringExtra("Name"));
                } else {
                    selectedState = selectId;
                    etState.setText(data.getStringExtra("Name"));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_edit);
        // Shares the application's single REST adapter and database handles instead of creating
        // its own.
        mRESTAdapter = MClientProAppliction.mRESTAdapter;
        dbr = MClientProAppliction.dbr;
        dbw = MClientProAppliction.dbw;

        fromStatus = getIntent().getIntExtra("FROMSTATUS", 0);

        tvUserName = (TextView) findViewById(R.id.tvUsername);
        etCustomerName = (EditText) findViewById(R.id.etCustomerName);
        etAddress1 = (EditText) findViewById(R.id.etAddress1);
        etAddress2 = (EditText) findViewById(R.id.etAddress2);
        etAddress3 = (EditText) findViewById(R.id.etAddress3);
        etCountry = (EditText) findViewById(R.id.etCountry);
        etState = (EditText) findViewById(R.id.etState);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etRegisterNo = (EditText) findViewById(R.id.etRegisterNo);
        rbRegistered = (RadioButton) findViewById(R.id.rbRegistered);
        rbUnRegistered = (RadioButton) findViewById(R.id.rbUnRegistered);
        etCity = (EditText) findViewById(R.id.etCity);
        btnUpdate = findViewById(R.id.btnUpdate);
        etContactPerson = (EditText) findViewById(R.id.etContactPerson);
        swChangePass = (Switch) findViewById(R.id.swChangePass);
        passwordField = findViewById(R.id.passwordField);
        passwordFullField = findViewById(R.id.passwordFullField);
        etConfirmPassword = (EditText) findViewById(R.id.etConfirmPassword);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etOldPassword = (EditText) findViewById(R.id.etOldPassword);

        // Defaults used when there is no login record; etFillUpForm overwrites them when a record
        // is found.
        selectedCountry = 0;
        selectedState = 0;
        selectedTaxType = "Unregistered";

        // Mode 0 hides the whole password section and lets email and phone be edited. Other modes
        // show the section and lock those two fields.
        if (fromStatus == 0) {
            passwordFullField.setVisibility(View.GONE);
            etEmail.setEnabled(true);
            etPhone.setEnabled(true);
        } else {
            passwordFullField.setVisibility(View.VISIBLE);
            etEmail.setEnabled(false);
            etPhone.setEnabled(false);
        }
        // The form is filled before any listener is attached, so the setChecked calls inside
        // etFillUpForm do not reach onCheckedChanged and the loaded registration number is not
        // cleared.
        etFillUpForm();


        etCountry.setOnClickListener(this);
        etState.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        rbRegistered.setOnCheckedChangeListener(this);
        rbUnRegistered.setOnCheckedChangeListener(this);

        swChangePass.setOnCheckedChangeListener(this);
    }

    private void etFillUpForm() {
        // Only the first row of the login cursor is read; with no rows the fields keep their
        // layout defaults and userId stays null.
        Cursor mPartyData = DBUtils.hasLoginDetails(dbr);
        if (mPartyData != null && mPartyData.getCount() > 0) {
            mPartyData.moveToFirst();
            userId = mPartyData.getString(mPartyData.getColumnIndex("masterId"));
            password = mPartyData.getString(mPartyData.getColumnIndex("password"));
            userName= mPartyData.getString(mPartyData.getColumnIndex("userName"));
            tvUserName.setText(mPartyData.getString(mPartyData.getColumnIndex("userName")));
            etCustomerName.setText(mPartyData.getString(mPartyData.getColumnIndex("partyName")));
            etAddress1.setText(mPartyData.getString(mPartyData.getColumnIndex("Address1")));
            etAddress2.setText(mPartyData.getString(mPartyData.getColumnIndex("Address2")));
            etAddress3.setText(mPartyData.getString(mPartyData.getColumnIndex("Address3")));
            etCity.setText(mPartyData.getString(mPartyData.getColumnIndex("city")));
            etContactPerson.setText(mPartyData.getString(mPartyData.getColumnIndex("ContactPerson")));
            etCountry.setText("");
            // A stored country of 0 falls back to the id from DBUtils.getCustCountry, so the field
            // still shows a name when the record has none.
            if (mPartyData.getInt(mPartyData.getColumnIndex("country")) != 0) {

                selectedCountry = mPartyData.getInt(mPartyData.getColumnIndex("country"));
                etCountry.setText(DBUtils.getCountryById(dbr, selectedCountry));
            } else {
                selectedCountry = DBUtils.getCustCountry(dbr);
                etCountry.setText(DBUtils.getCountryById(dbr, selectedCountry));
            }

            etState.setText("");
            // The state uses the same rule: a stored 0 is replaced by DBUtils.getCustState.
            if (mPartyData.getInt(mPartyData.getColumnIndex("state")) != 0) {
                selectedState = mPartyData.getInt(mPartyData.getColumnIndex("state"));
                etState.setText(DBUtils.getStateById(dbr, selectedState));
            } else {
                selectedState = DBUtils.getCustState(dbr);
                etState.setText(DBUtils.getStateById(dbr, selectedState));
            }
            etEmail.setText(mPartyData.getString(mPartyData.getColumnIndex("email")));
            etPhone.setText(mPartyData.getString(mPartyData.getColumnIndex("mobile")));
            oldRegNo=mPartyData.getString(mPartyData.getColumnIndex("RegNo"));

            // Only the exact value "Regular" checks Registered; any other tax type checks
            // Unregistered.
            selectedTaxType = mPartyData.getString(mPartyData.getColumnIndex("taxtype"));
            if (selectedTaxType.equals("Regular")) {
                rbRegistered.setChecked(true);
            } else {
                rbUnRegistered.setChecked(true);
            }
            etRegisterNo.setText(mPartyData.getString(mPartyData.getColumnIndex("RegNo")));


        }
        // The cursor is closed whether or not it had rows.
        if (mPartyData != null) mPartyData.close();
    }

    @Override
    public void onClick(View v) {
        if (v == etCountry) {
            Intent intent = new Intent(this, CountryStateSelectActivity.class);
            intent.putExtra("FROM", "COUNTRY");
            startActivityForResult(intent, MCLIENTPRO_COUNTRY_SELECT);
        } else if (v == etState) {
            // The state chooser is filtered by country, so it opens only once a country id is set;
            // otherwise a toast asks for a country.
            if (selectedCountry != 0) {
                Intent intent = new Intent(this, CountryStateSelectActivity.class);
                intent.putExtra("COUNTRYID", selectedCountry);
                intent.putExtra("FROM", "STATE");
                startActivityForResult(intent, MCLIENTPRO_COUNTRY_SELECT);
            } else {
                Utils.showToast("Select Country ", Toast.LENGTH_LONG);
            }
        } else if (v == btnUpdate) {
            submitEditProfile();
        }
    }


    /**
     * Checks the fields in a fixed order and stops at the first failure, putting the error on that
     * field. Address 3, city, state and contact person may be empty.
     */
    private void submitEditProfile() {
        if (etCustomerName.getText().toString().trim().length() <= 0) {
            etCustomerName.setError("Enter Name");
            return;
        }
        if (etAddress1.getText().toString().trim().length() <= 0) {
            etAddress1.setError("Enter Address 1");
            return;
        }
        if (etAddress2.getText().toString().trim().length() <= 0) {
            etAddress2.setError("Enter Address 2");
            return;
        }
        if (etCountry.getText().toString().trim().length() <= 0) {
            etCountry.setError("Select Country");
            return;
        }
        // A registration number is required only when the tax type is "Regular".
        if ("Regular".equals(selectedTaxType)) {
            if (etRegisterNo.getText().toString().trim().length() <= 0) {
                etRegisterNo.setError("Enter Registration No");
                return;
            }
        }

        // Password checks run only in mode 1 with the switch on. In every other case the password
        // loaded from the record is sent unchanged.
        if(fromStatus == 1) {
            if (swChangePass.isChecked()) {
                if (etOldPassword.getText().toString().trim().length() <= 0) {
                    etOldPassword.setError("Enter Old Password");
                    return;
                } else if (etPassword.getText().toString().trim().length() <= 0) {
                    etPassword.setError("Enter Password");
                    return;
                } else if (etConfirmPassword.getText().toString().trim().length() <= 0) {
                    etConfirmPassword.setError("Enter Confirm Password");
                    return;
                } else if (!(etPassword.getText().toString().trim().equals(etConfirmPassword.getText().toString().trim()))) {
                    etPassword.setText("");
                    etConfirmPassword.setText("");
                    etPassword.setError("Password mismatch");
                    return;
                } else if (!(DBUtils.getOldPassword(dbr).trim().equals(etOldPassword.getText().toString().trim()))) {
                    etOldPassword.setError("Incorrect Old Password ");
                    return;
                }   else{
                    password = etPassword.getText().toString().trim();
                }
            }
        }
        if (Utils.isNetworkAvailable(this)) {
            showProgressDialog();
            // Country and state ids are turned into text by string joining; for example, a state
            // of 0 is sent as "0". Every text field is trimmed first.
            mRESTAdapter.editProfile(new APIRequests.EditProfile(SPDBUtils.getDBAccess(this),
                    userId, DBUtils.getCustId(dbr), etCustomerName.getText().toString().trim(),
                    etAddress1.getText().toString().trim(), etAddress2.getText().toString().trim(),
                    etAddress3.getText().toString().trim(), etCity.getText().toString().trim(),
                    "" + selectedCountry, "" + selectedState, selectedTaxType, etRegisterNo.getText().toString().trim(), etContactPerson.getText().toString().trim()
                    , userName
                    , password, etEmail.getText().toString().trim(), etPhone.getText().toString().trim()),
                    new Callback<APIResponse.UsereLogin>() {
                        @Override
                        public void onResponse(Call<APIResponse.UsereLogin> call, final Response<APIResponse.UsereLogin> response) {
                            if (response.isSuccessful()) {
                                // The local record changes only when the call succeeds, the body
                                // reports success and at least one data row comes back. Any other
                                // reply just hides the progress dialog without a message.
                                if (response.body().isSuccess()) {
                                    if (response.body().data != null && response.body().data.size() > 0) {
                                        // All PartyMaster rows are deleted before the first
                                        // returned row is inserted, so the table holds one party
                                        // record afterwards.
                                        dbw.delete("PartyMaster", null, null);
                                        ContentValues values = new ContentValues();
                                        values.put("masterId", response.body().data.get(0).ID);
                                        values.put("partyName", response.body().data.get(0).PartyName);
                                        values.put("Address1", response.body().data.get(0).Address1);
                                        values.put("Address2", response.body().data.get(0).Address2);
                                        values.put("Address3", response.body().data.get(0).Address3);
                                        values.put("city", response.body().data.get(0).City);
                                        values.put("country", response.body().data.get(0).Country);
                                        values.put("state", response.body().data.get(0).State);
                                        values.put("ContactPerson", response.body().data.get(0).ContactPerson);
                                        values.put("email", response.body().data.get(0).Email);
                                        values.put("mobile", response.body().data.get(0).Mobile);
                                        values.put("taxtype", response.body().data.get(0).Tax_Type);
                                        values.put("RegNo", response.body().data.get(0).RegNo);
                                        values.put("userName", response.body().data.get(0).UserName);
                                        values.put("password", response.body().data.get(0).Password);
                                        values.put("OpeningBalance", response.body().data.get(0).OpeningBalance);
                                        values.put("ClosingBalance", response.body().data.get(0).ClosingBalance);
                                        values.put("priceListId", response.body().data.get(0).Price);
                                        values.put("priceList", response.body().data.get(0).PriceListName);
                                        values.put("priceListDesc", response.body().data.get(0).PriceListDesc);
                                        values.put("priceListType", response.body().data.get(0).PricingType);
                                        dbw.insert("PartyMaster", null, values);
                                        // Only mode 0 opens the home screen, with the "init" flag
                                        // set. Both modes then close this screen.
                                        if (fromStatus == 0) {
                                            Intent intent = new Intent(UserProfileEditActivity.this, UserHomeActivity.class);
                                            intent.putExtra("init", true);
                                            startActivity(intent);
                                        }
                                        finish();
                                    }
                                }
                            }
                            // Runs on every response path, after the success branch too, so the
                            // dialog is always dismissed.
                            hideProgressDialog();
                        }

                        @Override
                        public void onFailure(Call<APIResponse.UsereLogin> call, Throwable t) {
                            // A network failure only dismisses the dialog; the form stays filled
                            // so the user can retry.
                            hideProgressDialog();
                        }
                    });
        } else {
            Utils.showNoNetWORKToast();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // One listener serves the switch and both radio buttons, and the view id picks the branch.
        switch (buttonView.getId()) {
            case R.id.swChangePass:
                // Turning the switch on shows the old, new and confirm password fields; turning it
                // off hides them again.
                if (isChecked) {
                    passwordField.setVisibility(View.VISIBLE);
                } else {
                    passwordField.setVisibility(View.GONE);
                }
                break;
            case R.id.rbRegistered:
                // Only the checked event acts. Checking one radio button also fires an unchecked
                // event for the other, and that event is ignored.
                if (isChecked) {
                    selectedTaxType = "Regular";
                    etRegisterNo.setEnabled(true);
                    // In mode 1 the number loaded from the record is restored; in other modes the
                    // field starts empty.
                    if (fromStatus == 1)
                        etRegisterNo.setText(oldRegNo);
                    else
                        etRegisterNo.setText("");
                }
                break;
            case R.id.rbUnRegistered:
                if (isChecked) {
                    selectedTaxType = "Unregistered";
                    // Unregistered clears and disables the number field, so no registration number
                    // is sent for that tax type.
                    etRegisterNo.setText("");
                    etRegisterNo.setEnabled(false);
                }
                break;

        }
    }
}
