/*
 * Lists every stored delivery address and lets the user edit one by tapping it or delete one by
 * long-pressing it. Tapping opens the update screen with the row's Id. A long press asks for
 * confirmation, then asks the server to delete that Id; only on a successful reply does it remove
 * the matching masterId row locally and re-query the list. The list is reloaded from the
 * DeliveryAddress table on every resume, so edits made in the update screen show up on return.
 */
package in.velletec.app.mclientpro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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
public class ShowAllDeliveryLocationActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private MClientProRestAdapter mRESTAdapter;
    private SQLiteDatabase dbr, dbw;
    private ListView listView;
    private LocationListCursorAdapter adapter;
    private Cursor crDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_all_delivery_location);

        mRESTAdapter = MClientProAppliction.mRESTAdapter;
        dbr = MClientProAppliction.dbr;
        dbw = MClientProAppliction.dbw;

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    private void refreshList() {
        // A new cursor over all rows is taken on each resume and after each successful delete.
        crDatas = dbr.rawQuery("Select * From DeliveryAddress", null);


        if (adapter == null) {
            adapter = new LocationListCursorAdapter(ShowAllDeliveryLocationActivity.this, crDatas);
            listView.setAdapter(adapter);
        } else {
            adapter.changeCursor(crDatas);
            listView.invalidate();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the cursor the adapter holds last; the adapter exists only if onResume has run.
        if (adapter != null) adapter.getCursor().close();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LocationListCursorAdapter.DataHolder dh = (LocationListCursorAdapter.DataHolder) view.getTag(R.id.data_holder);
        Intent intent = new Intent(this, UpdateDeliveryAddressActivity.class);
        // Passing ID opens the update screen on this existing row; the select screen opens it
        // without an ID to add one.
        intent.putExtra("ID", dh.Id);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final LocationListCursorAdapter.DataHolder dh = (LocationListCursorAdapter.DataHolder) view.getTag(R.id.data_holder);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to delete delivery location?");
        builder.setTitle("Alert");
        builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deletefromServer(dh.Id);

            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Not cancelable, so the dialog closes only through yes or no, and no does nothing.
        builder.setCancelable(false);
        builder.create().show();

        // Returning true consumes the long press, so the item click does not also open the update
        // screen.
        return true;
    }

    private void deletefromServer(final int id) {
        if (Utils.isNetworkAvailable()) {
            showProgressDialog();
            mRESTAdapter.deleteDeliveryAddress(new APIRequests.GetMasterData(SPDBUtils.getDBAccess(ShowAllDeliveryLocationActivity.this), DBUtils.getCustId(dbr), String.valueOf(id), DBUtils.getloguserId(dbr)), new Callback<APIResponse.ManageDeliveryAddress>() {
                @Override
                public void onResponse(Call<APIResponse.ManageDeliveryAddress> call, Response<APIResponse.ManageDeliveryAddress> response) {

                    // The local row is removed only after the server confirms; on an unsuccessful
                    // reply the table and list stay as they were.
                    if (response.isSuccessful() && response.body().isSuccess()) {
                        dbw.delete("DeliveryAddress", "masterId=?", new String[]{String.valueOf(id)});
                        refreshList();
                    }

                    hideProgressDialog();
                }

                @Override
                public void onFailure(Call<APIResponse.ManageDeliveryAddress> call, Throwable e) {
                    hideProgressDialog();
                }
            });
        } else {
            // Offline, nothing is sent or deleted and only a toast is shown.
            Utils.showNoNetWORKToast();
        }
    }
}
