/*
 * Robolectric tests that drive UserHomeActivity through its item list, group list and quick
 * plus/minus buttons, then check the UI and the CartDetails rows the app writes. Each test starts
 * from home(...).get() after the class-wide stub server is up. The row helpers lay out the
 * RecyclerView first so that every row has a bound view holder. Each click or navigation is
 * followed by idle() so that posted main-looper work finishes before the asserts. trackCursors
 * swaps the app's static read handle so a test can count which unit-lookup cursors were left open.
 */
package in.velletec.app.mclientpro.fragment;

import static in.velletec.app.mclientpro.activity.UserHomeActivityTest.count;
import static in.velletec.app.mclientpro.Fixtures.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.StubServer;
import in.velletec.app.mclientpro.activity.UserHomeActivity;
import in.velletec.app.teamaddonsdatabase.sharedprefdb.SPDBUtils;

/** Jobs 6 (item list, search, list/grid), 7 (items by group, back to the parent) and 8 (quick +/-). */
@RunWith(RobolectricTestRunner.class)
public class ItemListTest {

    /** The app reads the server setting when its application starts, so the server is started first. */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    private static void idle() {
        // Runs every task queued on Robolectric's paused main looper, so work posted by a click or
        // fragment change has finished before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drawer(UserHomeActivity activity, int item) {
        // Calls the activity's drawer handler directly with the menu item found by id, as if it
        // had been picked in the drawer.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(item));
        idle();
    }

