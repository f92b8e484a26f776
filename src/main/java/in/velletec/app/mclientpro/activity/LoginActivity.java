/*
 * Logs a user in against the server and sets up local data for the session before moving on to the
 * next screen. A successful reply with data replaces the single PartyMaster row with the returned
 * profile and may raise the stored order start number. The user then goes to profile editing if
 * Address1 is blank, and to the home screen with init set to true otherwise. The progress dialog
 * opened before the call is hidden on every path that stays on this screen. A touch handler on the
 * password field shows the text while the right-hand drawable is held down.
 */
package in.velletec.app.mclientpro.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read and write handles shared from the application class; inserts and deletes go through
     * dbw.
     */
    private SQLiteDatabase dbr, dbw;
    private MClientProRestAdapter mRESTAdapter;
    private ImageView ivLogo;
    private View btnCancel,btnLogin,btnFogotPass,btnSignUp;
    private EditText etUserName,etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mRESTAdapter = MClientProAppliction.mRESTAdapter;
        dbr = MClientProAppliction.dbr;
        dbw = MClientProAppliction.dbw;
        initComponents();
        // Loads the logo through Utils, which is given the read handle.
        Utils.loadIconBitmap(ivLogo,dbr);

        // the right-hand drawable shows the password while pressed
        etPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of the compound drawables is the right-hand one. A touch counts when its
                // raw X is within that drawable's width of the field's right edge. Pressing shows
                // plain text, lifting masks it again, and both return true to take the event.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    if (event.getRawX() >= (etPassword.getRight() - etPassword.getCompoundDrawables()[2].getBounds().width())) {
                        etPassword.setTransformationMethod(new PasswordTransformationMethod());
                        return true;
                    }

                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    if (event.getRawX() >= (etPassword.getRight() - etPassword.getCompoundDrawables()[2].getBounds().width())) {
                        etPassword.setTransformationMethod(new HideReturnsTransformationMethod());
                        return true;
                    }
                // Touches elsewhere return false, so normal cursor placement and typing still
                // work.
                return false;
            }
        });

        btnLogin.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnFogotPass.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);
    }

    private void initComponents() {
        btnCancel = findViewById(R.id.btnCancel);
        btnLogin = findViewById(R.id.btnLogin);
        btnFogotPass = findViewById(R.id.btnForgotPass);
        btnSignUp = findViewById(R.id.btnSignUp);
        etUserName = (EditText) findViewById(R.id.etUserName);
        etPassword = (EditText) findViewById(R.id.etPassword);
        ivLogo = (ImageView) findViewById(R.id.ivLogo);
    }

    @Override
    public void onClick(View v) {
        if (v==btnCancel) finish();
        else if (v==btnLogin) {
            // Both fields are checked after trimming; the first empty one gets an error and the
            // login stops.
            if (etUserName.getText().toString().trim().length()<=0) {
                etUserName.setError("Enter User Name");
                return;
            }
            if (etPassword.getText().toString().trim().length()<=0) {
                etPassword.setError("Enter Password");
                return;
            }
            // Shows the progress dialog before the call; only the two navigation branches leave it
            // open, because they finish the screen.
            if (Utils.isNetworkAvailable(this)) {
                showProgressDialog();
                // Sends the access value from shared preferences, the customer id, the trimmed
                // user name and password, and the stored Firebase token.
                mRESTAdapter.userLogin(new APIRequests.UserLogin(SPDBUtils.getDBAccess(this),
                                DBUtils.getCustId(dbr),
                                etUserName.getText().toString().trim(),
                                etPassword.getText().toString().trim(),SPDBUtils.getFirebaseToken(this)),
                            new Callback<APIResponse.UsereLogin>() {
                                @Override
                                public void onResponse(Call<APIResponse.UsereLogin> call, Response<APIResponse.UsereLogin> response) {
                                    if (response.isSuccessful()) {
                                        if (response.body().isSuccess()) {
                                            if (response.body().data!=null && response.body().data.size()>0) {
                                                // PartyMaster is cleared first, so afterwards it
                                                // holds only the first element of data; any further
                                                // elements are ignored.
                                                dbw.delete("PartyMaster",null,null);
                                                ContentValues cv = new ContentValues();
                                                cv.put("masterId",response.body().data.get(0).ID);
                                                cv.put("partyName",response.body().data.get(0).PartyName);
                                                cv.put("Address1",response.body().data.get(0).Address1);
                                                cv.put("Address2",response.body().data.get(0).Address2);
                                                cv.put("Address3",response.body().data.get(0).Address3);
                                                cv.put("city",response.body().data.get(0).City);
                                                cv.put("country",response.body().data.get(0).Country);
                                                cv.put("state",response.body().data.get(0).State);
                                                cv.put("ContactPerson",response.body().data.get(0).ContactPerson);
                                                cv.put("email",response.body().data.get(0).Email);
                                                cv.put("mobile",response.body().data.get(0).Mobile);
                                                cv.put("taxtype",response.body().data.get(0).Tax_Type);
                                                cv.put("RegNo",response.body().data.get(0).RegNo);
                                                cv.put("userName",response.body().data.get(0).UserName);
                                                cv.put("password",response.body().data.get(0).Password);
                                                cv.put("OpeningBalance",response.body().data.get(0).OpeningBalance);
                                                cv.put("ClosingBalance",response.body().data.get(0).ClosingBalance);
                                                // The reply's Price field is stored as priceListId,
                                                // next to the list's name, description and pricing
                                                // type.
                                                cv.put("priceListId",response.body().data.get(0).Price);
                                                cv.put("priceList",response.body().data.get(0).PriceListName);
                                                cv.put("priceListDesc",response.body().data.get(0).PriceListDesc);
                                                cv.put("priceListType",response.body().data.get(0).PricingType);
                                                dbw.insert("PartyMaster",null,cv);
                                                if (response.body().data1!=null && response.body().data1.size()>0) {
                                                    // The start number is replaced only when the
                                                    // server's maxSoNo is at least the local getMaxSONo
                                                    // value. For example, server 120 and local 118 store
                                                    // 120, while server 100 and local 118 leave 118 in
                                                    // place.
                                                    if (response.body().data1.get(0).maxSoNo>=DBUtils.getMaxSONo(dbr)) {
                                                        dbw.delete("OrderStartNo", null, null);
                                                        ContentValues cv1 = new ContentValues();
                                                        cv1.put("OrderNo", response.body().data1.get(0).maxSoNo);
                                                        dbw.insert("OrderStartNo", null, cv1);
                                                    }
                                                }

                                                // without an address the profile has to be completed first
                                                if (DBUtils.getloguserAddress1(dbr).equals("") || DBUtils.getloguserAddress1(dbr).trim().length()<=0) {
                                                    // Both branches finish this screen, so Back from the
                                                    // next screen does not come back to login; a blank
                                                    // or whitespace-only Address1 leads to profile
                                                    // editing.
                                                    startActivity(new Intent(LoginActivity.this, UserProfileEditActivity.class));
                                                    finish();
                                                }
                                                else {
                                                    Intent intent = new Intent(LoginActivity.this, UserHomeActivity.class);
                                                    // The home screen gets init true only when it is
                                                    // opened from here.
                                                    intent.putExtra("init", true);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            } else hideProgressDialog();
                                        } else hideProgressDialog();
                                    } else {
                                        // A non-2xx status gets a generic toast.
                                        Utils.showToast("Sever Error", Toast.LENGTH_LONG);
                                        hideProgressDialog();
                                    }
                                    // Runs after every branch, including after navigation has
                                    // started, and shows the server's message whenever a body
                                    // exists. Retrofit gives a null body for non-2xx responses, so
                                    // those show only the generic toast.
                                    if (response.body() != null)
                                        Utils.showToast(response.body().message, Toast.LENGTH_LONG);
                                }

                                @Override
                                public void onFailure(Call<APIResponse.UsereLogin> call, Throwable t) {
                                    // Network errors or an unreadable reply show the same generic
                                    // toast and hide the dialog.
                                    Utils.showToast("Sever Error", Toast.LENGTH_LONG);
                                    hideProgressDialog();
                                }
                            });
            } else Utils.showNoNetWORKToast();
        } else if (v==btnFogotPass) {

        } else if (v==btnSignUp) startActivity(new Intent(this,SignUpActivity.class));
    }
}
