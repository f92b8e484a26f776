/*
 * Runs the sign-in screen under Robolectric against StubServer and checks what each outcome leaves
 * behind: the signed-in party name and the order-start row in the app's database, any toast, the
 * wait dialog and the next screen started. Each test either signs in through Fixtures.signIn or
 * opens the screen itself with openSignIn, types into the two fields and clicks the login button.
 * It then runs the main looper with StubServer.idleUntil until the answer has been handled. One
 * test points the app's REST adapter at a local server that fails every call, and it restores
 * StubServer in finally so later tests see the normal server.
 */
package in.velletec.app.mclientpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.velletec.app.mclientpro.Fixtures;
import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.StubServer;
import in.velletec.app.mclientpro.network.MClientProRestAdapter;
import in.velletec.app.teamaddonsdatabase.helper.DBUtils;

import java.net.InetSocketAddress;

/** Job 2: sign in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** Before the application exists, so that its REST adapter is built for the server replacement. */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void signInStoresThePartyAndOpensHome() throws Exception {
        LoginActivity login = Fixtures.signIn("greenleaf", "leaf123");
        assertEquals("Green Leaf Stores", DBUtils.getloguserName(MClientProAppliction.dbr));
        // getMaxSONo reads the order start stored at sign-in; for this party it is expected to be
        // 2 or more.
        assertTrue(DBUtils.getMaxSONo(MClientProAppliction.dbr) >= 2);
        // getNextStartedActivity returns the first intent the screen started, here home, because
        // this party has an address.
        assertEquals(UserHomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAreFlaggedAndNothingIsSent() throws Exception {
        LoginActivity login = openSignIn();
        // With both fields empty, the click must stop at the user-name check and set an error on
        // that field instead of calling the server.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Enter User Name", field(login, R.id.etUserName).getError().toString());

        field(login, R.id.etUserName).setText("greenleaf");
        // The expected error shows that the screen treats a password made only of spaces as empty.
        field(login, R.id.etPassword).setText("   ");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Enter Password", field(login, R.id.etPassword).getError().toString());

        // Gives any stray call half a second to come back, then checks that nothing happened: no
        // wait dialog was created, no user was stored and no screen was started.
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(DBUtils.getloguserName(MClientProAppliction.dbr));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        LoginActivity login = openSignIn();
        field(login, R.id.etUserName).setText("greenleaf");
        field(login, R.id.etPassword).setText("leaf999");
        login.findViewById(R.id.btnLogin).performClick();
        // The toast appears only after the server's refusal is handled on the main looper, so the
        // test waits for it; its text is the message the stub sent back.
        assertTrue(StubServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        // The wait dialog was shown for the call and must be closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(DBUtils.getloguserName(MClientProAppliction.dbr));
        // A refused sign-in must not write the order-start row.
        assertEquals(0, count("OrderStartNo"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Slip 8: with OrderStartNo empty (first sign-in or after a log out) a maxSoNo of 0 still gets its row. */
    @Test
    public void partyWithoutAddressGoesToProfileAndGetsAnOrderStartRow() throws Exception {
        LoginActivity login = Fixtures.signIn("newshop", "new123");
        assertEquals(UserProfileEditActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The sign-in screen finishes itself as it moves on, so back does not return to it.
        assertTrue(login.isFinishing());
        // Exactly one row is written, even though this party's order start is 0.
        assertEquals(1, count("OrderStartNo"));
        assertEquals(0, DBUtils.getMaxSONo(MClientProAppliction.dbr));
    }

    private static LoginActivity openSignIn() throws Exception {
        Fixtures.activate();
        // Starting the stub again also points the app's calls back at it, which undoes
        // answerWithServerError.
        StubServer.start();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static EditText field(LoginActivity login, int id) {
        return login.findViewById(id);
    }

    private static int count(String table) {
        // Counts every row of the table through the shared read handle; the name is joined into
        // the SQL, so only known table names belong here.
        try (Cursor c = MClientProAppliction.dbr.rawQuery("SELECT * FROM " + table, null)) {
            return c.getCount();
        }
    }

    /** Lets the main looper run for half a second, long enough for a call to the local server to answer. */
    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        // The condition can only hold after the deadline, so the looper runs for roughly the whole
        // half second.
        StubServer.idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** The server answers with an error status: the wait dialog closes and the failure shows. */
    @Test
    public void serverErrorClosesTheWaitDialog() throws Exception {
        Fixtures.activate();
        // This has to come before the screen is built, because the new adapter only reaches
        // screens opened afterwards.
        HttpServer failing = answerWithServerError();
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            field(login, R.id.etUserName).setText("greenleaf");
            field(login, R.id.etPassword).setText("leaf123");
            login.findViewById(R.id.btnLogin).performClick();
            // The dialog closing is the sign that the failed call was handled.
            assertTrue(StubServer.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
            assertEquals("Sever Error", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            // Stops the failing server and restarts the stub even if an assert failed, because the
            // server setting and the adapter are shared static state that later tests rely on.
            failing.stop(0);
            StubServer.start();
        }
    }

    /**
     * Points the app's calls (the screens opened from now on) at a server that answers each with
     * HTTP 500; stop it and call StubServer.start() to point them back.
     */
    static HttpServer answerWithServerError() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL; a
        // backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the 500 status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        // This is the setting a new REST adapter is built from; replacing
        // MClientProAppliction.mRESTAdapter makes the running app use it.
        System.setProperty("mclientpro.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        MClientProAppliction.mRESTAdapter = new MClientProRestAdapter();
        return server;
    }
}
