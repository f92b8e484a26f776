/*
 * Robolectric tests drive the profile screen from sign-up on StubServer through sign-in, country
 * and state picking and update, then check the PartyMaster row the app stores and what a later
 * sign-in stores again. signUpAndSignIn registers the party over HTTP, seeds the country and state
 * tables, signs in and builds the profile screen from the intent the login screen started. pick
 * builds the select screen by hand and passes its result back, because Robolectric records started
 * activities instead of running them. storedParty flattens the single PartyMaster row into one
 * pipe-joined string, so one assertion covers every stored field.
 */
package in.velletec.app.mclientpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import in.velletec.app.mclientpro.Fixtures;
import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.StubServer;

/** Job 4: the profile, with country and state picked in CountryStateSelectActivity. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileEditActivityTest {

    /** Before the application exists, so that its REST adapter is built for the server replacement. */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void newPartyCompletesTheProfileWithCountryStateAndTaxType() throws Exception {
        // signUpAndSignIn turns "hillview" into the party name "Hill View", which is the first
        // field storedParty returns below.
        UserProfileEditActivity profile = signUpAndSignIn("hillview", "hill123");
        // country and state start from the activation's (India, Kerala)
        assertEquals("India", text(profile, R.id.etCountry));
        assertEquals("Kerala", text(profile, R.id.etState));
        fillAddress(profile, "Kochi", "Ravi");

        // Only "United Arab Emirates" contains "Arab" among the seeded countries, so pick's
        // one-row check holds; choosing a new country blanks the state, as the next assertions
        // show.
        pick(profile, R.id.etCountry, "Arab");
        assertEquals("United Arab Emirates", text(profile, R.id.etCountry));
        assertEquals("", text(profile, R.id.etState));
        // Once the country is changed, the state list holds only that country's states, Dubai and
        // Abu Dhabi, and "Dub" matches one of them.
        pick(profile, R.id.etState, "Dub");
        assertEquals("Dubai", text(profile, R.id.etState));
        // Choosing the registered tax type is what enables the registration number field.
        profile.findViewById(R.id.rbRegistered).performClick();
        assertTrue(profile.findViewById(R.id.etRegisterNo).isEnabled());
        set(profile, R.id.etRegisterNo, "TRN100");

        profile.findViewById(R.id.btnUpdate).performClick();
        // The update's reply is handled later on the main looper, so the test idles until the
        // screen finishes.
        assertTrue(StubServer.idleUntil(profile::isFinishing));
        Intent home = shadowOf(profile).getNextStartedActivity();
        assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
        // Home is started with init set to true when the profile is completed straight after
        // sign-in.
        assertTrue(home.getBooleanExtra("init", false));
        // Country 2 and state 4 are the seeded ids of United Arab Emirates and Dubai, and taxtype
        // and RegNo come from the radio button and the TRN100 entry.
        assertEquals("Hill View|12 Hill Road|Fort|Kochi|Ravi|2|4|Regular|TRN100", storedParty());

        // the server has it: signing in again stores the same and goes straight home
        LoginActivity login = Fixtures.signIn("hillview", "hill123");
        // The profile is now complete on the server, so sign-in goes straight home instead of
        // opening the profile.
        assertEquals(UserHomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Hill View|12 Hill Road|Fort|Kochi|Ravi|2|4|Regular|TRN100", storedParty());
    }

    /** Editing from home (FROMSTATUS 1): change the password; city and ContactPerson survive (slip 6). */
    @Test
    public void editFromHomeChangesThePasswordAndKeepsCityAndContactPerson() throws Exception {
        // No "view" to split here, so the party name is just "Ridgeway".
        UserProfileEditActivity first = signUpAndSignIn("ridgeway", "ridge123");
        fillAddress(first, "Munnar", "Lata");
        first.findViewById(R.id.btnUpdate).performClick();
        assertTrue(StubServer.idleUntil(first::isFinishing));
        shadowOf(first).getNextStartedActivity(); // home, as in the test above

        // FROMSTATUS 1 opens the same screen in edit mode, filled from the stored party.
        Intent fromHome = new Intent(first, UserProfileEditActivity.class).putExtra("FROMSTATUS", 1);
        UserProfileEditActivity edit = Robolectric.buildActivity(UserProfileEditActivity.class, fromHome).setup().get();
        assertEquals("Munnar", text(edit, R.id.etCity));
        assertEquals("Lata", text(edit, R.id.etContactPerson));
        // In edit mode the email field is disabled.
        assertFalse(edit.findViewById(R.id.etEmail).isEnabled());
        edit.findViewById(R.id.swChangePass).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.passwordField).getVisibility());
        set(edit, R.id.etOldPassword, "wrong1");
        set(edit, R.id.etPassword, "ridge456");
        set(edit, R.id.etConfirmPassword, "ridge456");
        edit.findViewById(R.id.btnUpdate).performClick();
        // The error is read right after the click without idling the looper; note the trailing
        // space in the expected text.
        assertEquals("Incorrect Old Password ", ((EditText) edit.findViewById(R.id.etOldPassword)).getError().toString());
        assertFalse(edit.isFinishing());

        set(edit, R.id.etOldPassword, "ridge123");
        edit.findViewById(R.id.btnUpdate).performClick();
        assertTrue(StubServer.idleUntil(edit::isFinishing));
        // In edit mode a successful update just finishes the screen and starts nothing.
        assertNull(shadowOf(edit).getNextStartedActivity());
        // Country 1 and state 1 are India and Kerala, kept from the activation; the final empty
        // field means RegNo is stored as empty text, because a null would be appended as "null".
        assertEquals("Ridgeway|12 Hill Road|Fort|Munnar|Lata|1|1|Unregistered|", storedParty());

        // the server took the new password and still has city and contact person
        Fixtures.signIn("ridgeway", "ridge456");
        assertEquals("Ridgeway|12 Hill Road|Fort|Munnar|Lata|1|1|Unregistered|", storedParty());
    }

    /** A party registered on the server, signed in: the sign-in screen opens the profile. */
    private static UserProfileEditActivity signUpAndSignIn(String user, String password) throws Exception {
        // Upper-cases the first letter and splits a trailing "view" into a word, e.g. "hillview"
        // becomes "Hill View".
        String party = Character.toUpperCase(user.charAt(0)) + user.substring(1).replace("view", " View");
        // Spaces in the party name become '+', as form encoding requires.
        post("usersignup.aspx", "customerId=1&partyName=" + party.replace(" ", "+") + "&userName=" + user
                + "&password=" + password + "&email=" + user + "@example.com&phone=9000000300");
        storeCountriesAndStates();
        LoginActivity login = Fixtures.signIn(user, password);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(UserProfileEditActivity.class.getName(), next.getComponent().getClassName());
        // Builds the profile screen from the intent the login screen recorded, so the screen gets
        // the extras sign-in put on it.
        return Robolectric.buildActivity(UserProfileEditActivity.class, next).setup().get();
    }

    /** The lists as the start (MainActivity) stores them from the server after an activation. */
    private static void storeCountriesAndStates() {
        // Each entry is "countryId:countryName".
        String[] countries = {"1:India", "2:United Arab Emirates"};
        for (String c : countries) {
            ContentValues cv = new ContentValues();
            cv.put("countryId", c.split(":")[0]);
            cv.put("countryName", c.split(":")[1]);
            MClientProAppliction.dbw.insert("CountryListMaster", null, cv);
        }
        // Each entry is "stateId:countryId:stateName:stateCode"; Kerala and Tamil Nadu belong to
        // country 1, Dubai and Abu Dhabi to country 2.
        String[] states = {"1:1:Kerala:32", "2:1:Tamil Nadu:33", "4:2:Dubai:1", "5:2:Abu Dhabi:2"};
        for (String s : states) {
            String[] f = s.split(":");
            ContentValues cv = new ContentValues();
            cv.put("stateId", f[0]);
            cv.put("countryId", f[1]);
            cv.put("stateName", f[2]);
            cv.put("stateCode", f[3]);
            MClientProAppliction.dbw.insert("StateMaster", null, cv);
        }
    }

    private static void fillAddress(UserProfileEditActivity profile, String city, String contact) {
        set(profile, R.id.etAddress1, "12 Hill Road");
        set(profile, R.id.etAddress2, "Fort");
        set(profile, R.id.etCity, city);
        set(profile, R.id.etContactPerson, contact);
    }

    /**
     * Clicks the country or state field, runs the select screen with the intent it was started
     * with, searches, clicks the first row and hands the select screen's result back.
     */
    private static void pick(UserProfileEditActivity profile, int field, String search) {
        profile.findViewById(field).performClick();
        // Clicking the field starts the select screen for a result; the recorded request holds the
        // intent to build it from.
        ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        CountryStateSelectActivity select = Robolectric.buildActivity(CountryStateSelectActivity.class, request.intent).setup().get();
        ((EditText) select.findViewById(R.id.etSearch)).setText(search);
        // Lets anything the search posted to the main looper run before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = select.findViewById(R.id.listView);
        // Exactly one match is required, so clicking row 0 is sure to pick the wanted entry.
        assertEquals(1, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertTrue(select.isFinishing());
        // Passes the select screen's result code and data to the profile's result handling, as the
        // system would on return.
        shadowOf(profile).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    private static String storedParty() {
        try (Cursor c = MClientProAppliction.dbr.rawQuery("SELECT partyName, Address1, Address2, city, ContactPerson,"
                + " country, state, taxtype, RegNo FROM PartyMaster", null)) {
            // The assertion expects exactly one party row.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            StringBuilder row = new StringBuilder(c.getString(0));
            // Starts at column 1 because column 0 seeded the builder, so the columns come out as
            // partyName|Address1|Address2|city|ContactPerson|country|state|taxtype|RegNo.
            for (int i = 1; i < c.getColumnCount(); i++) {
                row.append('|').append(c.getString(i));
            }
            return row.toString();
        }
    }

    private static String text(UserProfileEditActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    private static void set(UserProfileEditActivity profile, int id, String value) {
        ((EditText) profile.findViewById(id)).setText(value);
    }

    private static void post(String call, String form) throws Exception {
        // The value StubServer.start returns is used as the base URL that the call name is added
        // to.
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.start() + call).openConnection();
        // Allowing output makes HttpURLConnection send the form as a POST.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            // The call only counts as successful if the JSON reply contains a 200 status.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"status\": 200"));
        }
    }

    /** A search that matches no country empties the list instead of leaving the last matches. */
    @Test
    public void searchWithoutMatchesEmptiesTheList() {
        Fixtures.activate();
        storeCountriesAndStates();
        // The FROM extra set to COUNTRY makes the select screen list countries.
        Intent countries = new Intent(RuntimeEnvironment.getApplication(), CountryStateSelectActivity.class).putExtra("FROM", "COUNTRY");
        CountryStateSelectActivity select = Robolectric.buildActivity(CountryStateSelectActivity.class, countries).setup().get();
        ListView list = select.findViewById(R.id.listView);
        ((EditText) select.findViewById(R.id.etSearch)).setText("Arab");
        assertEquals(1, list.getCount());
        ((EditText) select.findViewById(R.id.etSearch)).setText("Atlantis");
        // Once "Atlantis" matches nothing, the list drops to zero rows instead of still showing
        // the one "Arab" match.
        assertEquals(0, list.getCount());
    }
}
