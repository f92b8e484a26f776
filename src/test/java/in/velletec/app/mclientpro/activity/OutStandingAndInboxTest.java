/*
 * Checks two screens fed by StubServer: the outstanding-bills screen, which shows what home's sync
 * already stored, and the inbox, which fetches messages and sends new ones. The expected overdue
 * total and the ages are worked out from today's date by the rule the screen is expected to
 * follow, so the assertions hold whenever the tests run. Bill rows are read as text through
 * PlaceOrderTest.rowTexts, and each message row by which of its two bubbles is visible.
 */
package in.velletec.app.mclientpro.activity;

import static in.velletec.app.mclientpro.activity.PlaceOrderTest.post;
import static in.velletec.app.mclientpro.activity.PlaceOrderTest.query;
import static in.velletec.app.mclientpro.activity.PlaceOrderTest.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import in.velletec.app.mclientpro.Fixtures;
import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.StubServer;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 15 (outstanding bills that home's sync stored) and 16 (messages fetched and sent). */
@RunWith(RobolectricTestRunner.class)
public class OutStandingAndInboxTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();  // before the application makes its REST adapter from the setting
    }

    @Test
    public void showsBillsByBillNameWithDatesAmountsAndTotals() throws Exception {
        UserHomeActivity home = PlaceOrderTest.syncedHome();
        // Opens the screen from the drawer; the recorded intent is then built into a real screen.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_outstanding));
        Intent intent = PlaceOrderTest.started(home, OutStandingActivity.class);
        OutStandingActivity activity = Robolectric.buildActivity(OutStandingActivity.class, intent).setup().get();

        // Bills 4200 + 1850.50 + 960 less 500 on account; overdue are the bills due before today.
        assertEquals("6510.50", text(activity, R.id.tvOutstanding));
        assertEquals("500.00", text(activity, R.id.tvOnAccount));
        // Sums only the bills due before today; once the last due date has passed, all three
        // count, giving 7010.50.
        double overdue = (due("2026-11-04") ? 4200 : 0) + (due("2026-12-20") ? 1850.5 : 0) + (due("2027-01-09") ? 960 : 0);
        assertEquals(String.format("%.2f", overdue), text(activity, R.id.tvOverdue));

        String rows = rowTexts((ListView) activity.findViewById(R.id.listView));
        // Each row holds the bill name, bill date, due date, days overdue (blank when not due) and
        // amount, each followed by '|'.
        assertEquals("INV-1001|2026-10-05|2026-11-04|" + age("2026-11-04") + "|4200.00|\n"
                + "INV-1017|2026-11-20|2026-12-20|" + age("2026-12-20") + "|1850.50|\n"
                + "INV-1032|2026-12-10|2027-01-09|" + age("2027-01-09") + "|960.00|\n", rows);
    }

    private static boolean due(String date) {
        // The comparison is strict, so a bill due today is not overdue.
        return LocalDate.parse(date).isBefore(LocalDate.now());
    }

    /** Days past the due date, blank when not yet due. */
    private static String age(String date) {
        long days = ChronoUnit.DAYS.between(LocalDate.parse(date), LocalDate.now());
        // Zero days (due today) also gives a blank.
        return days > 0 ? String.valueOf(days) : "";
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void fetchesMessagesAndSendsOne() throws Exception {
        // Signs in first so the inbox has a party to fetch for.
        Fixtures.signIn("greenleaf", "leaf123");
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        ListView list = inbox.findViewById(R.id.listView);
        // The stub's three messages arrive after the screen opens.
        assertTrue(StubServer.idleUntil(() -> list.getAdapter().getCount() == 3));
        assertEquals("IN:Welcome to online ordering. Orders placed before 2 pm ship the same day.", bubble(list, 0));
        assertEquals("OUT:Please add green tea to the price list.", bubble(list, 1));
        assertEquals("IN:Green tea is now available.", bubble(list, 2));

        EditText text = inbox.findViewById(R.id.etmessageText);
        inbox.findViewById(R.id.btnSend).performClick();  // nothing typed: flagged, nothing sent
        assertTrue(text.getError() != null);

        text.setText("Please send 10 boxes of water");
        inbox.findViewById(R.id.btnSend).performClick();
        // The sent message is added to the list once the server answers.
        assertTrue(StubServer.idleUntil(() -> list.getAdapter().getCount() == 4));
        assertEquals("OUT:Please send 10 boxes of water", bubble(list, 3));
        // The input is cleared after a successful send.
        assertEquals("", text.getText().toString());
        assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
        // The message is stored exactly once locally.
        assertEquals("1", query("select count(*) from Master_MessageDetails where Message='Please send 10 boxes of water'"));

        // With lastID=3, the first item returned is expected to be the new message, which shows
        // that the server received it as OUT.
        JsonObject sent = post("getmasterdata.aspx", "customerId=1&partyId=101&lastID=3&type=GETMESSAGEDETAILS")
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("Please send 10 boxes of water", sent.get("Message").getAsString());
        assertEquals("OUT", sent.get("mType").getAsString());
    }

    /** The visible bubble of a row: its direction and text. */
    private static String bubble(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // A visible outMassage marks a sent message, whose text is in tvMessageText; otherwise the
        // received text is in tvMessageText1.
        boolean out = row.findViewById(R.id.outMassage).getVisibility() == View.VISIBLE;
        TextView message = row.findViewById(out ? R.id.tvMessageText : R.id.tvMessageText1);
        return (out ? "OUT:" : "IN:") + message.getText();
    }
}
