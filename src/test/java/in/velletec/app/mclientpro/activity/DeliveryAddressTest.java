/*
 * Robolectric tests drive the delivery-address screens against the stub server. They cover adding
 * on the map, editing, listing and deleting, a location permission granted after launch, a save
 * the server refuses, and a stored address with null columns. Each test prepares state through
 * Fixtures, either activation alone or a full sign-in, then builds activities from the intents the
 * previous screen started and waits for answers with StubServer.idleUntil. Results are checked on
 * both sides: the server's list through addresses() and the app's DeliveryAddress table through
 * query.
 */
package in.velletec.app.mclientpro.activity;

import static in.velletec.app.mclientpro.activity.PlaceOrderTest.post;
import static in.velletec.app.mclientpro.activity.PlaceOrderTest.query;
import static in.velletec.app.mclientpro.activity.PlaceOrderTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import in.velletec.app.mclientpro.Fixtures;
import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.StubServer;

/** Job 13: delivery addresses added and edited on the map, listed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryAddressTest {

    /**
     * Both location permissions, granted together and passed in this order alongside two grant
     * results in the permission test.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * StubServer.start keeps a single server process per JVM, so later calls only set the server
     * setting again.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();  // before the application makes its REST adapter from the setting
    }

    /**
     * Walks one address through its life: added with a dragged marker, checked on the server and
     * locally, edited from the list screen, then deleted with a long click.
     */
    @Test
    public void addOnTheMapEditAndDelete() throws Exception {
        // Signs in first so saves reach the server under a party; addresses() later reads party
        // 101.
        Fixtures.signIn("greenleaf", "leaf123");
        // Granted before the screen opens, so the add screen can place its marker from the last
        // known location at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // The starting fix that the marker is asserted against below.
        lastKnownLocation(9.95, 76.25);
        ActivityController<SelectDeliveryAddressActivity> selectScreen = Robolectric.buildActivity(SelectDeliveryAddressActivity.class).setup();
        SelectDeliveryAddressActivity select = selectScreen.get();
        // Waits up to ten seconds for the list to show two or more rows before adding.
        assertTrue(StubServer.idleUntil(() -> ((ListView) select.findViewById(R.id.listView)).getAdapter().getCount() >= 2));
        select.findViewById(R.id.btnAddDeliveryLocation).performClick();
        selectScreen.pause().stop().destroy();  // closed, as after finish() or under the next screen

        // Built from the exact intent the add button started, extras included.
        UpdateDeliveryAddressActivity add = Robolectric.buildActivity(UpdateDeliveryAddressActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        GoogleMap map = map(add);
        Marker marker = map.getMarkers().get(0);
        assertEquals(9.95, marker.getPosition().latitude, 1e-9);
        assertEquals(76.25, marker.getPosition().longitude, 1e-9);
        // Drags the marker away from the start, so the save must carry the new position rather
        // than 9.95/76.25.
        assertTrue(map.dragMarker(marker, new LatLng(9.9712, 76.2834)));
        // Runs one second of main-looper time so work posted by the drag finishes before the
        // fields are typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        text(add, R.id.etAddress1, "7 Canal Road");
        text(add, R.id.etAddress2, "Vyttila");
        text(add, R.id.etCity, "Kochi");
        text(add, R.id.etPinCode, "682019");
        add.findViewById(R.id.btnSave).performClick();
        // Saving ends by finishing the screen, and this waits for that.
        assertTrue(StubServer.idleUntil(add::isFinishing));

        // Looked up by its first line; its ID then keys the local row through masterId.
        JsonObject saved = serverAddress("7 Canal Road");
        int id = saved.get("ID").getAsInt();
        assertEquals(9.9712, Double.parseDouble(saved.get("Latitude").getAsString()), 1e-4);
        assertEquals(76.2834, Double.parseDouble(saved.get("Longitude").getAsString()), 1e-4);
        // Home was never typed, so it is the type the form sends when that field is untouched.
        assertEquals("Home|7 Canal Road|Kochi|682019", query("select addressType,Address1,city,pin from DeliveryAddress where masterId=" + id));

        ShowAllDeliveryLocationActivity all = Robolectric.buildActivity(ShowAllDeliveryLocationActivity.class).setup().get();
        ListView list = all.findViewById(R.id.listView);
        View row = row(list, id);
        list.performItemClick(row, 0, 0);
        Intent editIntent = shadowOf(all).getNextStartedActivity();
        assertEquals(id, editIntent.getIntExtra("ID", 0));
        UpdateDeliveryAddressActivity edit = Robolectric.buildActivity(UpdateDeliveryAddressActivity.class, editIntent).setup().get();
        // The edit screen fills its fields from the stored row, including the second line that was
        // not typed again.
        assertEquals("Vyttila", ((EditText) edit.findViewById(R.id.etAddress2)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // Checked after an idle, at the dragged latitude now read back from storage.
        assertEquals(9.9712, map(edit).getMarkers().get(0).getPosition().latitude, 1e-4);
        text(edit, R.id.etCity, "Ernakulam");
        edit.findViewById(R.id.btnSave).performClick();
        assertTrue(StubServer.idleUntil(edit::isFinishing));
        assertEquals("Ernakulam", serverAddress("7 Canal Road").get("City").getAsString());
        // A count of one shows the edit updated the row rather than adding a second one.
        assertEquals("1|Ernakulam", query("select count(*),city from DeliveryAddress where masterId=" + id));

        // Long-clicks the same row on the still-open list screen; the confirmation's positive
        // button deletes it.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, id), 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the local row to disappear, then checks that the server list no longer has the
        // address.
        assertTrue(StubServer.idleUntil(() -> query("select count(*) from DeliveryAddress where masterId=" + id).equals("0")));
        assertFalse(addresses().toString().contains("7 Canal Road"));
    }

    /**
     * Opening without permission leaves the map empty and asks for permission; delivering a grant
     * then places the marker at the last known location.
     */
    @Test
    public void grantedLocationPermissionPlacesTheMarker() {
        // Activation alone, with no sign-in, is enough to open the add screen.
        Fixtures.activate();
        lastKnownLocation(10.01, 76.31);
        UpdateDeliveryAddressActivity add = Robolectric.buildActivity(UpdateDeliveryAddressActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map(add).getMarkers().isEmpty());
        // Reused so the result matches the request the screen made.
        int code = shadowOf(add).getLastRequestedPermission().requestCode;

        // Granted in the shadow first, so the app's permission state agrees with the grant results
        // passed next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        add.onRequestPermissionsResult(code, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(10.01, map(add).getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(76.31, map(add).getMarkers().get(0).getPosition().longitude, 1e-9);
    }

    private static void lastKnownLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider gets this fix.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private static GoogleMap map(UpdateDeliveryAddressActivity activity) {
        // The map held by the fragment with id map; its markers show what the screen placed.
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private static void text(UpdateDeliveryAddressActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static com.google.gson.JsonArray addresses() throws Exception {
        // Reads party 101's addresses straight from the server, independent of the app's local
        // table.
        return post("getmasterdata.aspx", "customerId=1&partyId=101&type=GETDELIVERYADDRESS").getAsJsonArray("data");
    }

    private static JsonObject serverAddress(String address1) throws Exception {
        for (JsonElement address : addresses()) {
            if (address.getAsJsonObject().get("Address1").getAsString().equals(address1)) {
                return address.getAsJsonObject();
            }
        }
        // An address missing from the server fails the test here.
        throw new AssertionError("server has no address " + address1);
    }

    /** The server answers a save with an error status: the wait dialog closes, the failure shows and the form stays. */
    @Test
    public void serverErrorOnSaveClosesTheWaitDialog() throws Exception {
        Fixtures.signIn("greenleaf", "leaf123");
        // Gives a server that answers with an error status. The finally block stops it and calls
        // StubServer.start, which sets the server setting on every call, so later tests reach the
        // stub again.
        HttpServer failing = LoginActivityTest.answerWithServerError();
        try {
            UpdateDeliveryAddressActivity add = Robolectric.buildActivity(UpdateDeliveryAddressActivity.class).setup().get();
            text(add, R.id.etAddress1, "7 Canal Road");
            text(add, R.id.etAddress2, "Vyttila");
            text(add, R.id.etCity, "Kochi");
            add.findViewById(R.id.btnSave).performClick();
            // Waits for the latest dialog, the wait dialog, to close.
            assertTrue(StubServer.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
            // The exact toast text, trailing space included.
            assertEquals("Failure ", ShadowToast.getTextOfLatestToast());
            // The form stays open with its values for another try.
            assertFalse(add.isFinishing());
        } finally {
            failing.stop(0);
            StubServer.start();
        }
    }

    /** A stored address without type, third line or pin (null columns) opens for editing. */
    @Test
    public void addressWithoutTypeThirdLineOrPinOpensForEditing() {
        Fixtures.activate();
        ContentValues address = new ContentValues();
        // The ID extra below must match this masterId for the screen to load the row.
        address.put("masterId", 9);
        address.put("Address1", "1 Lake Road");
        address.put("Address2", "Marine Drive");
        address.put("city", "Kochi");
        address.put("latitude", 9.97);
        address.put("longitude", 76.28);
        // addressType, Address3 and pin are left out, so those columns are null.
        MClientProAppliction.dbw.insert("DeliveryAddress", null, address);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateDeliveryAddressActivity.class).putExtra("ID", 9);
        UpdateDeliveryAddressActivity edit = Robolectric.buildActivity(UpdateDeliveryAddressActivity.class, intent).setup().get();
        assertEquals("1 Lake Road", ((EditText) edit.findViewById(R.id.etAddress1)).getText().toString());
        // Null columns show as empty fields, not as text.
        assertEquals("", ((EditText) edit.findViewById(R.id.etAddress3)).getText().toString());
        assertEquals("", ((EditText) edit.findViewById(R.id.etPinCode)).getText().toString());
    }
}