    private static RecyclerView items(UserHomeActivity activity) {
        RecyclerView list = activity.findViewById(R.id.gridView);
        // The exact 1080x20000 size is tall enough for all eight rows, so layout binds a holder
        // for every position; without it, findViewHolderForAdapterPosition would return null for
        // rows that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static List<String> itemNames(UserHomeActivity activity) {
        RecyclerView list = items(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Reads each name from the bound holder in adapter order, so the list order matches
            // the adapter's sort and any active search filter.
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvDisplayNameItem)).getText().toString());
        }
        return names;
    }

    private static View itemRow(UserHomeActivity activity, String name) {
        RecyclerView list = items(activity);
        return list.findViewHolderForAdapterPosition(itemNames(activity).indexOf(name)).itemView;
    }

    /** A tap on the row's + (the add button while the item is not in the cart) or -. */
    private static void tap(UserHomeActivity activity, String name, boolean plus) {
        View row = itemRow(activity, name);
        View addCart = row.findViewById(R.id.btnAddCart);
        (plus ? (addCart.getVisibility() == View.VISIBLE ? addCart : row.findViewById(R.id.btnAdd)) : row.findViewById(R.id.btnMinus)).performClick();
        idle();
    }

    private static List<String> groupNames(UserHomeActivity activity) {
        ListView list = activity.findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh row for each position, so
            // names come from the adapter even for rows not on screen.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvDisplayName)).getText().toString());
        }
        return names;
    }

    private static void openGroup(UserHomeActivity activity, String name) {
        ListView list = activity.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        int position = groupNames(activity).indexOf(name);
        // Passes the freshly built view, its position and its id so the list's item-click listener
        // runs as it would on a real tap.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        idle();
    }

    /** quantity, rate, rateInc, taxAmount, totalAmount (and cgstAmt) of the item's cart row. */
    private static void assertCart(int itemId, double... expected) {
        try (Cursor c = MClientProAppliction.dbr.rawQuery("SELECT quantity, rate, rateInc, taxAmount, totalAmount, cgstAmt FROM CartDetails WHERE itemId=" + itemId, null)) {
            // Each item has exactly one cart row; only as many columns are compared as values are
            // given, so assertCart(5, 11, 16.95, 20) checks quantity, rate and rateInc only.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            for (int i = 0; i < expected.length; i++) {
                assertEquals("column " + i, expected[i], c.getDouble(i), 0.0001);
            }
        }
    }

    private static void setTaxType(String taxType) {
        // There is no WHERE clause, so every CustomerDetails row gets the new tax type.
        MClientProAppliction.dbw.execSQL("UPDATE CustomerDetails SET taxType='" + taxType + "'");
    }

    @Test
    public void itemListSearchesAndSwitchesBetweenListAndGrid() throws Exception {
        UserHomeActivity activity = home("greenleaf", "leaf123").get();
        assertEquals(Arrays.asList("Assam Tea 250g", "Green Tea 100g", "Filter Coffee 500g", "Instant Coffee Sachet",
                "Mineral Water 1L", "Potato Chips 50g", "Salted Biscuits 200g", "Basmati Rice"), itemNames(activity));
        assertEquals("150.00/Nos", ((TextView) itemRow(activity, "Assam Tea 250g").findViewById(R.id.tvRate)).getText().toString());
        assertEquals(View.VISIBLE, itemRow(activity, "Salted Biscuits 200g").findViewById(R.id.ivoos).getVisibility());
        assertTrue(items(activity).getLayoutManager() instanceof LinearLayoutManager);

        ((EditText) activity.findViewById(R.id.etSearch)).setText("tea ");
        assertEquals(Arrays.asList("Assam Tea 250g", "Green Tea 100g"), itemNames(activity));

        shadowOf(activity).clickMenuItem(R.id.action_item_listing);
        idle();
        // The menu action saves grid mode in SPDBUtils and swaps in a two-span staggered grid
        // while keeping the search filter, so Assam Tea stays first.
        assertTrue(SPDBUtils.getItemListModeIsGrid(activity));
        assertEquals(2, ((StaggeredGridLayoutManager) items(activity).getLayoutManager()).getSpanCount());
        assertEquals("Assam Tea 250g", itemNames(activity).get(0));

        // A second click on the same action switches back to the linear list.
        shadowOf(activity).clickMenuItem(R.id.action_item_listing);
        idle();
        assertTrue(items(activity).getLayoutManager() instanceof LinearLayoutManager);
    }

    @Test
    public void itemsByGroupOpensSubGroupsAndBackGoesToTheParent() throws Exception {
        UserHomeActivity activity = home("greenleaf", "leaf123").get();
        drawer(activity, R.id.nav_item_bygroup);
        assertEquals("Item By Group", activity.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Beverages", "Snacks", "Staples"), groupNames(activity));
        // At the top level of Item By Group no items are shown, only the groups.
        assertEquals(0, itemNames(activity).size());
        openGroup(activity, "Beverages");
        assertEquals(Arrays.asList("Coffee", "Tea"), groupNames(activity));
        // Beverages has sub-groups Coffee and Tea, and its only direct item is Mineral Water 1L.
        assertEquals(Arrays.asList("Mineral Water 1L"), itemNames(activity));
        // The first back returns to the parent group list, and the second back leaves Item By
        // Group for Home with all eight items.
        activity.onBackPressed();
        idle();
        assertEquals(Arrays.asList("Beverages", "Snacks", "Staples"), groupNames(activity));
        activity.onBackPressed();
        idle();
        assertEquals("Home", activity.getSupportActionBar().getTitle().toString());
        assertEquals(8, itemNames(activity).size());

        // Listing by group on the home screen (CustomerDetails.itemlistBy = 2).
        MClientProAppliction.dbw.execSQL("UPDATE CustomerDetails SET itemlistBy=2");
        drawer(activity, R.id.nav_home);
        openGroup(activity, "Snacks");
        assertEquals(Arrays.asList("Potato Chips 50g", "Salted Biscuits 200g"), itemNames(activity));
        activity.onBackPressed();
        idle();
        assertEquals(Arrays.asList("Beverages", "Snacks", "Staples"), groupNames(activity));
        // At the top group level on Home, back shows the exit toast instead of finishing the
        // activity.
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void inclusivePriceListInTheHomeListThenVatInTheGroupList() throws Exception {
        UserHomeActivity activity = home("greenleaf", "leaf123").get();
        // Retail (Inclusive) 150 with 5% GST in the same state: 142.86 + CGST 3.57 + SGST 3.57.
        tap(activity, "Assam Tea 250g", true);
        // 150 / 1.05 = 142.857, rounded to 142.86. The tax is 5% of 142.86 = 7.14, and CGST is
        // half of that, 3.57.
        assertCart(1, 1, 142.86, 150, 7.14, 142.86, 3.57);
        tap(activity, "Assam Tea 250g", true);
        // With two units, the total is 2 × 142.86 = 285.72, the tax is 5% of 285.72 = 14.28 and
        // CGST is 7.14, while rate and rateInc stay the same.
        assertCart(1, 2, 142.86, 150, 14.28, 285.72, 7.14);
        assertEquals("2.0", ((TextView) itemRow(activity, "Assam Tea 250g").findViewById(R.id.etQty)).getText().toString());
        tap(activity, "Assam Tea 250g", false);
        assertCart(1, 1, 142.86, 150, 7.14, 142.86, 3.57);
        tap(activity, "Assam Tea 250g", false);
        // Taking the last unit away deletes the cart row rather than leaving one with quantity 0.
        assertEquals(0, count("CartDetails"));
        // Rate slabs: 20 below 12 bottles, 18 from 12 on (18% GST).
        for (int i = 0; i < 11; i++) {
            tap(activity, "Mineral Water 1L", true);
        }
        // 20 / 1.18 = 16.949, rounded to 16.95.
        assertCart(5, 11, 16.95, 20);
        tap(activity, "Mineral Water 1L", true);
        // The twelfth unit moves the item onto the 18 slab: 18 / 1.18 = 15.25, the total is 12 ×
        // 15.25 = 183, the tax is 18% of 183 = 32.94 and CGST is 16.47.
        assertCart(5, 12, 15.25, 18, 32.94, 183, 16.47);

        // A VAT customer: the VAT amount goes into taxAmount.
        setTaxType("VAT");
        drawer(activity, R.id.nav_item_bygroup);
        openGroup(activity, "Beverages");
        openGroup(activity, "Tea");
        tap(activity, "Assam Tea 250g", true);
        // The rate, rateInc and 7.14 tax are unchanged under VAT, but cgstAmt is 0.
        assertCart(1, 1, 142.86, 150, 7.14, 142.86, 0);
    }

    @Test
    public void exclusivePriceListInTheGroupListThenVatInTheHomeList() throws Exception {
        UserHomeActivity activity = home("sunrise", "sun123").get();
        // Wholesale (Exclusive) 16 with 12% IGST (other state): inclusive rate 16 + 16*12/100.
        drawer(activity, R.id.nav_item_bygroup);
        openGroup(activity, "Snacks");
        tap(activity, "Potato Chips 50g", true);
        // Exclusive 16 plus 12% gives rateInc 17.92 and tax 1.92; cgstAmt is 0 because the sale is
        // between states.
        assertCart(6, 1, 16, 17.92, 1.92, 16, 0);

        setTaxType("VAT");
        drawer(activity, R.id.nav_home);
        tap(activity, "Potato Chips 50g", true);
        // The existing row is recalculated at quantity 2: rateInc 16.8 is 16 × 1.05, the total is
        // 32 and the tax is 5% of 32 = 1.6.
        assertCart(6, 2, 16, 16.8, 1.6, 32, 0);
    }

    @Test
    public void quickAddAndRemoveInBothListsLeaveNoUnitLookupOpen() throws Exception {
        UserHomeActivity activity = home("greenleaf", "leaf123").get();
        // Called before the drawer navigation so that the screens built afterwards read through
        // the tracking handle.
        Map<Cursor, String> cursors = trackCursors();
        drawer(activity, R.id.nav_home);
        tap(activity, "Mineral Water 1L", true);
        tap(activity, "Mineral Water 1L", false);
        drawer(activity, R.id.nav_item_bygroup);
        openGroup(activity, "Beverages");
        tap(activity, "Mineral Water 1L", true);
        assertCart(5, 1);
        // Unit lookups did run during the adds and removes, and every one of them had been closed
        // by the end.
        assertTrue(unitLookups(cursors, false) > 0);
        assertEquals(0, unitLookups(cursors, true));
    }

    /** A handle on the app's database that keeps each cursor it makes with its SQL; screens made after it read through it. */
    static Map<Cursor, String> trackCursors() {
        Map<Cursor, String> cursors = new LinkedHashMap<>();
        // Reopens the app's database file with a cursor factory that records each new cursor with
        // its SQL, in creation order, and makes this handle the app's static dbr.
        MClientProAppliction.dbr = SQLiteDatabase.openDatabase(MClientProAppliction.dbr.getPath(), (db, driver, table, query) -> {
            Cursor c = new SQLiteCursor(driver, table, query);
            cursors.put(c, query.toString());
            return c;
        }, SQLiteDatabase.OPEN_READWRITE);
        return cursors;
    }

    /** The unit lookups (queries "From UnitMaster a") made, or only those still open. */
    static long unitLookups(Map<Cursor, String> cursors, boolean open) {
        // Matches on the SQL substring; with open set, cursors that are already closed are not
        // counted.
        return cursors.entrySet().stream().filter(e -> e.getValue().contains("From UnitMaster a") && (!open || !e.getKey().isClosed())).count();
    }
}
