/*
 * Edits one delivery address: a new one when the intent's ID is 0, otherwise the local
 * DeliveryAddress row whose masterId equals ID. onCreate fills the form from that row and keeps
 * its cursor open, so onMapReady can later read the stored coordinates from it. onMapReady places
 * a draggable marker at either the device location or those stored coordinates. A location
 * permission grant re-enters onMapReady. Dragging the marker rewrites latitude and longitude.
 * Saving validates the form and posts it with those coordinates to the server. It then overwrites
 * the local rows with what the server returns and closes the screen.
 */
package in.velletec.app.mclientpro.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.location.aravind.getlocation.GeoLocator;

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
 * 1) ID is 0 then create a new address
 * 2) ID > 0 then update an existing delivery address
 */

public class UpdateDeliveryAddressActivity extends BaseFragmentActivity implements OnMapReadyCallback, View.OnClickListener {

    /**
     * Null until onMapReady runs; animateMarker needs it for its projection, and
     * onRequestPermissionsResult checks it before redrawing.
     */
    private GoogleMap mMap;


    private Spinner spinnerAddressType;
    private EditText etAddress1;
    private EditText etAddress2;
    private EditText etAddress3;
    private EditText etCity;
    private EditText etPinCode;

    private View btnSave;

    private AlertDialog.Builder alertDialogBuilder;

    private MClientProRestAdapter mRESTAdapter;
    /**
     * Read and write handles shared from the application object rather than opened here.
     */
    private SQLiteDatabase dbr;
    private SQLiteDatabase dbw;
    /**
     * Opened only when ID is not 0. It stays open so onMapReady can read columns 8 and 9, and it
     * is closed in onDestroy.
     */
    private Cursor crDeliveryData;

    /**
     * The coordinates sent on save. They start at 0 and stay 0 if no marker is ever placed.
     */
    private double latitude;
    private double longitude;
    /**
     * Set to 0 in every path shown, and sent as the string "0.0".
     */
    private double accuracy;

    /**
     * Spinner entries; a stored addressType is matched against them with an exact, case-sensitive
     * comparison after trimming.
     */
    private String[] addressTypes = new String[]{"Home", "Work", "Other"};
    private ArrayAdapter<String> typesAdapter;

    /**
     * 0 means a new address; any other value is the masterId of the local row and is sent with the
     * request.
     */
    private int ID = 0;
    private MarkerOptions mMarker;
    private GeoLocator geoLocator=null;

