/*
 * Robolectric tests of the cart in UserHomeActivity: items go in through home's item grid and a
 * hand-driven UpdateQuantityActivity, then the cart opened from the toolbar is checked for its
 * lines, totals, badges, plus, minus, remove, edit and clear, against the CartDetails table.
 * homeWithCart, openCart, line and edit each build the next screen from the intent the previous
 * one recorded. They also measure and lay out lists by hand so that row views exist to click.
 * Several tests rebuild UserHomeActivity to show that the refresh on start reprices stored lines
 * but keeps quantities and quantity text. All checks share the application's dbr and dbw database
 * handles, which tests also change directly with SQL to set up tax types, units and stale rates.
 */
package in.velletec.app.mclientpro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import in.velletec.app.mclientpro.Fixtures;
import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.StubServer;
import in.velletec.app.mclientpro.activity.EditCartItemQuantityActivity;
import in.velletec.app.mclientpro.activity.UpdateQuantityActivity;
import in.velletec.app.mclientpro.activity.UserHomeActivity;
import in.velletec.app.mclientpro.helper.CountDrawable;

/** Job 11: the cart, its badges, editing a line and the cart rates refreshed on start. */
@RunWith(RobolectricTestRunner.class)
public class CartFragmentTest {

    /** The application reads the server setting when it is created, so it is set before the first test. */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * Puts the item in the cart through home's list and the quantity screen, in the unit at this
     * position of the screen's unit list; a second quantity goes to a compound unit's second unit.
     */
    private static UserHomeActivity homeWithCart(UserHomeActivity home, String itemName, int unit, String... qty) throws Exception {
        RecyclerView items = home.findViewById(R.id.gridView);
        // Without a layout pass the RecyclerView has bound no view holders, so
        // findViewHolderForAdapterPosition would have no row to give.
        layout(items);
        // Every row whose name matches gets clicked; there is no early exit.
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            View row = items.findViewHolderForAdapterPosition(i).itemView;
            if (itemName.equals(((TextView) row.findViewById(R.id.tvDisplayNameItem)).getText().toString())) {
                // A row click only starts UpdateQuantityActivity; the test builds that screen from
                // the recorded intent below.
                row.performClick();
            }
        }
        ActivityController<UpdateQuantityActivity> screen = Robolectric.buildActivity(UpdateQuantityActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        // Idles so the screen's posted setup, such as filling the unit spinner, runs before a unit
        // is selected.
        ShadowLooper.idleMainLooper();
        ((Spinner) screen.get().findViewById(R.id.spinnerUnit)).setSelection(unit);
        ShadowLooper.idleMainLooper();
        ((EditText) screen.get().findViewById(R.id.etFQty)).setText(qty[0]);
        // A second quantity fills etSQty, the second unit of a compound unit, e.g. "1" Box and "5"
        // Pcs.
        if (qty.length > 1) {
            ((EditText) screen.get().findViewById(R.id.etSQty)).setText(qty[1]);
        }
        screen.get().findViewById(R.id.btnAddToCart).performClick();
        // Takes the quantity screen through its remaining lifecycle so it is closed before the
        // caller goes on.
        screen.pause().stop().destroy();
        return home;
    }

    private static void layout(ViewGroup list) {
        // An exact 1080 by 20000 pixel size is tall enough that every row of these short lists
        // gets a child view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    private static MenuItem cartIcon(UserHomeActivity home) {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_cart);
    }

    /** Opens the cart from the toolbar and returns its first line. */
    private static View openCart(UserHomeActivity home) {
        home.onOptionsItemSelected(cartIcon(home));
        ShadowLooper.idleMainLooper();
        return line(home);
    }

    private static View line(UserHomeActivity home) {
        ListView lines = home.findViewById(R.id.listView);
        layout(lines);
        return lines.getChildAt(0);
    }

