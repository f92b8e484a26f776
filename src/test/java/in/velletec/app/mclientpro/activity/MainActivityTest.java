/*
 * Starts the launch screen under Robolectric in different states of activation, network, stored
 * party and storage permission, and checks where it leads: it stays on its splash, shows the
 * expired alert, or starts sign-in, profile edit or home. start() builds the screen and runs the
 * main looper for a second, so work the screen posts runs before the checks. offline() removes the
 * active network, so the screen has to rely on the activation that Fixtures.activate stored. One
 * test rebuilds an old database at version 8 and reruns the application's onCreate to check that
 * the upgrade adds the item-list setting.
 */
package in.velletec.app.mclientpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.LocalDate;

import in.velletec.app.mclientpro.Fixtures;
import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.StubServer;
import in.velletec.app.teamaddonsdatabase.VelleTecDB;
import in.velletec.app.teamaddonsdatabase.helper.DBUtils;
import in.velletec.app.teamaddonsdatabase.sharedprefdb.SPDBUtils;
import in.velletec.app.teamaddonsdatabase.tablemodels.TATableContacts;

/** Job 1: the start and the licence check. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();  // before the application makes its REST adapter from the setting
    }

    @Before
    public void grantStorage() {
        // Granted before each test; the refused-storage test revokes them itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the app.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idleFor advances the main looper's clock by a second and runs anything the screen posted
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void activationServerRefusesAndTheAppStaysOnItsSplash() throws Exception {
        MainActivity activity = start();
        assertEquals("v1.0", ((TextView) activity.findViewById(R.id.tvVersion)).getText().toString());
        // By now the screen should have stored a messaging token in place of the unset marker.
        assertNotEquals("NOTSET", SPDBUtils.getFirebaseToken(activity));
        // This condition never holds, so the helper idles for its whole wait and the refused
        // activation call is answered before the checks run.
        StubServer.idleUntil(() -> false);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A refused activation stores no activation details.
        assertFalse(DBUtils.hasAcivationDetais(MClientProAppliction.dbr));
    }

    @Test
    public void expiredActivationShowsTheExpiredAlert() {
        // An activation dated three days in the past.
        Fixtures.activate(LocalDate.now().minusDays(3).toString());
        offline();
        MainActivity activity = start();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Application expired please contact your Dealer", shadowOf(alert).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void offlineStartOpensSignInThenProfileThenHome() {
        Fixtures.activate(LocalDate.now().toString());
        offline();
        // With no party stored yet, the start goes to sign-in.
        assertEquals(LoginActivity.class.getName(), next(start()));

        ContentValues party = new ContentValues();
        party.put("masterId", 1);
        party.put("userName", "asha");
        // An address of a single space counts as missing, so the start goes to profile edit.
        party.put("Address1", " ");
        MClientProAppliction.dbw.insert("PartyMaster", null, party);
        assertEquals(UserProfileEditActivity.class.getName(), next(start()));

        party.put("Address1", "12 Market Road");
        // A null where clause updates every row, which here is the one party.
        MClientProAppliction.dbw.update("PartyMaster", party, null, null);
        MainActivity activity = start();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
        // The default of false makes the check fail if the init extra is missing.
        assertTrue(home.getBooleanExtra("init", false));
    }

    @Test
    public void anUpdateFromVersionEightAddsTheItemListColumn() {
        MClientProAppliction app = (MClientProAppliction) RuntimeEnvironment.getApplication();
        // Closes the app's handle so the file can be deleted and replaced by an old-version
        // database.
        MClientProAppliction.dbw.close();
        app.deleteDatabase(VelleTecDB.DB_NAME);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(VelleTecDB.DB_NAME), null);
        // Creates today's table minus the itemlistBy column that the upgrade has to add.
        old.execSQL(TATableContacts.CustomerDetails.CREATE_TABLE.replace(",itemlistBy INTEGER DEFAULT 1", ""));
        old.execSQL("INSERT INTO CustomerDetails (customerId, NoDp) VALUES (1, 2)");
        // Marks the file as version 8, so the app's newer helper takes the upgrade path when it
        // opens it.
        old.setVersion(8);
        old.close();

        app.onCreate();  // the updated app's first start
        // The added column's DEFAULT 1 fills the existing row.
        assertEquals(1, DBUtils.getItemListBy(MClientProAppliction.dbr));
    }

    private static String next(MainActivity activity) {
        // Throws a NullPointerException when the screen started nothing.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Storage refused at the prompt: the start goes on (the app keeps its files where no permission is needed). */
    @Test
    public void refusedStorageStillGoesOnToSignIn() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Fixtures.activate(LocalDate.now().toString());
        offline();
        MainActivity activity = start();
        // Answering the screen's own prompt with two denials in its callback stands in for the
        // user refusing.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Runs what the callback posted before checking the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LoginActivity.class.getName(), next(activity));
    }
}
