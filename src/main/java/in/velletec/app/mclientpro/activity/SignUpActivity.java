/*
 * Checks five sign-up fields in order and stops at the first empty one. When the device is online,
 * it sends them in one REST call together with the stored database access and the customer id read
 * from the local database. A wait dialog covers the call, and the callback reports the server's
 * message, closing the screen only on an accepted sign-up.
 */
package in.velletec.app.mclientpro.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
 * Started from LoginActivity's sign-up button. Sends a new party's details to the server and, when
 * the server accepts them, finishes back to the sign-in screen.
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener {

    private SQLiteDatabase dbr;
    private MClientProRestAdapter mRESTAdapter;
    private View btnSignUp, btnCancel;
    private EditText etPartyName, etUserName, etPassword, etEmail, etPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // Both come from static fields that the Application sets in its onCreate, which runs
        // before any activity.
        mRESTAdapter = MClientProAppliction.mRESTAdapter;
        dbr = MClientProAppliction.dbr;

        etPartyName = (EditText) findViewById(R.id.etPartyName);
        etUserName = (EditText) findViewById(R.id.etUserName);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPhone = (EditText) findViewById(R.id.etPhone);
        btnSignUp = findViewById(R.id.btnSignUp);
        btnCancel = findViewById(R.id.btnCancel);

        btnSignUp.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compares view references, so only the two registered buttons act and any other view is
        // ignored.
        if (v == btnCancel) finish();
        else if (v == btnSignUp) signUp();
    }

    /** Flags the field and returns true when it is empty. */
    private static boolean isEmpty(EditText et, String error) {
        // Trims first, so a field holding only spaces counts as empty and gets the error.
        if (et.getText().toString().trim().length() <= 0) {
            et.setError(error);
            return true;
        }
        return false;
    }

    private void signUp() {
        // Only the first empty field is flagged per tap; e.g. with party name and password both
        // blank, only the party name shows an error.
        if (isEmpty(etPartyName, "Enter Party Name")) return;
        if (isEmpty(etUserName, "Enter User Name")) return;
        if (isEmpty(etPassword, "Enter Password")) return;
        if (isEmpty(etEmail, "Enter E-mail")) return;
        if (isEmpty(etPhone, "Enter Phone")) return;

        // The network is checked after the fields, so missing-field errors still show when
        // offline, and no dialog is opened.
        if (!Utils.isNetworkAvailable(this)) {
            Utils.showNoNetWORKToast();
            return;
        }
        // Shown before the call starts; both callbacks hide it, so it closes on any outcome.
        showProgressDialog();
        // No user is signed in yet, so the user id is sent as "0" (a new user).
        mRESTAdapter.signUp(new APIRequests.SignUp(SPDBUtils.getDBAccess(this),
                        "0",
                        DBUtils.getCustId(dbr),
                        etPartyName.getText().toString().trim(),
                        etUserName.getText().toString().trim(),
                        etPassword.getText().toString().trim(),
                        etEmail.getText().toString().trim(),
                        etPhone.getText().toString().trim()),
                new Callback<APIResponse.SignUp>() {
                    @Override
                    public void onResponse(Call<APIResponse.SignUp> call, Response<APIResponse.SignUp> response) {
                        hideProgressDialog();
                        // Retrofit leaves the body null for a non-2xx status, so that case shows a
                        // generic error instead of the server's message.
                        if (response.body() != null)
                            Utils.showToast(response.body().message, Toast.LENGTH_LONG);
                        else
                            Utils.showToast("Server Error", Toast.LENGTH_LONG);
                        // back to sign in once the server has created the account
                        if (response.isSuccessful() && response.body() != null && response.body().isSuccess())
                            finish();
                    }

                    @Override
                    public void onFailure(Call<APIResponse.SignUp> call, Throwable t) {
                        // Reached on a network or conversion failure; the form stays open with its
                        // values so the user can tap again.
                        Utils.showToast("Server Error", Toast.LENGTH_LONG);
                        hideProgressDialog();
                    }
                });
    }
}
