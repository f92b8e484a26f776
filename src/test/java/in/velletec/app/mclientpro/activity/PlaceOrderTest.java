/*
 * Places an order end to end under Robolectric: from the cart through the delivery-address picker
 * and the payment screen, back to home, into the app's database and onto StubServer; a second test
 * pays by UPI with tax off. Robolectric does not launch started screens, so each step takes the
 * intent home recorded, finds it with next or started, builds that screen with buildActivity,
 * clicks through it and hands its result back to home with receiveResult. The class also holds
 * static helpers that other screen tests import: building a synced home, adding tea to the cart,
 * finding an address row, flattening list rows to text, reading the first row of a query and
 * posting forms straight to the server.
 */
package in.velletec.app.mclientpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import in.velletec.app.mclientpro.Fixtures;
import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.StubServer;
import in.velletec.app.mclientpro.adapter.LocationListCursorAdapter;
import in.velletec.app.mclientpro.fragment.OrderSummaryFragment;

/** Job 12: place an order from the cart, through delivery address and payment, to the server. */
@RunWith(RobolectricTestRunner.class)
public class PlaceOrderTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();  // before the application makes its REST adapter from the setting
    }

    @Test
    public void cartOrderIsStoredSentAndSummarised() throws Exception {
        UserHomeActivity home = homeWithTeaInCart();
        home.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_cart));
        // The Place order button exists only once the cart fragment's view is in place.
        StubServer.idleUntil(() -> home.findViewById(R.id.btnPlaceOrder) != null);
        home.findViewById(R.id.btnPlaceOrder).performClick();

        IntentForResult pick = next(home, SelectDeliveryAddressActivity.class);
        ActivityController<SelectDeliveryAddressActivity> selectScreen = Robolectric.buildActivity(SelectDeliveryAddressActivity.class, pick.intent).setup();
        SelectDeliveryAddressActivity select = selectScreen.get();
        ListView addresses = select.findViewById(R.id.listView);
        // Addresses arrive from the server; at least two must be listed before one is picked.
        assertTrue(StubServer.idleUntil(() -> addresses.getAdapter().getCount() >= 2));
        // Clicks the row of the address with server id 1; position 0 is passed, so the picker is
        // expected to take the address from the row itself.
        addresses.performItemClick(row(addresses, 1), 0, 0);
        shadowOf(home).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        selectScreen.pause().stop().destroy();  // closed, as after finish() or under the next screen

        IntentForResult pay = next(home, PlaceOrderNarrationActivity.class);
        // The chosen address travels to the payment screen as locationID.
        assertEquals(1, pay.intent.getIntExtra("locationID", 0));
        PlaceOrderNarrationActivity narration = Robolectric.buildActivity(PlaceOrderNarrationActivity.class, pay.intent).setup().get();
        // The total of the single cart line.
        assertEquals("150.00", ((TextView) narration.findViewById(R.id.tvTotalAmount)).getText().toString());
        ((EditText) narration.findViewById(R.id.etNarration)).setText("Leave at the gate");
        narration.findViewById(R.id.btnPlaceOrder).performClick();
        shadowOf(home).receiveResult(pay.intent, shadowOf(narration).getResultCode(), shadowOf(narration).getResultIntent());

        // The local id of the stored order, returned by the payment screen.
        long id = shadowOf(narration).getResultIntent().getLongExtra("ID", 0);
        // Status 1 is set once the server has accepted the order.
        assertTrue(StubServer.idleUntil(() -> query("select status from OrderMaster where _id=" + id).equals("1")));
        String voucher = query("select voucherNo from OrderMaster where _id=" + id);
        // After sending, home switches to the orders list.
        assertTrue(StubServer.idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof OrderSummaryFragment));
        ListView orders = home.findViewById(R.id.listView);
        assertTrue(StubServer.idleUntil(() -> rowTexts(orders).contains(voucher)));

        assertEquals("0", query("select count(*) from CartDetails"));
        // Address 1, the narration, the total to two places, cash on delivery and one item.
        assertEquals("1|Leave at the gate|150.00|COD|1", query("select deliveryAddress,narration,printf('%.2f',voucherValue),paymentMode,itemcount from OrderMaster where _id=" + id));
        assertEquals("1|Assam Tea 250g|1", query("select itemId,itemName,printf('%.0f',qtyMF) from OrderDetails where orderId=" + id));
        // Tax lines are stored per order; here there are two ledgers.
        assertEquals("CGST,SGST", query("select group_concat(ledgerName) from OrderLedgerDetails where orderId=" + id));
        JsonObject sent = serverOrder(voucher);
        // The server's copy carries the local id as MobileID, plus the narration, address and
        // amount under the server's own field names.
        assertEquals(id + "|Leave at the gate|1|150.0", sent.get("MobileID").getAsLong() + "|" + sent.get("Narration").getAsString()
                + "|" + sent.get("DeleveryAddress").getAsInt() + "|" + sent.get("Amount").getAsDouble());
    }

    @Test
    public void upiWithTaxDisabledAsksForTheTotalAndStoresOnlyAPaidOrder() throws Exception {
        homeWithTeaInCart();
        // Tax is turned off before the payment screen opens.
        MClientProAppliction.dbw.execSQL("update CustomerDetails set taxStatus=0");
        ContentValues bank = new ContentValues();   // as a past activation stored the company's UPI account
        bank.put("UPIAddress", "velle@upi");
        bank.put("UPIName", "Velle Demo");
        bank.put("Code", "5411");
        bank.put("Currency", "INR");
        MClientProAppliction.dbw.insert("CustomerBankDetails", null, bank);
        // The order count before paying, to prove that a failed payment adds no order.
        String orders = query("select count(*) from OrderMaster");

        // A locationID of -1 is pickup, as the stored deliveryAddress confirms later.
        PlaceOrderNarrationActivity narration = Robolectric.buildActivity(PlaceOrderNarrationActivity.class,
                new Intent().putExtra("locationID", -1)).setup().get();
        // The UPI option shows because bank details are stored.
        assertEquals(View.VISIBLE, narration.findViewById(R.id.rbUPI).getVisibility());
        narration.findViewById(R.id.rbUPI).performClick();
        narration.findViewById(R.id.btnPlaceOrder).performClick();
        // The payment request goes out through a chooser, and the UPI intent is carried in its
        // EXTRA_INTENT.
        IntentForResult chooser = shadowOf(narration).getNextStartedActivityForResult();
        Intent upi = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // am carries the total and pa the payee address.
        assertEquals("150.0", upi.getData().getQueryParameter("am"));
        assertEquals("velle@upi", upi.getData().getQueryParameter("pa"));

        // An answer with no status is no payment.
        shadowOf(narration).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast());

        // Nothing answers the payment app's intent, and a failed payment stores nothing either.
        shadowOf(narration).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("Status", "FAILURE"));
        assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast());
        // The order count is unchanged, and the screen stays open for another try.
        assertEquals(orders, query("select count(*) from OrderMaster"));
        assertFalse(narration.isFinishing());

        // Only the test hands back a paid result.
        shadowOf(narration).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra("Status", "SUCCESS").putExtra("TrtxnRef", "UPI-4711"));
        // A SUCCESS status with a transaction reference stores the order and closes the screen.
        assertTrue(narration.isFinishing());
        long id = shadowOf(narration).getResultIntent().getLongExtra("ID", 0);
        // TrtxnRef becomes paymentRef, and status is 0 because the result was never handed back to
        // home to be sent.
        assertEquals("UPI|UPI-4711|-1|0", query("select paymentMode,paymentRef,deliveryAddress,status from OrderMaster where _id=" + id));
    }

    /** Signs in and opens home as the sign-in screen does; waits for its first sync. */
    static UserHomeActivity syncedHome() throws Exception {
        return Fixtures.home("greenleaf", "leaf123").get();
    }

    /** A synced home with one Assam Tea added by the item list's quick add. */
    static UserHomeActivity homeWithTeaInCart() throws Exception {
        UserHomeActivity home = syncedHome();
        // Waits until the item grid exists.
        StubServer.idleUntil(() -> home.findViewById(R.id.gridView) != null);
        RecyclerView items = home.findViewById(R.id.gridView);
        // Robolectric does not lay views out here, so a fixed 1080x8000 measure and layout makes
        // the RecyclerView bind enough rows for the tea to become a child.
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 8000);
        // Clicks quick add on every row named Assam Tea 250g; exactly one cart row must result.
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvDisplayNameItem)).getText().toString().equals("Assam Tea 250g")) {
                row.findViewById(R.id.btnAddCart).performClick();
            }
        }
        assertEquals("1", query("select count(*) from CartDetails"));
        return home;
    }

    /** The next screen of this class started for a result, past the permission prompts. */
    static IntentForResult next(Activity activity, Class<?> screen) {
        // Takes the started-for-result intents in order, skipping any with no component or another
        // class, until the wanted screen appears; intents taken here are gone for later calls.
        for (IntentForResult i; (i = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (i.intent.getComponent() != null && i.intent.getComponent().getClassName().equals(screen.getName())) return i;
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    /** The next screen of this class started, past the permission prompts. */
    static Intent started(Activity activity, Class<?> screen) {
        // Does the same for screens started without asking for a result.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    /** The row of the address with this server id. */
    static View row(ListView list, int masterId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Matches on the Id in the row's data_holder tag, not on the row's position.
            if (((LocationListCursorAdapter.DataHolder) row.getTag(R.id.data_holder)).Id == masterId) {
                return row;
            }
        }
        throw new AssertionError("no address " + masterId + " listed");
    }

    static String rowTexts(ListView list) {
        // One line per row, with every TextView's text followed by '|' in view-tree order; a row
        // with texts A and B gives "A|B|\n".
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), text);
            text.append('\n');
        }
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // Subclasses of TextView, such as buttons and edit fields, count too, while other leaf
        // views are skipped.
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('|');
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The first row of a query, columns joined by '|'. */
    static String query(String sql) {
        try (Cursor c = MClientProAppliction.dbr.rawQuery(sql, null)) {
            StringBuilder row = new StringBuilder();
            // No rows gives an empty string, and a null column appears as "null".
            if (c.moveToFirst()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.append(i > 0 ? "|" : "").append(c.getString(i));
                }
            }
            return row.toString();
        }
    }

    /** A call to the server replacement, as the app makes it. */
    static JsonObject post(String call, String form) throws Exception {
        // Uses the same server setting the app's adapter is built from, so the call reaches
        // whichever server the app currently points at.
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("mclientpro.server") + call).openConnection();
        // With output enabled, getOutputStream turns the request into a POST that carries the form
        // as its body.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            // getInputStream throws on an error status, and the reply must be a JSON object.
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The order the server holds under this voucher number for party 101. */
    static JsonObject serverOrder(String voucher) throws Exception {
        // lastID=0 asks for every order of party 101, and the loop returns the one whose VchNumber
        // matches.
        JsonArray orders = post("getmasterdata.aspx", "customerId=1&partyId=101&lastID=0&type=GETSALESORDERSTATUS").getAsJsonArray("data");
        for (JsonElement order : orders) {
            if (order.getAsJsonObject().get("VchNumber").getAsString().equals(voucher)) {
                return order.getAsJsonObject();
            }
        }
        throw new AssertionError("server has no order " + voucher);
    }
}
