/*
 * Covers the sign-up screen as a user reaches it from the sign-in screen, with the stub server
 * answering the app's HTTP requests. openSignUp activates the app, taps sign-up on a fresh sign-in
 * screen and builds the sign-up activity from the intent that sign-in started. fill writes the
 * five fields in a fixed order. The login helper posts straight to the stub server, so a test can
 * check what the server stored without using the app's own sign-in flow.
 */
package in.velletec.app.mclientpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import in.velletec.app.mclientpro.Fixtures;
import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.StubServer;
import in.velletec.app.teamaddonsdatabase.helper.DBUtils;

/** Job 3: sign up, opened from the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    /** Before the application exists, so that its REST adapter is built for the server replacement. */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void newUserIsRegisteredAndCanThenSignIn() throws Exception {
        // Each test gets a new sign-up screen, because openSignUp activates the app again first.
        SignUpActivity signUp = openSignUp();
        fill(signUp, "Fresh Mart", "freshmart", "fresh123", "fresh@example.com", "9000000200");
        signUp.findViewById(R.id.btnSignUp).performClick();
        // Registration is asynchronous, so the test waits on the stub server until the screen
        // finishes and only then reads the toast.
        assertTrue(StubServer.idleUntil(signUp::isFinishing));
        assertEquals("Registration successful, please sign in", ShadowToast.getTextOfLatestToast());

        // Signing in with the new credentials shows that the server stored the account, and that
        // the name and phone from the form reach the local user table.
        LoginActivity login = Fixtures.signIn("freshmart", "fresh123");
        assertEquals("Fresh Mart", DBUtils.getloguserName(MClientProAppliction.dbr));
        assertEquals("9000000200", DBUtils.getlogusercontactNo(MClientProAppliction.dbr));
        // a new party has no address yet: the profile comes first
        assertEquals(UserProfileEditActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldOrTakenUserNameIsRefused() throws Exception {
        SignUpActivity signUp = openSignUp();
        // The e-mail field is left empty here while the other four fields are filled.
        fill(signUp, "Blank Mail", "blankmail", "blank123", "", "9000000201");
        signUp.findViewById(R.id.btnSignUp).performClick();
        assertEquals("Enter E-mail", ((EditText) signUp.findViewById(R.id.etEmail)).getError().toString());
        // No dialog appears, so the empty field is rejected on the device before any request is
        // sent; the server check below confirms that no account was created.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(login("blankmail", "blank123").contains("Invalid user name or password"));

        // This reuses the user name of an existing fixture account, with a different party name
        // and password.
        fill(signUp, "Copy Leaf", "greenleaf", "copy123", "copy@example.com", "9000000202");
        signUp.findViewById(R.id.btnSignUp).performClick();
        // The refusal comes back from the server, so the test waits until some toast has been
        // shown before it reads the text.
        assertTrue(StubServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("User name 'greenleaf' is already registered", ShadowToast.getTextOfLatestToast());
        assertFalse(signUp.isFinishing());
        // The existing account still signs in with its old password and its old party name, so the
        // refused sign-up did not overwrite it.
        assertTrue(login("greenleaf", "leaf123").contains("Green Leaf Stores"));
    }

    /** The sign-in screen's sign-up button opens the screen, as a user reaches it. */
    private static SignUpActivity openSignUp() throws Exception {
        // The app is activated before the sign-in screen is built.
        Fixtures.activate();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnSignUp).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
    }

    /**
     * The values must come in the order of ids (party name, user name, password, e-mail, phone);
     * passing fewer than five throws ArrayIndexOutOfBoundsException.
     */
    private static void fill(SignUpActivity signUp, String... values) {
        int[] ids = {R.id.etPartyName, R.id.etUserName, R.id.etPassword, R.id.etEmail, R.id.etPhone};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) signUp.findViewById(ids[i])).setText(values[i]);
        }
    }

    /** The server replacement's own answer to a sign-in, asked over HTTP as the app asks it. */
    private static String login(String userName, String password) throws Exception {
        // The value returned by StubServer.start() is used as the base URL that the endpoint name
        // is added to.
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.start() + "userlogin.aspx").openConnection();
        c.setDoOutput(true);
        // The body is form-encoded by hand with customer id 1, and the values are added without
        // escaping.
        c.getOutputStream().write(("customerId=1&userName=" + userName + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
