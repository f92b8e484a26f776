/*
 * Splash screen that decides where the app goes at launch: after a storage permission check and a
 * 500 ms delay, it refreshes activation data from the server when online, or checks the activation
 * stored in the local SQLite database when offline. The online path rewrites customer and bank
 * rows, saves database access settings as JSON in shared preferences, downloads the logo and fills
 * country and state tables if they are empty. It then runs the same status check as the offline
 * path. That check leads to an expiry alert, the profile editor, the login screen, or a silent
 * re-login that refreshes party and order-number data before opening the home screen. Each branch
 * that starts another activity also finishes this one, so Back does not return here.
 */
package in.velletec.app.mclientpro.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.datatypes.DBAccess;
import in.velletec.app.mclientpro.helper.Utils;
import in.velletec.app.mclientpro.network.APIRequests;
import in.velletec.app.mclientpro.network.APIResponse;
import in.velletec.app.mclientpro.network.MClientProRestAdapter;
import in.velletec.app.teamaddonsdatabase.helper.DBUtils;
import in.velletec.app.teamaddonsdatabase.sharedprefdb.SPDBUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity {

    /**
     * Read and write handles taken from the application object rather than opened here, so every
     * query and insert below goes to the same shared database.
     */
    private SQLiteDatabase dbr, dbw;// Database Objects
    private MClientProRestAdapter mRESTAdapter;

    private ImageView ivLogo;
    private TextView tvVersion;
    private ProgressBar pbLoading;
    private String versionName;
    private long versionCode;
    /**
     * Sent as the activation code in every activation request, together with the version code and
     * name.
     */
    private static final String MCLIENTPRO_ACTIVE_CODE = "ACTIVATION_CODE_PLACEHOLDER";
    /**
     * Request code matched in onRequestPermissionsResult to tell this storage request apart from
     * any other permission result.
     */
    private static final int WR_STORAGE_REQUEST = 1103;//Storage permission grant request

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // These come from static fields on the application, so they must be set up before this
        // activity is created.
        mRESTAdapter = MClientProAppliction.mRESTAdapter;
        dbr = MClientProAppliction.dbr;
        dbw = MClientProAppliction.dbw;

        //get new Firebase id
        if (SPDBUtils.getFirebaseToken(this).equals("NOTSET")) {
            MClientProAppliction.getFirebaseInstance();
        }

        ivLogo = (ImageView) findViewById(R.id.ivLogo);
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

        // Read once here, then used both for the version label and for the activation request.
        versionName = MClientProAppliction.getApplicationVersion();
        versionCode = MClientProAppliction.getApplicationVersionCode();

        tvVersion.setText("v" + versionName);
        //Read write storage permission access
        isStoragePermissionAccess();
    }

    /**
     * On API 23 and above, initFunction runs only when both read and write storage are already
     * granted; otherwise a system request is raised and the flow continues in
     * onRequestPermissionsResult. Older releases grant these at install time, so they go straight
     * on.
     */
    private void isStoragePermissionAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                initFunction();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        WR_STORAGE_REQUEST);
            }
        } else {
            initFunction();
        }
    }

    private void initFunction() {
        // The stored logo is shown only when activation details already exist locally; on a first
        // launch the logo appears later, after download().
        if (DBUtils.hasAcivationDetais(dbr)) {
            Utils.loadIconBitmap(ivLogo, dbr);
        }

        // The no-argument Handler posts to the looper of the current thread, the main thread here,
        // so startApplication runs on the UI thread about 500 ms later. This gives the splash
        // screen a short minimum display time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startApplication();
            }
        }, 500);
    }

    private void startApplication() {
        // With a network, the server's activation data is refreshed first and the status check
        // runs afterwards. Without one, the status check works only from what is already stored.
        if (Utils.isNetworkAvailable(this)) {
            requestActivationCode();
        } else {
            checkActivationSatus();
        }
    }

    /**
     * Routing rules: with no stored activation the user only gets a no-network toast, because this
     * branch is reached either offline or after an activation response that wrote no customer row.
     * An expired activation shows an alert and stays here. A stored login with a non-blank
     * Address1 goes to resendLogin. A login with a blank address goes to the profile editor, and
     * no login row goes to the login screen.
     */
    private void checkActivationSatus() {
        if (DBUtils.hasAcivationDetais(dbr)) {
            //check is expire or not
            if (DBUtils.isExpired(dbr)) {
                showAlertDialog("Application expired please contact your Dealer");
            } else {
                //check login details
                Cursor cLoginDetais = DBUtils.hasLoginDetails(dbr);
                if (cLoginDetais != null && cLoginDetais.getCount() > 0) {
                    // Address1 must be non-empty after trimming, so a value like "  " counts as
                    // missing and sends the user to UserProfileEditActivity.
                    if (!DBUtils.getloguserAddress1(dbr).equals("") && DBUtils.getloguserAddress1(dbr).trim().length() > 0) {
                        //goto home screen
                        if (MClientProAppliction.noDecimal == 0) {
                            MClientProAppliction.setNoOfDeicmal();
                        }
                        resendLogin();
                    } else {
                        startActivity(new Intent(MainActivity.this, UserProfileEditActivity.class));
                        finish();
                    }
                } else {
                    //goto login screen
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    finish();
                }
            }
        } else {
            Utils.showNoNetWORKToast();
        }
    }

    /**
     * Online, the stored credentials are sent again to refresh the party record; offline, the home
     * screen opens directly on the cached data. The DB access JSON sent here is the one saved by
     * setDBAccessParameters.
     */
    private void resendLogin() {
        if (Utils.isNetworkAvailable(this)) {
            mRESTAdapter.userLogin(new APIRequests.UserLogin(SPDBUtils.getDBAccess(this), DBUtils.getCustId(dbr), DBUtils.getuserName(dbr),
                    DBUtils.getOldPassword(dbr).trim(), SPDBUtils.getFirebaseToken(this)), new Callback<APIResponse.UsereLogin>() {
                @Override
                public void onResponse(Call<APIResponse.UsereLogin> call, Response<APIResponse.UsereLogin> response) {
                    if (response.isSuccessful()) {
                        // Only the first element of data is used. An empty list or isSuccess false
                        // is treated like a refused login and falls through to the login screen
                        // below.
                        if (response.body().isSuccess() && response.body().data != null && response.body().data.size() > 0) {
                            // PartyMaster is cleared before the insert, so it holds only the
                            // logged-in party's row.
                            dbw.delete("PartyMaster", null, null);
                            ContentValues cValue = new ContentValues();
                            cValue.put("masterId", response.body().data.get(0).ID);
                            cValue.put("partyName", response.body().data.get(0).PartyName);
                            cValue.put("Address1", response.body().data.get(0).Address1);
                            cValue.put("Address2", response.body().data.get(0).Address2);
                            cValue.put("Address3", response.body().data.get(0).Address3);
                            cValue.put("city", response.body().data.get(0).City);
                            cValue.put("country", response.body().data.get(0).Country);
                            cValue.put("state", response.body().data.get(0).State);
                            cValue.put("ContactPerson", response.body().data.get(0).ContactPerson);
                            cValue.put("email", response.body().data.get(0).Email);
                            cValue.put("mobile", response.body().data.get(0).Mobile);
                            cValue.put("taxtype", response.body().data.get(0).Tax_Type);
                            cValue.put("RegNo", response.body().data.get(0).RegNo);
                            cValue.put("userName", response.body().data.get(0).UserName);
                            cValue.put("password", response.body().data.get(0).Password);
                            cValue.put("OpeningBalance", response.body().data.get(0).OpeningBalance);
                            cValue.put("ClosingBalance", response.body().data.get(0).ClosingBalance);
                            cValue.put("priceListId", response.body().data.get(0).Price);
                            cValue.put("priceList", response.body().data.get(0).PriceListName);
                            cValue.put("priceListDesc", response.body().data.get(0).PriceListDesc);
                            cValue.put("priceListType", response.body().data.get(0).PricingType);
                            dbw.insert("PartyMaster", null, cValue);

                            //Set start so no
                            if (response.body().data1 != null && response.body().data1.size() > 0) {
                                // The stored start number is replaced only when the server's
                                // maxSoNo is at least the local maximum. For example, a server
                                // value of 120 against a local 115 replaces the row, while 110
                                // against 115 keeps the local numbering.
                                if (response.body().data1.get(0).maxSoNo >= DBUtils.getMaxSONo(dbr)) {
                                    dbw.delete("OrderStartNo", null, null);
                                    ContentValues cValue1 = new ContentValues();
                                    cValue1.put("OrderNo", response.body().data1.get(0).maxSoNo);
                                    //InSert order start no
                                    dbw.insert("OrderStartNo", null, cValue1);
                                }
                            }

                            Intent intent = new Intent(MainActivity.this, UserHomeActivity.class);
                            intent.putExtra("init", true);
                            startActivity(intent);
                            finish();
                            // The return keeps control from reaching the login redirect below once
                            // the home screen has been started.
                            return;
                        }

                    }
                    //login refused (e.g. password changed) or a server error: sign in again
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    finish();
                }

                @Override
                public void onFailure(Call<APIResponse.UsereLogin> call, Throwable t) {
                    // A transport failure, unlike a refused login, does not force a new sign-in.
                    // The status check runs again, and if the network is gone by then it ends in
                    // the offline branch that opens the home screen.
                    checkActivationSatus();
                }
            });
        } else {//goto home activity
            // The init extra is true on both the online and offline paths into UserHomeActivity.
            Intent intent = new Intent(MainActivity.this, UserHomeActivity.class);
            intent.putExtra("init", true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The request carries the activation code, version code and version name. A successful reply
     * always ends in checkCountryAndStates. Status 300 on an unsuccessful reply shows the update
     * dialog, and an HTTP error or transport failure takes no further step.
     */
    private void requestActivationCode() {
        mRESTAdapter.activationAuthnew(new APIRequests.ActivationAuth(MCLIENTPRO_ACTIVE_CODE, versionCode, versionName), new Callback<APIResponse.ActivationAuth>() {
            @Override
            public void onResponse(Call<APIResponse.ActivationAuth> call, Response<APIResponse.ActivationAuth> response) {
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {//success
                        if (response.body().data != null && response.body().data.size() > 0) {
                            // Both activation tables are cleared only when data has a row, so
                            // CustomerDetails always holds the latest single activation row.
                            dbw.delete("CustomerDetails", null, null);
                            dbw.delete("CustomerBankDetails", null, null);

                            ContentValues cActDetails = new ContentValues();
                            cActDetails.put("customerId", response.body().data.get(0).CustId);
                            cActDetails.put("customerName", response.body().data.get(0).CustomerName);
                            cActDetails.put("address1", response.body().data.get(0).Address1);
                            cActDetails.put("address2", response.body().data.get(0).Address2);
                            cActDetails.put("address3", response.body().data.get(0).Address3);
                            cActDetails.put("state", response.body().data.get(0).State);
                            cActDetails.put("country", response.body().data.get(0).Country);
                            cActDetails.put("email", response.body().data.get(0).Email);
                            cActDetails.put("mobile", response.body().data.get(0).Mobile);
                            cActDetails.put("expireDate", response.body().data.get(0).ExpiryDate);
                            cActDetails.put("userLimit", response.body().data.get(0).MaxUsers);
                            cActDetails.put("taxType", response.body().data.get(0).TaxType);
                            cActDetails.put("taxStatus", response.body().data.get(0).taxStatus);
                            cActDetails.put("kfcApplicable", response.body().data.get(0).KFCApplicable);
                            cActDetails.put("dbServer", response.body().data.get(0).DBServer);
                            cActDetails.put("dbUserName", response.body().data.get(0).DBUser);
                            cActDetails.put("dbPassword", response.body().data.get(0).DBPassword);
                            cActDetails.put("dbName", response.body().data.get(0).DBName);
                            cActDetails.put("logo", response.body().data.get(0).Photo);
                            cActDetails.put("NoDp", response.body().data.get(0).NoDp);
                            cActDetails.put("itemlistBy", response.body().data.get(0).itemlistBy);
                            // The steps below depend on this insert: setDBAccessParameters reads
                            // the row back through dbr, and download builds its URL from values
                            // read back through DBUtils.
                            dbw.insert("CustomerDetails", null, cActDetails);
                            //set DB access parameters
                            setDBAccessParameters();
                            //set no of decimal places
                            MClientProAppliction.setNoOfDeicmal();
                            //call image downloader
                            download();
                        }
                        // The bank row is checked independently of data, so a reply with bank
                        // details but no customer row still inserts into CustomerBankDetails.
                        if (response.body().data1 != null && response.body().data1.size() > 0) {
                            ContentValues cUPIAccValue = new ContentValues();
                            cUPIAccValue.put("AccNo", response.body().data1.get(0).AccNo);
                            cUPIAccValue.put("AccName", response.body().data1.get(0).AccName);
                            cUPIAccValue.put("IFSCCode", response.body().data1.get(0).IFSCCode);
                            cUPIAccValue.put("BankName", response.body().data1.get(0).BankName);
                            cUPIAccValue.put("BranchName", response.body().data1.get(0).BranchName);
                            cUPIAccValue.put("UPIAddress", response.body().data1.get(0).UPIAddress);
                            cUPIAccValue.put("UPIName", response.body().data1.get(0).UPIName);
                            cUPIAccValue.put("Code", response.body().data1.get(0).Code);
                            cUPIAccValue.put("Currency", response.body().data1.get(0).Currency);
                            dbw.insert("CustomerBankDetails", null, cUPIAccValue);
                        }

                        //check Country and states
                        checkCountryAndStates();
                    } else {
                        // Any other failure status shows nothing, and the splash screen stays as
                        // it is.
                        if (response.body().status == 300) {//update required
                            Utils.updateNeeded(MainActivity.this).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<APIResponse.ActivationAuth> call, Throwable t) {
            }
        });
    }

    /**
     * Copies the four database connection columns from the first CustomerDetails row into a
     * DBAccess object and stores it as JSON in shared preferences. If no row exists, a DBAccess
     * with unset fields is serialized instead. The login and master-data requests send this JSON.
     */
    private void setDBAccessParameters() {
        Cursor cGetActivationDetails = DBUtils.getAllCustomerDetails(dbr);
        DBAccess dbAccess = new DBAccess();
        if (cGetActivationDetails != null && cGetActivationDetails.getCount() > 0) {
            cGetActivationDetails.moveToFirst();

            dbAccess.DBServer = cGetActivationDetails.getString(cGetActivationDetails.getColumnIndex("dbServer"));
            dbAccess.DBUserName = cGetActivationDetails.getString(cGetActivationDetails.getColumnIndex("dbUserName"));
            dbAccess.DBPassword = cGetActivationDetails.getString(cGetActivationDetails.getColumnIndex("dbPassword"));
            dbAccess.DBName = cGetActivationDetails.getString(cGetActivationDetails.getColumnIndex("dbName"));
        }


        SPDBUtils.setDBAccess(this, new Gson().toJson(dbAccess));
    }

    private void checkCountryAndStates() {
        // Countries and states are downloaded only when the country table is empty, which keeps
        // the repeated appends in getCountryAndState from running on every launch.
        Cursor cGetCountry = DBUtils.getCountry(dbr);
        DBUtils.getSates(dbr);
        if (cGetCountry != null && cGetCountry.getCount() > 0) {
            checkActivationSatus();
        } else {
            getCountryAndState();
        }
    }

    /**
     * Every country and state row in the reply is appended without clearing the tables first. The
     * status check runs after any outcome, including an HTTP error or transport failure, so
     * startup never stops at this step.
     */
    private void getCountryAndState() {
        mRESTAdapter.getCountryState(new APIRequests.GetMasterData(SPDBUtils.getDBAccess(this), DBUtils.getCustId(dbr)), new Callback<APIResponse.CountryState>() {
            @Override
            public void onResponse(Call<APIResponse.CountryState> call, Response<APIResponse.CountryState> response) {
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        if (response.body().data != null && response.body().data.size() > 0) {

                            for (int i = 0; i < response.body().data.size(); i++) {
                                ContentValues cValue = new ContentValues();
                                cValue.put("countryId", response.body().data.get(i).ID);
                                cValue.put("countryName", response.body().data.get(i).CountryName);
                                dbw.insert("CountryListMaster", null, cValue);
                            }
                        }

                        if (response.body().data1 != null && response.body().data1.size() > 0) {
                            for (int i = 0; i < response.body().data1.size(); i++) {
                                ContentValues cValue = new ContentValues();
                                cValue.put("stateId", response.body().data1.get(i).ID);
                                cValue.put("countryId", response.body().data1.get(i).Country);
                                cValue.put("stateName", response.body().data1.get(i).State);
                                cValue.put("stateCode", response.body().data1.get(i).StateCode);
                                dbw.insert("StateMaster", null, cValue);
                            }
                        }
                    }
                }
                checkActivationSatus();
            }

            @Override
            public void onFailure(Call<APIResponse.CountryState> call, Throwable t) {
                checkActivationSatus();
            }
        });
    }

    public void download() {
        // The path combines the stored customer id and logo file name, so this must run after
        // CustomerDetails has been written.
        String customerLogoUrl = "http://logo.vendor.example/uploadImages/" + DBUtils.getCustId(dbr) + "/" + DBUtils.getCustlogoFileName(dbr);
        // The logo is written to disk through Utils and then reloaded into ivLogo. On failure,
        // whatever logo is already stored is shown again.
        mRESTAdapter.getCustLogo(customerLogoUrl, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Logs the requested URL to standard output.
                System.out.println("#### " + call.request().url());
                Utils.writeResponseBodyToDisk(response.body(), dbr);
                Utils.loadIconBitmap(ivLogo, dbr);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Utils.loadIconBitmap(ivLogo, dbr);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == WR_STORAGE_REQUEST) {
            // Only the first result is checked, which corresponds to WRITE_EXTERNAL_STORAGE in the
            // request order. On a grant, the full check runs again and calls initFunction once
            // both permissions are present; on a denial, startup continues without them.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isStoragePermissionAccess();
            } else {
                initFunction();
            }
        }

        // Called after the local handling so the base class still sees every permission result,
        // including other request codes.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