    /** The text the toolbar's cart badge draws; empty when hidden. */
    private static String badge(UserHomeActivity home) throws Exception {
        Drawable layer = ((LayerDrawable) cartIcon(home).getIcon()).findDrawableByLayerId(R.id.ic_cart_count);
        // A missing count layer or a hidden one both read as an empty badge.
        if (!(layer instanceof CountDrawable) || !layer.isVisible()) {
            return "";
        }
        // Reads CountDrawable's private count field by reflection, since the text is only drawn,
        // not exposed.
        Field count = CountDrawable.class.getDeclaredField("count");
        count.setAccessible(true);
        return (String) count.get(layer);
    }

    /** The totals block: each ledger row as "name amount", then the grand total. */
    private static String totals(UserHomeActivity home) {
        // taxtField holds one child per ledger row (Sub Total, CGST, VAT, Roundoff and so on).
        ViewGroup rows = home.findViewById(R.id.taxtField);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            text.append(((TextView) rows.getChildAt(i).findViewById(R.id.tvLedgerName)).getText()).append(' ')
                    .append(((TextView) rows.getChildAt(i).findViewById(R.id.tvLedgerAmount)).getText()).append(", ");
        }
        // The grand total comes last, so an empty cart with no ledger rows reads just "0.00".
        return text.append(((TextView) home.findViewById(R.id.tvTotal)).getText()).toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Cursor cartLine(int itemId) {
        // The cursor is left open and placed on the first row for the caller to read; columns are
        // indexed 0 quantity through 5 totalAmount.
        Cursor c = MClientProAppliction.dbr.rawQuery("SELECT quantity,rate,rateInc,cgstAmt,taxAmount,totalAmount FROM CartDetails WHERE itemId=" + itemId, null);
        assertTrue("no cart line for item " + itemId, c.moveToFirst());
        return c;
    }

    private static long cartLines() {
        return android.database.DatabaseUtils.queryNumEntries(MClientProAppliction.dbr, "CartDetails");
    }

