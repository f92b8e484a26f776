/*
 * Covers the home screen after sign-in: the first master sync and the later sync on resume, the
 * drawer badges, sharing, logging out, the company logo and a failed item sync. Fixtures.home
 * signs in and returns the home activity's controller once the sync has finished; the tests then
 * read the local database through count and value. drawer selects menu items by calling the
 * activity's handler directly and then runs posted work on the main looper. Several tests change
 * tables or stored sync stamps by hand to steer the next sync.
 */
package in.velletec.app.mclientpro.activity;

import static in.velletec.app.mclientpro.Fixtures.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import in.velletec.app.mclientpro.Fixtures;
import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.StubServer;
import in.velletec.app.teamaddonsdatabase.sharedprefdb.SPDBUtils;

/** Jobs 5 (home sync and drawer badges), 17 (share), 18 (log out) and 19 (company logo). */
@RunWith(RobolectricTestRunner.class)
public class UserHomeActivityTest {

    /** The app reads the server setting when its application starts, so the server is started first. */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    public static int count(String table) {
        // The table name is inserted into the SQL as given, so only fixed table names are passed
        // in.
        try (Cursor c = MClientProAppliction.dbr.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    public static String value(String sql) {
        try (Cursor c = MClientProAppliction.dbr.rawQuery(sql, null)) {
            // Returns the first column of the first row, or null when the query returns no rows.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static String badge(UserHomeActivity activity, int item) {
        View view = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(item).getActionView();
        // A hidden badge is returned as an empty string, so tests can compare with "" where the
        // drawer shows nothing.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
    }

    private static void drawer(UserHomeActivity activity, int item) {
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(item));
        // Idling the main looper runs any dialogs, intents or database work the handler posted, so
        // their effects can be checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstSyncStoresTheMastersAndFillsTheDrawerBadges() throws Exception {
        ActivityController<UserHomeActivity> controller = home("greenleaf", "leaf123");
        UserHomeActivity activity = controller.get();
        assertEquals(9, count("ItemMaster"));
        assertEquals(6, count("GroupMaster"));
        assertEquals(3, count("CategoryMaster"));
        assertEquals(6, count("UnitMaster"));
        assertEquals(10, count("ItemPrice"));          // the Retail list of greenleaf only
        assertEquals("12", value("SELECT conversion FROM UnitMaster WHERE unitName='Box of 12 Pcs'"));
        assertEquals(3, count("OutStandingDetails"));
        // The outstanding rows add up to 7010.5, while the party's closing balance is 6510.5; the
        // drawer badge shows the closing balance.
        assertEquals("7010.5", value("SELECT SUM(amount) FROM OutStandingDetails"));
        assertEquals(6510.5, Double.parseDouble(value("SELECT ClosingBalance FROM PartyMaster")), 0.001);
        assertEquals("8 items", badge(activity, R.id.nav_home));   // the inactive toffee is not counted
        assertEquals("", badge(activity, R.id.nav_cart));
        assertEquals("6510.50", badge(activity, R.id.nav_outstanding));

        // Next resume: only items changed since the stored stamp come back and are updated in place.
        MClientProAppliction.dbw.execSQL("UPDATE ItemMaster SET itemName='old name', stockUpdated='Yes' WHERE itemId=7");
        MClientProAppliction.dbw.execSQL("UPDATE ItemMaster SET itemName='kept name' WHERE itemId=1");
        // Moving the item stamp forward makes the resume sync ask only for items changed after it.
        SPDBUtils.setLastItemSyncTime(activity, "2026-09-01 00:00:00.000");
        ContentValues cart = new ContentValues();
        cart.put("itemId", 2);
        cart.put("quantity", 1);
        MClientProAppliction.dbw.insert("CartDetails", null, cart);
        // Pausing and resuming the activity starts the sync again; the wait below ends once the
        // stored stamp has moved past the one set by hand.
        controller.pause().resume();
        assertTrue(StubServer.idleUntil(() -> SPDBUtils.getLastItemSyncTime(activity).compareTo("2026-09-01 00:00:00.000") > 0));
        assertEquals(9, count("ItemMaster"));
        assertEquals("Salted Biscuits 200g", value("SELECT itemName FROM ItemMaster WHERE itemId=7"));
        assertEquals("No", value("SELECT stockUpdated FROM ItemMaster WHERE itemId=7"));
        assertEquals("kept name", value("SELECT itemName FROM ItemMaster WHERE itemId=1"));   // not changed since the stamp
        // The single cart row inserted above is counted in the cart badge after the resume.
        assertEquals("1 items", badge(activity, R.id.nav_cart));
    }

    @Test
    public void shareExportsTheDatabaseThenOffersTheShareText() throws Exception {
        UserHomeActivity activity = home("greenleaf", "leaf123").get();
        File copy = new File(activity.getExternalFilesDir(null), "MCLIENTPRODB.db");
        // The export copy does not exist before the share item is chosen, so the file found
        // afterwards must have been written by the share action.
        assertTrue(!copy.exists());
        drawer(activity, R.id.nav_share);
        assertTrue(copy.length() > 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Order from us with the app: https://play.google.com/store/apps/details?id=in.velletec.app.mclientpro ",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void logOutClearsTheDataAndStampsAndOpensSignIn() throws Exception {
        UserHomeActivity activity = home("greenleaf", "leaf123").get();
        drawer(activity, R.id.nav_logout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Log out your Account?", shadowOf(dialog).getMessage().toString());
        // Only confirming the dialog clears the data, so the positive button is clicked before the
        // checks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (String table : new String[]{"PartyMaster", "ItemMaster", "ItemPrice", "GroupMaster", "UnitMaster", "OutStandingDetails"}) {
            assertEquals(table, 0, count(table));
        }
        // Logging out clears every synced table checked above but keeps the activation row.
        assertEquals(1, count("CustomerDetails"));   // the activation stays
        // All three sync stamps go back to the same default value, so the next sign-in syncs
        // everything again.
        assertEquals("2020-01-01 00:00:00.000", SPDBUtils.getLastItemSyncTime(activity));
        assertEquals("2020-01-01 00:00:00.000", SPDBUtils.getLastOtherSyncTime(activity));
        assertEquals("2020-01-01 00:00:00.000", SPDBUtils.getLastOutStandingSyncTime(activity));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void companyLogoFromTheStoredFileShowsOnSplashSignInAndDrawer() throws Exception {
        // Storage permissions are granted first so that reading the logo file is not blocked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // The odd 7 × 5 size is used because only the stored file could give an image of exactly
        // that size.
        Bitmap logo = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "logo.png"))) {
            logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The three screens are built after the file exists, so each one loads it while it is set
        // up.
        UserHomeActivity home = home("greenleaf", "leaf123").get();   // activates with logo "logo.png"
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ImageView header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.imageView);
        for (ImageView view : new ImageView[]{splash.findViewById(R.id.ivLogo), login.findViewById(R.id.ivLogo), header}) {
            Drawable drawable = view.getDrawable();
            assertTrue(drawable instanceof BitmapDrawable);
            assertEquals(7, ((BitmapDrawable) drawable).getBitmap().getWidth());
            assertEquals(5, ((BitmapDrawable) drawable).getBitmap().getHeight());
        }
    }

    /** The first item sync answered with an error status: the chain goes on to its end and closes the wait dialog. */
    @Test
    public void itemSyncServerErrorStillEndsTheFirstRun() throws Exception {
        // Picasso's content provider is set up so that image loading has a context in this test.
        Robolectric.setupContentProvider(PicassoProvider.class);
        LoginActivity login = Fixtures.signIn("greenleaf", "leaf123");
        // From this point requests go to a server that answers with an error status.
        HttpServer failing = LoginActivityTest.answerWithServerError();
        try {
            Robolectric.buildActivity(UserHomeActivity.class, shadowOf(login).getNextStartedActivity()).setup();
            assertNotNull(ShadowDialog.getLatestDialog());
            assertTrue(StubServer.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        } finally {
            // The failing server is stopped and the stub server is started again so that later
            // tests have the stub answering.
            failing.stop(0);
            StubServer.start();
        }
    }
}
