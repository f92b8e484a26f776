package in.velletec.app.mclientpro;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.widget.EditText;

import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import in.velletec.app.mclientpro.activity.LoginActivity;
import in.velletec.app.mclientpro.activity.UserHomeActivity;
import in.velletec.app.mclientpro.datatypes.DBAccess;
import in.velletec.app.teamaddonsdatabase.sharedprefdb.SPDBUtils;

/** The rows that earlier runs of the app leave behind, for tests that begin after them. */
public final class Fixtures {

    private Fixtures() {
    }

    /** An activation as a past answer of the activation server would have stored it. */
    public static void activate(String expireDate) {
        ContentValues cv = new ContentValues();
        cv.put("customerId", 1);
        cv.put("customerName", "Test Traders");
        cv.put("state", 1);
        cv.put("country", 1);
        cv.put("expireDate", expireDate);
        cv.put("taxType", "GST");
        cv.put("taxStatus", 1);
        cv.put("kfcApplicable", 0);
        cv.put("dbServer", "db");
        cv.put("dbName", "mclient");
        cv.put("logo", "logo.png");
        cv.put("NoDp", 2);
        cv.put("itemlistBy", 1);
        MClientProAppliction.dbw.insert("CustomerDetails", null, cv);
        DBAccess access = new DBAccess();
        access.DBServer = "db";
        access.DBName = "mclient";
        SPDBUtils.setDBAccess(RuntimeEnvironment.getApplication(), new Gson().toJson(access));
        MClientProAppliction.setNoOfDeicmal();
    }

    /** An activation that runs for another year. */
    public static void activate() {
        activate(java.time.LocalDate.now().plusYears(1).toString());
    }

    /**
     * Activates, starts the server replacement and signs in through the sign-in screen as a user
     * would; the party is then stored as the app stores it.
     */
    public static LoginActivity signIn(String userName, String password) throws Exception {
        activate();
        StubServer.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText(userName);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // the sign-in screen closes once the party is stored and the next screen started
        if (!StubServer.idleUntil(login::isFinishing)) {
            throw new AssertionError("sign-in as " + userName + " did not complete");
        }
        return login;
    }

    /** Signs in and opens home with the intent the sign-in screen started; waits for its first sync. */
    public static ActivityController<UserHomeActivity> home(String userName, String password) throws Exception {
        // The provider the manifest declares, which a device creates with the app (Picasso.get() reads it).
        Robolectric.setupContentProvider(PicassoProvider.class);
        LoginActivity login = signIn(userName, password);
        ActivityController<UserHomeActivity> home = Robolectric.buildActivity(UserHomeActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        if (!StubServer.idleUntil(() -> !SPDBUtils.getLastOutStandingSyncTime(home.get()).startsWith("2020"))) {
            throw new AssertionError("first sync did not end");
        }
        ShadowLooper.idleMainLooper();
        return home;
    }
}