    private static void confirm(String message) {
        // Checks the most recent dialog's message, then presses its positive button and idles so
        // whatever the button posts runs.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the edit screen the app starts for the cart line, enters the quantity and saves. */
    private static Activity edit(UserHomeActivity home, View line, String qty, String expectedPrefill) {
        ListView lines = home.findViewById(R.id.listView);
        // Clicks the first cart line with its adapter id, which starts the edit screen.
        lines.performItemClick(line, 0, lines.getAdapter().getItemId(0));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(EditCartItemQuantityActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<EditCartItemQuantityActivity> screen = Robolectric.buildActivity(EditCartItemQuantityActivity.class, next).setup();
        ShadowLooper.idleMainLooper();
        EditText field = screen.get().findViewById(R.id.etFQty);
        // The field is prefilled with the stored quantity as a double, e.g. "2.0" for 2.
        assertEquals(expectedPrefill, field.getText().toString());
        field.setText(qty);
        screen.get().findViewById(R.id.btnAddToCart).performClick();
        // Saving finishes the edit screen at once.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        return screen.get();
    }

    @Test
    public void cartShowsTheLineWithTaxesAndBadgesAndPlusMinusDeleteReprice() throws Exception {
        UserHomeActivity home = homeWithCart(Fixtures.home("greenleaf", "leaf123").get(), "Assam Tea 250g", 0, "2");
        View line = openCart(home);
        assertEquals("Assam Tea 250g", text(line, R.id.tvDisplayName));
        assertEquals("2 Nos", text(line, R.id.tvQty));
        assertEquals("285.72", text(line, R.id.tvAmount));
        // 150 includes 5% GST: 142.86 net; same state, so 2.5% CGST and 2.5% SGST.
        assertEquals("Sub Total 285.72, CGST 7.14, SGST 7.14, 300.00", totals(home));
        // The badge counts cart lines, not units: one line holding 2 units reads "1".
        assertEquals("1", badge(home));

        line.findViewById(R.id.btnAdd).performClick();
        // Three units: 3 × 142.86 = 428.58 net, and 3 × 150 = 450 leaves 21.42 tax, split into
        // 10.71 CGST and 10.71 SGST.
        assertEquals("Sub Total 428.58, CGST 10.71, SGST 10.71, 450.00", totals(home));
        assertEquals(3, cartLine(1).getDouble(0), 0);
        // The navigation drawer's cart entry also shows the line count.
        assertEquals("1 items", ((TextView) ((com.google.android.material.navigation.NavigationView) home.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.nav_cart).getActionView()).getText().toString());

        line(home).findViewById(R.id.btnMinus).performClick();
        assertEquals("Sub Total 285.72, CGST 7.14, SGST 7.14, 300.00", totals(home));

        line(home).findViewById(R.id.btnRemove).performClick();
        confirm("Do you want to remove item from Cart");
        assertEquals(0, cartLines());
        // With no lines left there are no ledger rows, so only the grand total shows.
        assertEquals("0.00", totals(home));
        assertFalse(home.findViewById(R.id.btnClearCart).isEnabled());
        // Idles before reading the toolbar badge so any pending update to it has run.
        ShadowLooper.idleMainLooper();
        assertEquals("", badge(home));
    }

    @Test
    public void editingALineReplacesItsQuantityAndClearEmptiesTheCart() throws Exception {
        UserHomeActivity home = homeWithCart(Fixtures.home("greenleaf", "leaf123").get(), "Assam Tea 250g", 0, "2");
        edit(home, openCart(home), "5", "2.0");
        Cursor c = cartLine(1);
        assertEquals(5, c.getDouble(0), 0);
        // 5 × 142.86 = 714.3 net, and 2.5% of that is 17.8575, stored as 17.86.
        assertEquals(17.86, c.getDouble(3), 0.001);
        assertEquals(714.3, c.getDouble(5), 0.001);

        home.findViewById(R.id.btnClearCart).performClick();
        confirm("Do you want to clear Order");
        assertEquals(0, cartLines());
        assertEquals("Order Clear , make your new Order", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exclusiveVatLinesKeepRateIncAndVatInPlusEditAndTheRefreshOnStart() throws Exception {
        UserHomeActivity home = Fixtures.home("sunrise", "sun123").get();
        // Switches the customer to VAT, so the next lines are taxed as VAT.
        MClientProAppliction.dbw.execSQL("UPDATE CustomerDetails SET taxType='VAT'");
        homeWithCart(home, "Mineral Water 1L", 0, "10");
        // Wholesale 15 is without tax: inclusive 15 + 5% VAT = 15.75; the VAT goes into taxAmount.
        openCart(home).findViewById(R.id.btnAdd).performClick();
        Cursor c = cartLine(5);
        assertEquals(11, c.getDouble(0), 0);
        assertEquals(15.75, c.getDouble(2), 0.001);
        assertEquals(8.25, c.getDouble(4), 0.001);
        // 11 × 15 = 165 net plus 11 × 0.75 = 8.25 VAT gives 173.25, rounded to 173 with a -0.25
        // round-off row.
        assertEquals("Sub Total 165.00, VAT 8.25, Roundoff -0.25, 173.00", totals(home));

        // The edit screen opens prefilled with "11.0", the quantity after the plus.
        edit(home, line(home), "20", "11.0");
        c = cartLine(5);
        assertEquals(15.75, c.getDouble(2), 0.001);
        // 20 × 0.75 = 15 VAT after the edit, with rateInc still 15.75.
        assertEquals(15, c.getDouble(4), 0.001);

        // 2 Bag of rice (25 Kg a bag, priced per Kg) and 1 Box 5 Pcs of coffee (priced per Pcs).
        homeWithCart(Robolectric.buildActivity(UserHomeActivity.class).setup().get(), "Basmati Rice", 1, "2");
        homeWithCart(Robolectric.buildActivity(UserHomeActivity.class).setup().get(), "Instant Coffee Sachet", 0, "1", "5");
        String columns = "itemId,quantity,quantityString,rate,rateInc,taxAmount,totalAmount";
        String entered = lineTexts(columns);
        // Coffee is 1 Box of 12 plus 5 = 17 Pcs at 4 (4.2 with 5% VAT, 17 × 0.2 = 3.4 tax, 68
        // total); water is 20 Nos shown as 2 Box; rice is 2 Bag × 25 = 50 Kg at 95 with no tax,
        // 4750 total.
        assertEquals("4|17|1 Box 5 Pcs|4|4.2|3.4|68\n5|20|20 Nos=2 Box|15|15.75|15|300\n"
                + "8|50|50.000 Kg=2 Bag|95|95|0|4750\n", entered);

        // Lines stored with a stale rate are repriced when home starts again, and their
        // quantities stay as entered however often it starts.
        MClientProAppliction.dbw.execSQL("UPDATE CartDetails SET rate=1,rateInc=1,taxAmount=0,totalAmount=20");
        ActivityController<UserHomeActivity> again = Robolectric.buildActivity(UserHomeActivity.class).setup();
        assertEquals(entered, lineTexts(columns));
        // Runs a full stop and restart, so the start-time refresh runs again on the same activity.
        again.pause().stop().restart().start().resume();
        assertEquals(entered, lineTexts(columns));
        openCart(again.get());
        ListView rows = again.get().findViewById(R.id.listView);
        // The cart rows come in this order: water, then rice, then coffee.
        assertEquals("20 Nos=2 Box", text(rows.getChildAt(0), R.id.tvQty));
        assertEquals("50.000 Kg=2 Bag", text(rows.getChildAt(1), R.id.tvQty));
        assertEquals("1 Box 5 Pcs", text(rows.getChildAt(2), R.id.tvQty));
    }

    /** The cart's lines by item, columns joined by '|'. */
    private static String lineTexts(String columns) {
        StringBuilder text = new StringBuilder();
        // Ordered by itemId so the text is stable; getString gives numbers as text, e.g. "4.2" or
        // "68".
        try (Cursor c = MClientProAppliction.dbr.rawQuery("SELECT " + columns + " FROM CartDetails ORDER BY itemId", null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    text.append(i > 0 ? "|" : "").append(c.getString(i));
                }
                text.append('\n');
            }
        }
        return text.toString();
    }

    @Test
    public void aLineWhoseItemTheOfficeDeactivatedStaysAsItIsOnStartAndItsPlusChangesNoOtherLine() throws Exception {
        homeWithCart(Fixtures.home("greenleaf", "leaf123").get(), "Assam Tea 250g", 0, "2");
        homeWithCart(Robolectric.buildActivity(UserHomeActivity.class).setup().get(), "Mineral Water 1L", 0, "3");
        String columns = "itemId,quantity,quantityString,rate,taxAmount,totalAmount";
        String entered = lineTexts(columns);
        // Marks the tea as inactive, the way the next item sync stores it.
        MClientProAppliction.dbw.execSQL("UPDATE ItemMaster SET active='No' WHERE itemId=1");  // as the next item sync stores it
        UserHomeActivity again = Robolectric.buildActivity(UserHomeActivity.class).setup().get();
        // The refresh on start leaves both lines unchanged, including the now inactive tea's.
        assertEquals(entered, lineTexts(columns));

        openCart(again);
        ((ListView) again.findViewById(R.id.listView)).getChildAt(1).findViewById(R.id.btnAdd).performClick();  // water
        line(again).findViewById(R.id.btnAdd).performClick();  // tea, no longer active
        // Water went from 3 to 4 on its own plus, and the tea's plus changed neither line, so the
        // tea stays at 2.
        assertEquals(4, cartLine(5).getDouble(0), 0);
        assertEquals(2, cartLine(1).getDouble(0), 0);
    }

    @Test
    public void theRefreshOnStartAndPlusMinusLeaveNoUnitLookupOpen() throws Exception {
        homeWithCart(Fixtures.home("greenleaf", "leaf123").get(), "Mineral Water 1L", 0, "2");
        // Starts recording the cursors opened from here on, so the refresh and the plus and minus
        // below are covered.
        Map<Cursor, String> cursors = ItemListTest.trackCursors();
        UserHomeActivity again = Robolectric.buildActivity(UserHomeActivity.class).setup().get();
        openCart(again).findViewById(R.id.btnAdd).performClick();
        line(again).findViewById(R.id.btnMinus).performClick();
        // Plus then minus brings the water back from 3 to 2.
        assertEquals(2, cartLine(5).getDouble(0), 0);
        // At least one unit lookup has to be recorded, so the zero count that follows is not empty
        // by default.
        assertTrue(ItemListTest.unitLookups(cursors, false) > 0);
        assertEquals(0, ItemListTest.unitLookups(cursors, true));
    }

    @Test
    public void editingALineInTwoCompoundUnitsKeepsItsQuantityText() throws Exception {
        UserHomeActivity home = Fixtures.home("greenleaf", "leaf123").get();
        // a bag of 24 Pcs as the coffee's alternate unit, beside its box of 12 Pcs
        MClientProAppliction.dbw.execSQL("INSERT INTO UnitMaster (masterId,unitName,unitType,noDP,firstUnit,conversion,secondUnit) VALUES (7,'Bag of 24 Pcs','Compound',0,5,24,3)");
        MClientProAppliction.dbw.execSQL("UPDATE ItemMaster SET altUnit=7 WHERE itemId=4");
        homeWithCart(home, "Instant Coffee Sachet", 0, "2", "5");
        View line = openCart(home);
        ListView lines = home.findViewById(R.id.listView);
        lines.performItemClick(line, 0, lines.getAdapter().getItemId(0));
        ActivityController<EditCartItemQuantityActivity> screen = Robolectric.buildActivity(EditCartItemQuantityActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        ((EditText) screen.get().findViewById(R.id.etFQty)).setText("3");  // 3 Box, the 5 Pcs kept
        screen.get().findViewById(R.id.btnAddToCart).performClick();
        screen.pause().stop().destroy();
        // 41 Pcs is 1 Bag of 24 plus 17 Pcs, which is why the alternate unit shows "1 Bag 17 Pcs".
        assertEquals("41|3 Box 5 Pcs=1 Bag 17 Pcs\n", lineTexts("quantity,quantityString"));
        Robolectric.buildActivity(UserHomeActivity.class).setup();  // the refresh on start keeps it
        assertEquals("41|3 Box 5 Pcs=1 Bag 17 Pcs\n", lineTexts("quantity,quantityString"));
    }

    @Test
    public void editingRiceInBagsKeepsTheDecimalsOfTheKg() throws Exception {
        UserHomeActivity home = Fixtures.home("greenleaf", "leaf123").get();
        // masterId 5 is taken here as the bag unit, now counted to 2 decimal places.
        MClientProAppliction.dbw.execSQL("UPDATE UnitMaster SET noDP=2 WHERE masterId=5");  // bags counted to 2 places
        homeWithCart(home, "Basmati Rice", 1, "1.5");
        // 2.5 Bag of 25 Kg is 62.5 Kg, the unit the rice is priced in.
        edit(home, openCart(home), "2.5", "1.5");
        // 2.5 Bag × 25 = 62.5 Kg, shown as "62.500 Kg" with 3 decimals and the bags as "2.50 Bag"
        // with the 2 places set above.
        assertEquals("62.5|62.500 Kg=2.50 Bag\n", lineTexts("quantity,quantityString"));
        Robolectric.buildActivity(UserHomeActivity.class).setup();  // the refresh on start keeps it
        assertEquals("62.5|62.500 Kg=2.50 Bag\n", lineTexts("quantity,quantityString"));
    }

    @Test
    public void editingRiceInKgKeepsTheDecimalsOfTheBags() throws Exception {
        UserHomeActivity home = Fixtures.home("greenleaf", "leaf123").get();
        MClientProAppliction.dbw.execSQL("UPDATE UnitMaster SET noDP=2 WHERE masterId=5");  // bags counted to 2 places
        homeWithCart(home, "Basmati Rice", 0, "10");
        edit(home, openCart(home), "15", "10.0");
        // 15 Kg / 25 Kg a bag = 0.6, shown to the bag's 2 places as "0.60 Bag"; the prefill "10.0"
        // shows the line was entered in Kg.
        assertEquals("15|15.000 Kg=0.60 Bag\n", lineTexts("quantity,quantityString"));
    }
}