    /**
     * Request code that onRequestPermissionsResult matches to know the location prompt answered.
     */
    private static final int LOCATION_PERMISSION=1102;
    /**
     * Stays null while permission is pending or when no stored row exists, which makes onMapReady
     * return early.
     */
    private LatLng currentLocation=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_delivery_address);
        alertDialogBuilder = new AlertDialog.Builder(this);
        mRESTAdapter = MClientProAppliction.mRESTAdapter;
        dbr = MClientProAppliction.dbr;
        dbw = MClientProAppliction.dbw;

        latitude = 0;
        longitude = 0;
        accuracy = 0;

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        spinnerAddressType = (Spinner) findViewById(R.id.spinnerAddressType);
        etAddress1 = (EditText) findViewById(R.id.etAddress1);
        etAddress2 = (EditText) findViewById(R.id.etAddress2);
        etAddress3 = (EditText) findViewById(R.id.etAddress3);
        etCity = (EditText) findViewById(R.id.etCity);
        etPinCode = (EditText) findViewById(R.id.etPinCode);
        btnSave = findViewById(R.id.btnSave);

        // Missing extra defaults to 0, the new-address case.
        ID = getIntent().getIntExtra("ID", 0);
        typesAdapter = new ArrayAdapter<String>(this, R.layout.single_row_spinner_textview, addressTypes);
        spinnerAddressType.setAdapter(typesAdapter);

        // Runs before getMapAsync so the cursor already exists when the map callback reads
        // coordinates from it.
        if (ID != 0) {
            setDeliveryAddressForm();
        }

        mapFragment.getMapAsync(this);

        btnSave.setOnClickListener(this);
    }

    private void setDeliveryAddressForm() {
        // Column indexes below assume the table layout: 2 type, 3 to 7 address lines, city and
        // pin, 8 and 9 latitude and longitude.
        crDeliveryData = dbr.rawQuery("SELECT * FROM DeliveryAddress WHERE masterId=?", new String[]{String.valueOf(ID)});

        if (crDeliveryData != null && crDeliveryData.getCount() > 0) {
            crDeliveryData.moveToFirst();
            if (crDeliveryData.getString(2) != null) {
                // ArrayAdapter.getPosition returns -1 when the stored text is not one of the three
                // types.
                int position = typesAdapter.getPosition(crDeliveryData.getString(2).trim());
                spinnerAddressType.setSelection(position);
            }
            etAddress1.setText(crDeliveryData.getString(3).trim());
            etAddress2.setText(crDeliveryData.getString(4).trim());
            // Address3 and pin may be NULL in the table, so they fall back to empty text; the
            // other columns are trimmed directly.
            etAddress3.setText(crDeliveryData.isNull(5) ? "" : crDeliveryData.getString(5).trim());
            etCity.setText(crDeliveryData.getString(6).trim());
            etPinCode.setText(crDeliveryData.isNull(7) ? "" : crDeliveryData.getString(7).trim());
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // A new address starts at the device position, while an existing one starts at its stored
        // coordinates.
        if (ID == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Both coarse and fine location must already be granted; otherwise a prompt is
                // shown and currentLocation stays null here.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    geoLocator=new GeoLocator(this, this);
                    currentLocation=new LatLng(geoLocator.getLattitude(), geoLocator.getLongitude());
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION);
                }
            } else {
                // Before Android 6.0 permissions are granted at install time, so the locator is
                // created without a check.
                geoLocator=new GeoLocator(this, this);
                currentLocation=new LatLng(geoLocator.getLattitude(), geoLocator.getLongitude());
            }
        } else {
            // If ID is set but no matching row exists, currentLocation stays null and no marker is
            // drawn.
            if (crDeliveryData != null && crDeliveryData.getCount() > 0) {
                crDeliveryData.moveToFirst();
                currentLocation = new LatLng(crDeliveryData.getDouble(8), crDeliveryData.getDouble(9));
            }
        }
        if (currentLocation == null) {
            // The location permission is being asked for; its result places the marker.
            return;
        }
        // Seeds the saved coordinates so saving without a drag sends the marker's starting point.
        latitude=currentLocation.latitude;
        longitude=currentLocation.longitude;
        accuracy=0;
        // Add a draggable marker at the current location and move the camera
        mMarker=new MarkerOptions().position(currentLocation).title("you are here");
        mMarker.draggable(true);
        mMap.addMarker(mMarker);
        // Zoom level 16 frames street-level detail around the marker.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 16));

        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker){}

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // The target is the marker's own dropped position, so the animation starts and
                // ends at nearly the same point. What matters is that it copies the final
                // coordinates into latitude and longitude.
                animateMarker(marker, marker.getPosition(), false);
            }

            @Override
            public void onMarkerDragStart(Marker marker) {
            }

        });

    }
    public void animateMarker(final Marker marker, final LatLng toPosition,
                              final boolean hideMarker) {
        // A Handler created without a Looper uses the current thread's, here the main thread, so
        // every frame runs on the UI thread.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = mMap.getProjection();
        // The start point is the marker position converted to screen pixels and back, so it can
        // differ slightly by rounding.
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        // Total animation time in milliseconds.
        final long duration = 500;
        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // LinearInterpolator returns its input, so t is simply the elapsed fraction. For
                // example, 250 ms into 500 gives t = 0.5 and a point halfway between start and
                // target.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * toPosition.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                // Each frame overwrites the fields, so a save reads whatever the latest frame set.
                UpdateDeliveryAddressActivity.this.latitude=lat;
                UpdateDeliveryAddressActivity.this.longitude=lng;
                // Frames repeat every 16 ms, so a 500 ms run takes about 31 frames.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    // The only caller passes false, so the marker ends visible.
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only btnSave has this listener registered.
        if (v == btnSave) {
            saveDeliveryAddress();
        }
    }

    private void saveDeliveryAddress() {

        // Address1, Address2 and city are required, while Address3 and pin may be blank. The first
        // empty required field gets the error and the save stops there.
        if (etAddress1.getText().toString().trim().length() <= 0) {
            etAddress1.setError("Enter address");
            return;
        }
        if (etAddress2.getText().toString().trim().length() <= 0) {
            etAddress2.setError("Enter address");
            return;
        }
        if (etCity.getText().toString().trim().length() <= 0) {
            etCity.setError("Enter City");
            return;
        }
        // The spinner's displayed text is sent as the address type.
        final String selectedAddressType = spinnerAddressType.getSelectedItem().toString();

        // Without a network no request is made and only a toast is shown.
        if(Utils.isNetworkAvailable(this)) {
            showProgressDialog();
            // Numbers are sent as strings by concatenation; for example latitude 12.5 becomes
            // "12.5" and ID 0 becomes "0".
            mRESTAdapter.manageDeliveryAddress(new APIRequests.ManageDeliveryAddress(SPDBUtils.getDBAccess(this), DBUtils.getloguserId(dbr),
                                                    DBUtils.getCustId(dbr), selectedAddressType, etAddress1.getText().toString().trim(),
                                                    etAddress2.getText().toString().trim(), etAddress3.getText().toString().trim(),
                                                    etCity.getText().toString().trim(), etPinCode.getText().toString().trim(),
                                                    latitude+"", longitude+"", accuracy+"", ID+""), new Callback<APIResponse.ManageDeliveryAddress>() {
                @Override
                public void onResponse(Call<APIResponse.ManageDeliveryAddress> call, Response<APIResponse.ManageDeliveryAddress> response) {
                    // There are three outcomes. An HTTP error shows a toast and hides the progress
                    // dialog. A body flagged unsuccessful only hides the dialog and keeps the form
                    // open. Success syncs the local rows and closes the screen.
                    if (response.isSuccessful()) {
                        if (response.body().isSuccess()) {
                            if (response.body().data != null && response.body().data.size() > 0) {
                                for (int i = 0; i < response.body().data.size(); i++) {
                                    // Deleting by masterId before inserting keeps one local row
                                    // per server ID, so edits replace old rows and new addresses
                                    // are added.
                                    dbw.delete("DeliveryAddress", "masterId=?",
                                            new String[]{String.valueOf(response.body().data.get(i).ID)});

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
                            // Reached on success even when data is empty, in which case nothing is
                            // written locally.
                            finish();
                        }
                        else{
                            hideProgressDialog();
                        }
                    }
                    else {
                        Utils.showToast("Failure ", Toast.LENGTH_LONG);
                        hideProgressDialog();
                    }
                }

                @Override
                public void onFailure(Call<APIResponse.ManageDeliveryAddress> call, Throwable t) {
                    // Called for transport or parsing failures, where no response body exists.
                    Utils.showToast("Failure ", Toast.LENGTH_LONG);
                    hideProgressDialog();
                }
            });

        }
        else {
            // Form values stay in place so the user can retry once connected.
            Utils.showNoNetWORKToast();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION:
                {
                // Only the first result, the coarse location request, is checked.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    geoLocator=new GeoLocator(getApplicationContext(), this);
                    currentLocation=new LatLng(geoLocator.getLattitude(), geoLocator.getLongitude());
                    // Re-running onMapReady places the marker now that permission exists. If the
                    // map is not ready yet, its own later callback does the placement.
                    if (mMap != null) {
                        onMapReady(mMap);
                    }
                }
            }
        }
        // Passed on so the base activity and any fragments still see the result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    protected void onDestroy() {
        // Null when ID was 0, since the cursor is only opened for an existing address.
        if (crDeliveryData != null) crDeliveryData.close();
        super.onDestroy();
    }
}
