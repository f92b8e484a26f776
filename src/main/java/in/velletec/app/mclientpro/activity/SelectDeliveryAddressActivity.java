/*
 * Lets the user pick a delivery address from the locally stored DeliveryAddress table, or choose
 * pickup, and hands the choice back to the calling activity through a locationID result extra. On
 * start, if the network is up, it pulls addresses from the server into that table; otherwise it
 * checks that the table has rows and closes the screen if it does not. On resume it re-queries the
 * table into the list. The add and show-all buttons open the other address screens, and the radio
 * buttons swap which button group and list are shown.
 */
package in.velletec.app.mclientpro.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;

import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.adapter.LocationListCursorAdapter;
import in.velletec.app.mclientpro.helper.Utils;
import in.velletec.app.mclientpro.network.APIRequests;
import in.velletec.app.mclientpro.network.APIResponse;
import in.velletec.app.mclientpro.network.MClientProRestAdapter;
import in.velletec.app.teamaddonsdatabase.helper.DBUtils;
import in.velletec.app.teamaddonsdatabase.sharedprefdb.SPDBUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("deprecation")
public class SelectDeliveryAddressActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Set true in onStart and false in onStop, so it reads true only while this screen is started.
     */
    public static boolean isRunning;
    private MClientProRestAdapter mRESTAdapter;
    /**
     * Shared database handles taken from the application object; reads go through dbr and the sync
     * writes through dbw.
     */
    private SQLiteDatabase dbr, dbw;
    private ListView listView;
    private View btnAddDeliveryLocation, btnShowAll, btnNext, btnCancel, hdButtons, pickButtons, deliveryList;
    private RadioButton rbHD, rbPickup;
    private LocationListCursorAdapter adapter;
    /**
     * Holds the latest cursor over DeliveryAddress; refreshList replaces it, and the offline check
     * in onStart reuses the field briefly.
     */
    private Cursor crDatas;

    @Override
    public void onBackPressed() {
        // Back returns the same RESULT_CANCELED with locationID 0 as the cancel button, so the
        // caller treats both the same way.
        Intent intent = new Intent();
        intent.putExtra("locationID", 0);
        setResult(RESULT_CANCELED, intent);
        finish();
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Places the window at the bottom of the screen before the layout is set.
        getWindow().setGravity(Gravity.BOTTOM);
        setContentView(R.layout.activity_select_delivery_address);

        mRESTAdapter = MClientProAppliction.mRESTAdapter;
        dbr = MClientProAppliction.dbr;
        dbw = MClientProAppliction.dbw;

        listView = (ListView) findViewById(R.id.listView);
        btnAddDeliveryLocation = findViewById(R.id.btnAddDeliveryLocation);
        btnShowAll = findViewById(R.id.btnShowAll);
        btnNext = findViewById(R.id.btnNext);
        btnCancel = findViewById(R.id.btnCancel);
        hdButtons = findViewById(R.id.hdButtons);
        pickButtons = findViewById(R.id.pickButtons);
        rbHD = (RadioButton) findViewById(R.id.rbHD);
        rbPickup = (RadioButton) findViewById(R.id.rbPickup);
        deliveryList = findViewById(R.id.deliveryList);

        btnAddDeliveryLocation.setOnClickListener(this);
        btnShowAll.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        btnCancel.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        rbHD.setOnCheckedChangeListener(this);
        rbPickup.setOnCheckedChangeListener(this);


    }


    @Override
    protected void onStart() {
        super.onStart();
        isRunning = true;

        // Online, the sync runs asynchronously and refreshes the list itself when the reply
        // arrives; offline, the screen stays open only if at least one address is already stored.
        if (Utils.isNetworkAvailable()) {
            synchAddress();
        } else {
            crDatas = dbr.rawQuery("Select * From DeliveryAddress", null);

            if (crDatas == null || crDatas.getCount() <= 0) {
                Utils.showNoNetWORKToast();
                SelectDeliveryAddressActivity.this.finish();
            }
            // This cursor serves only the emptiness check; onResume, which follows onStart, opens
            // its own cursor for the list.
            if (crDatas != null) crDatas.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    private void refreshList() {
        // Re-queries every row each time, so edits made in the add or show-all screens appear on
        // return.
        crDatas = dbr.rawQuery("Select * From DeliveryAddress", null);


        // The adapter is built once; later calls only swap in the new cursor.
        if (adapter == null) {
            adapter = new LocationListCursorAdapter(SelectDeliveryAddressActivity.this, crDatas);
            listView.setAdapter(adapter);
        } else {
            adapter.changeCursor(crDatas);
            listView.invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnAddDeliveryLocation) {
            startActivity(new Intent(this, UpdateDeliveryAddressActivity.class));
        } else if (v == btnShowAll) {
            startActivity(new Intent(this, ShowAllDeliveryLocationActivity.class));
        } else if (v == btnCancel) {
            Intent intent = new Intent();
            intent.putExtra("locationID", 0);
            setResult(RESULT_CANCELED, intent);
            finish();
        } else if (v == btnNext) {
            // Next reports success with locationID -1 rather than a row id, which tells the caller
            // it is not a pick from the list.
            Intent intent = new Intent();
            intent.putExtra("locationID", -1);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter stores the row's data holder as a view tag; its Id is returned as
        // locationID, the same value the show-all screen deletes by masterId.
        LocationListCursorAdapter.DataHolder dh = (LocationListCursorAdapter.DataHolder) view.getTag(R.id.data_holder);
        Intent intent = new Intent();
        intent.putExtra("locationID", dh.Id);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void synchAddress() {
        showProgressDialog();
        mRESTAdapter.getDeliveryAddress(new APIRequests.GetMasterData(SPDBUtils.getDBAccess(this), DBUtils.getCustId(dbr), DBUtils.getloguserId(dbr)), new Callback<APIResponse.ManageDeliveryAddress>() {
            @Override
            public void onResponse(Call<APIResponse.ManageDeliveryAddress> call, Response<APIResponse.ManageDeliveryAddress> response) {

                // Nothing is written unless the call succeeded, the body reports success and it
                // carries at least one address; the list is refreshed either way.
                if (response.isSuccessful() && response.body().isSuccess() && response.body().data != null && response.body().data.size() > 0) {
                    for (int i = 0; i < response.body().data.size(); i++) {

                        // Deleting by masterId before inserting keeps one row per server ID: if
                        // the table holds 5 and 9 and the server sends 5 and 7, the result is a
                        // fresh 5, a new 7 and the untouched 9.
                        dbw.delete("DeliveryAddress", "masterId=?", new String[]{String.valueOf(response.body().data.get(i).ID)});

                        ContentValues values = new ContentValues();
                        values.put("masterId", response.body().data.get(i).ID);
                        values.put("addressType", response.body().data.get(i).AddressType);
                        values.put("Address1", response.body().data.get(i).Address1);
                        values.put("Address2", response.body().data.get(i).Address2);

                        values.put("Address3", response.body().data.get(i).Address3);
                        values.put("city", response.body().data.get(i).City);
                        values.put("pin", response.body().data.get(i).Pin);
                        values.put("latitude", response.body().data.get(i).Latitude);
                        values.put("longitude", response.body().data.get(i).Longitude);
                        values.put("accuracy", response.body().data.get(i).Accuracy);

                        dbw.insert("DeliveryAddress", null, values);
                    }
                }
                refreshList();
                hideProgressDialog();
            }

            @Override
            public void onFailure(Call<APIResponse.ManageDeliveryAddress> call, Throwable e) {
                // On failure only the dialog is closed; the list keeps what onResume loaded from
                // the table.
                hideProgressDialog();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Only the button that becomes checked acts; the false event from the other button being
        // unchecked is ignored.
        switch (buttonView.getId()) {
            case R.id.rbHD:
                if (isChecked) {
                    pickButtons.setVisibility(View.GONE);
                    hdButtons.setVisibility(View.VISIBLE);
                    deliveryList.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.rbPickup:
                if (isChecked) {
                    pickButtons.setVisibility(View.VISIBLE);
                    hdButtons.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE keeps the list's space in the layout while pickup
                    // is selected.
                    deliveryList.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        isRunning = false;
    }
}
