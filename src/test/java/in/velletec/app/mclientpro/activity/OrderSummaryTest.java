/*
 * Drives the orders-list fragment and the order-details screen against StubServer. It reuses
 * PlaceOrderTest's helpers to build a synced home or one with tea in the cart, to query the
 * database, to post straight to the server and to read list rows as text. Each row is compared as
 * the '|'-joined text of every TextView in it, so an expected string lists the date parts,
 * voucher, item count, status and amount in layout order. Changes made on the server through post
 * reach the app only when the fragment's onRefresh runs, and each step waits with
 * StubServer.idleUntil until the list shows the new state.
 */
package in.velletec.app.mclientpro.activity;

import static in.velletec.app.mclientpro.activity.PlaceOrderTest.post;
import static in.velletec.app.mclientpro.activity.PlaceOrderTest.query;
import static in.velletec.app.mclientpro.activity.PlaceOrderTest.rowTexts;
import static in.velletec.app.mclientpro.activity.PlaceOrderTest.serverOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.net.URLEncoder;

import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.StubServer;
import in.velletec.app.mclientpro.fragment.OrderSummaryFragment;

/** Job 14: the order list, its search and refresh, and an order's details with resend. */
@RunWith(RobolectricTestRunner.class)
public class OrderSummaryTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();  // before the application makes its REST adapter from the setting
    }

    @Test
    public void listSearchRefreshAndDetails() throws Exception {
        UserHomeActivity home = PlaceOrderTest.syncedHome();
        OrderSummaryFragment fragment = orders(home);
        ListView list = fragment.getView().findViewById(R.id.listView);
        // The list fills from the server asynchronously, so the test waits for the second order
        // before reading any row.
        assertTrue(StubServer.idleUntil(() -> rowTexts(list).contains("SO-000002")));
        // The trailing '|' comes from collect, which appends one after every TextView.
        assertTrue(rowTexts(list).contains("Nov|02|2026|SO-000001|Items: |2|Delivered|461.00|"));
        assertTrue(rowTexts(list).contains("Nov|28|2026|SO-000002|Items: |1|Cancelled|110.00|"));

        EditText search = fragment.getView().findViewById(R.id.etSearch);
        search.setText("000002");
        // Typing filters the adapter at once, leaving only the matching voucher.
        assertEquals(1, list.getAdapter().getCount());

        // Another device of the same party sends an order; pulling to refresh brings it in.
        String order = "[{\"customerId\":1,\"partyId\":101,\"MobileID\":900,\"amount\":20,\"itemCount\":1,\"paymentMode\":\"COD\","
                + "\"details\":[{\"itemId\":6,\"qtyMF\":1,\"rate\":17.86,\"rateInc\":20,\"totalAmount\":17.86,\"taxAmount\":2.14}]}]";
        // Posted as another device would send it, with MobileID 900; the Message in the reply is
        // used as the voucher number the server gave.
        String voucher = post("ImportSalesOrder.aspx", "customerId=1&data=" + URLEncoder.encode(order, "UTF-8")).get("Message").getAsString();
        // Clears the search first so the refreshed list is not filtered.
        search.setText("");
        fragment.onRefresh();
        assertTrue(StubServer.idleUntil(() -> rowTexts(list).contains(voucher + "|Items: |1|Pending|20.00|")));
        // The pulled order is stored in OrderMaster with the MobileID it was sent with as its _id
        // and the party as userId.
        assertEquals("101|1|0", query("select userId,status,serverStatus from OrderMaster where _id=900"));
        // The office confirms the order the app now holds; the next pull brings the change.
        post("SetOrderStatus", "vchNumber=" + voucher + "&status=1");
        fragment.onRefresh();
        assertTrue(StubServer.idleUntil(() -> rowTexts(list).contains(voucher + "|Items: |1|Confirmed|20.00|")));

        search.setText("000002");
        // With the filter on, position 0 is SO-000002; a fresh view of that row is made to pass to
        // performItemClick.
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        // Robolectric only records the start, so the intent is turned into a real screen below.
        Intent details = PlaceOrderTest.started(home, OrderSummaryActivity.class);
        OrderSummaryActivity activity = Robolectric.buildActivity(OrderSummaryActivity.class, details).setup().get();
        assertEquals("SO-000002", text(activity, R.id.tvOrderNo));
        assertEquals("Cancelled on 2026-11-28", text(activity, R.id.tvStatus));
        assertEquals("Item not available in required quantity", text(activity, R.id.tvReason));
        assertEquals("Pick Up", text(activity, R.id.tvDeliveryDetails));
        // The resend button is hidden for an order the server already holds.
        assertEquals(View.GONE, activity.findViewById(R.id.btnSync).getVisibility());
    }

    @Test
    public void unsentOrderShowsInclusiveAmountsWithTaxDisabledAndIsResent() throws Exception {
        UserHomeActivity home = PlaceOrderTest.homeWithTeaInCart();
        home.onPlaceOrder();  // the cart's Place order, as CartFragment calls it
        // Skips any other started intents to reach the address picker that was started for a
        // result.
        IntentForResult pick = PlaceOrderTest.next(home, SelectDeliveryAddressActivity.class);
        ActivityController<SelectDeliveryAddressActivity> selectScreen = Robolectric.buildActivity(SelectDeliveryAddressActivity.class, pick.intent).setup();
        SelectDeliveryAddressActivity select = selectScreen.get();
        assertTrue(StubServer.idleUntil(() -> ((ListView) select.findViewById(R.id.listView)).getAdapter().getCount() >= 2));
        // Choosing pickup instead of an address later shows up as deliveryAddress -1.
        select.findViewById(R.id.rbPickup).performClick();
        select.findViewById(R.id.btnNext).performClick();
        // Robolectric does not deliver results itself, so the picker's result is handed back to
        // home by hand.
        shadowOf(home).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        selectScreen.pause().stop().destroy();  // closed, as after finish() or under the next screen
        IntentForResult pay = PlaceOrderTest.next(home, PlaceOrderNarrationActivity.class);
        PlaceOrderNarrationActivity narration = Robolectric.buildActivity(PlaceOrderNarrationActivity.class, pay.intent).setup().get();
        narration.findViewById(R.id.btnPlaceOrder).performClick();
        // The new order's local id comes back in the ID extra, or 0 if it is absent.
        long id = shadowOf(narration).getResultIntent().getLongExtra("ID", 0);

        // Offline when the order comes back to home: it is kept, not sent.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline step.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(home).receiveResult(pay.intent, shadowOf(narration).getResultCode(), shadowOf(narration).getResultIntent());
        // Status 0 means the order is unsent, -1 is pickup, and the cart is emptied even though
        // nothing was sent.
        assertEquals("0|-1|0", query("select status,deliveryAddress,(select count(*) from CartDetails) from OrderMaster where _id=" + id));
        // Back online before the resend.
        shadowOf(cm).setActiveNetworkInfo(online);

        MClientProAppliction.dbw.execSQL("update CustomerDetails set taxStatus=0");
        // OrderID is read as an int extra, hence the cast of the long id.
        OrderSummaryActivity activity = Robolectric.buildActivity(OrderSummaryActivity.class, new Intent().putExtra("OrderID", (int) id)).setup().get();
        assertEquals("Not Sync To Server", text(activity, R.id.tvStatus));
        ListView lines = activity.findViewById(R.id.listView);
        View line = lines.getAdapter().getView(0, null, lines);
        // The amount includes tax: 150.00 for the one tea.
        assertEquals("150.00", ((TextView) line.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals(query("select rateIncString from OrderDetails where orderId=" + id), ((TextView) line.findViewById(R.id.tvRate)).getText().toString());
        // Confirms the two rate strings differ, so the rate check above really proves the
        // inclusive one is shown.
        assertFalse(query("select rateIncString from OrderDetails where orderId=" + id).equals(query("select rateString from OrderDetails where orderId=" + id)));

        // Resends; the screen finishes once the server has accepted the order.
        activity.findViewById(R.id.btnSync).performClick();
        assertTrue(StubServer.idleUntil(activity::isFinishing));
        // The result is empty if the resend did not reach status 1, and the serverOrder lookup
        // then fails.
        String voucher = query("select voucherNo from OrderMaster where status=1 and _id=" + id);
        // The server holds the order under the local id as its MobileID.
        assertEquals(id, serverOrder(voucher).get("MobileID").getAsLong());

        // The orders list fetches it on opening; then the office cancels it, and a pull brings
        // the status and reason to the order and lines the app holds, without doubling them.
        OrderSummaryFragment fragment = orders(home);
        ListView list = fragment.getView().findViewById(R.id.listView);
        // The match stops after the status, so the amount is not checked here.
        assertTrue(StubServer.idleUntil(() -> rowTexts(list).contains(voucher + "|Items: |1|Pending|")));
        // Counts the order by voucher, its lines and its tax lines, before and after the cancel
        // pull, to prove that the pull updates rows in place.
        String counts = "select (select count(*) from OrderMaster where voucherNo='" + voucher + "'),"
                + "(select count(*) from OrderDetails where orderId=" + id + "),(select count(*) from OrderLedgerDetails where orderId=" + id + ")";
        String held = query(counts);
        post("SetOrderStatus", "vchNumber=" + voucher + "&status=-1&reason=" + URLEncoder.encode("Out of stock", "UTF-8"));
        fragment.onRefresh();
        assertTrue(StubServer.idleUntil(() -> rowTexts(list).contains(voucher + "|Items: |1|Cancelled|")));
        // The same three counts after the pull show no duplicates were added.
        assertEquals(held, query(counts));
        activity = Robolectric.buildActivity(OrderSummaryActivity.class, new Intent().putExtra("OrderID", (int) id)).setup().get();
        // A new details screen reads the reason that the pull stored.
        assertEquals("Out of stock", text(activity, R.id.tvReason));
    }

    /** Opens the orders list from the drawer, as the user does. */
    private static OrderSummaryFragment orders(UserHomeActivity home) throws Exception {
        // Calls the drawer handler directly with the menu item, then waits for the transaction to
        // put the list fragment into the host.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_ordersummary));
        assertTrue(StubServer.idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof OrderSummaryFragment));
        return (OrderSummaryFragment) home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    private static String text(OrderSummaryActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theOrdersListShowsAgainWhenItsViewIsMadeAgain() throws Exception {
        UserHomeActivity home = PlaceOrderTest.syncedHome();
        OrderSummaryFragment fragment = orders(home);
        // Away and back with the fragment kept, as the back stack does: a new view, the same fragment.
        home.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        // Attaching again makes a new view, whose list must be filled again.
        home.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        ListView list = fragment.getView().findViewById(R.id.listView);
        // The adapter can still be null just after the view is made, so that is checked first.
        assertTrue(StubServer.idleUntil(() -> list.getAdapter() != null && rowTexts(list).contains("SO-000002")));
    }

    @Test
    public void cancelledOrderWithoutAReasonShowsNoReason() throws Exception {
        ListView list = orders(PlaceOrderTest.syncedHome()).getView().findViewById(R.id.listView);
        assertTrue(StubServer.idleUntil(() -> rowTexts(list).contains("SO-000002")));
        // the company's server sends no reason for this cancel
        MClientProAppliction.dbw.execSQL("update OrderMaster set reasonForCancel=null where voucherNo='SO-000002'");
        // The local _id, which the details screen takes as OrderID.
        int id = Integer.parseInt(query("select _id from OrderMaster where voucherNo='SO-000002'"));
        OrderSummaryActivity activity = Robolectric.buildActivity(OrderSummaryActivity.class, new Intent().putExtra("OrderID", id)).setup().get();
        assertEquals("Cancelled on 2026-11-28", text(activity, R.id.tvStatus));
        // Without a reason the reason field is hidden, while the status still shows.
        assertEquals(View.GONE, activity.findViewById(R.id.reasonField).getVisibility());
    }
}
