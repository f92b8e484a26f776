/*
 * Covers the quantity entry screen and the rate chart for home-list items, and checks both what
 * the screen shows and the CartDetails row it saves. Each test signs in through Fixtures, finds an
 * item's row in the home RecyclerView, taps it and builds the activity from the intent the tap
 * started. The controller is kept in a field so that addToCart can save the entry and then run the
 * activity's closing lifecycle. Some tests change UnitMaster, ItemMaster or CustomerDetails after
 * sign-in to reach unit and tax cases that the synced data does not cover.
 */
package in.velletec.app.mclientpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import in.velletec.app.mclientpro.Fixtures;
import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.StubServer;

/** Job 9: the quantity screen; job 10: the rate chart of an item. */
@RunWith(RobolectricTestRunner.class)
public class UpdateQuantityActivityTest {

    /** The application reads the server setting when it is created, so it is set before the first test. */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** Signs in, opens home as the app does after sign-in and waits for the whole sync. */
    private static UserHomeActivity home(String user, String password) throws Exception {
        // Returns the activity from the controller that Fixtures builds once the sync has
        // finished.
        return Fixtures.home(user, password).get();
    }

    /** The home list's row of the item with this name. */
    private static View row(UserHomeActivity home, String itemName) {
        RecyclerView list = home.findViewById(R.id.gridView);
        // The list is measured and laid out on a tall fixed area so that every adapter position
        // has a bound view holder; without this, findViewHolderForAdapterPosition can return null
        // for rows that were never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (itemName.equals(((TextView) row.findViewById(R.id.tvDisplayNameItem)).getText().toString())) {
                return row;
            }
        }
        // The test fails with the item's name when no row shows that display name.
        throw new AssertionError(itemName + " not listed");
    }

    /**
     * Set by open and used by addToCart, so addToCart applies to the screen that open created most
     * recently.
     */
    private ActivityController<UpdateQuantityActivity> screen;

    /** Taps the item in the home list and opens the quantity screen the app starts for it. */
    private UpdateQuantityActivity open(UserHomeActivity home, String itemName) {
        row(home, itemName).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(UpdateQuantityActivity.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(UpdateQuantityActivity.class, next).setup();
        // Work the activity posts during setup, such as filling spinners, is run before the test
        // reads any views.
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    /** Saves the entry; the screen closes as the system closes a finished activity. */
    private void addToCart() {
        screen.get().findViewById(R.id.btnAddToCart).performClick();
        assertTrue(screen.get().isFinishing());
        // A finished activity is not torn down on its own in this test environment, so pause, stop
        // and destroy are run here before the next screen is opened.
        screen.pause().stop().destroy();
    }

    private static void enter(android.app.Activity a, String first, String second) {
        ((EditText) a.findViewById(R.id.etFQty)).setText(first);
        // A null second quantity leaves the second-unit field untouched, for items that have only
        // one unit.
        if (second != null) {
            ((EditText) a.findViewById(R.id.etSQty)).setText(second);
        }
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Cursor cartLine(int itemId) {
        // The column order of this SELECT fixes the getter indexes the tests use: 0 quantity, 1
        // unit, 2 qtyMF, 3 qtyMS, 4 qtyAF, 5 rate, 6 rateInc, 7-8 CGST/SGST, 9 tax, 10 total, 11
        // quantity text, 12 cess.
        Cursor c = MClientProAppliction.dbr.rawQuery("SELECT quantity,unit,qtyMF,qtyMS,qtyAF,rate,rateInc,cgstAmt,sgstAmt,taxAmount,"
                + "totalAmount,quantityString,cessAmt FROM CartDetails WHERE itemId=" + itemId, null);
        // Fails with the item id when no cart row exists, so each caller can read the first row
        // directly.
        assertTrue("no cart line for item " + itemId, c.moveToFirst());
        return c;
    }

    @Test
    public void boxesOfMineralWaterArePricedOnTheTwelvePlusSlabWithCgstAndSgst() throws Exception {
        UserHomeActivity home = home("greenleaf", "leaf123");
        UpdateQuantityActivity screen = open(home, "Mineral Water 1L");
        assertEquals("Mineral Water 1L", text(screen, R.id.tvItemName));
        assertEquals("18%", text(screen, R.id.tvTax));

        // Tapping add with no quantity entered shows a toast and keeps the screen open.
        screen.findViewById(R.id.btnAddToCart).performClick();
        assertEquals("Please enter valid Quantity", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        Spinner units = screen.findViewById(R.id.spinnerUnit);
        // Position 1 of the unit spinner selects the box unit; the main looper is then idled so
        // the selection listener runs before the quantity is typed.
        units.setSelection(1);
        ShadowLooper.idleMainLooper();
        enter(screen, "2", null);
        // 2 Box = 24 Nos, on the 12+ slab of 18 (tax included): 15.25 net, 9% CGST and 9% SGST.
        assertEquals("24.0", text(screen, R.id.tvToatalQty));
        assertEquals("Nos", text(screen, R.id.tvTotUnitQty));
        assertEquals("15.25/Nos", text(screen, R.id.tvRate));
        assertEquals("432.00", text(screen, R.id.tvToatalAmount));

        addToCart();
        Cursor c = cartLine(5);
        assertEquals(24, c.getDouble(0), 0);
        // The saved row uses unit 4 and keeps the 2 boxes in qtyAF, while the quantity is stored
        // in Nos.
        assertEquals(4, c.getInt(1));
        assertEquals(2, c.getDouble(4), 0);
        assertEquals(15.25, c.getDouble(5), 0);
        assertEquals(18, c.getDouble(6), 0);
        assertEquals(32.94, c.getDouble(7), 0.001);
        assertEquals(32.94, c.getDouble(8), 0.001);
        assertEquals(65.88, c.getDouble(9), 0.001);
        // The stored totalAmount is the net 366, not the 432 that the screen shows.
        assertEquals(366, c.getDouble(10), 0.001);
        assertEquals("24 Nos=2 Box", c.getString(11));
    }

    @Test
    public void piecesBeyondABoxCarryIntoBoxesOfTheCompoundUnit() throws Exception {
        UpdateQuantityActivity screen = open(home("greenleaf", "leaf123"), "Instant Coffee Sachet");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.viewSUnit).getVisibility());
        assertEquals("Box", text(screen, R.id.tvFirstUnit));
        assertEquals("Pcs", text(screen, R.id.tvSecondUnit));
        // With 12 Pcs in a box, 1 Box plus 30 Pcs is 42 Pcs; the screen rewrites the fields as 3
        // Box and 6 Pcs.
        enter(screen, "1", "30");
        // 1 Box + 30 Pcs = 3 Box 6 Pcs = 42 Pcs at 5 (tax included): 4.24 net, 9% + 9%.
        assertEquals("3.0", text(screen, R.id.etFQty));
        assertEquals("6.0", text(screen, R.id.etSQty));
        assertEquals("42.0", text(screen, R.id.tvToatalQty));
        assertEquals("4.24/Pcs", text(screen, R.id.tvRate));
        // The shown total is 42 × 5 = 210, and the net is 42 × 4.24 = 178.08, on which the stored
        // tax is 32.06.
        assertEquals("210.00", text(screen, R.id.tvToatalAmount));
        addToCart();
        Cursor c = cartLine(4);
        assertEquals(42, c.getDouble(0), 0);
        assertEquals(3, c.getDouble(2), 0);
        assertEquals(6, c.getDouble(3), 0);
        assertEquals(32.06, c.getDouble(9), 0.001);
        assertEquals("3 Box 6 Pcs", c.getString(11));
    }

    @Test
    public void exclusivePriceListAddsIgstOrVatToTheRate() throws Exception {
        UserHomeActivity home = home("sunrise", "sun123");
        UpdateQuantityActivity screen = open(home, "Potato Chips 50g");
        // The sunrise account is used for this test because its price list is tax-exclusive and
        // its state differs from the supplier's.
        enter(screen, "50", null);
        // 50 Pcs reach the 50+ slab of 15 (tax extra); other state, so 12% IGST, and 1% cess.
        assertEquals("15.00/Pcs", text(screen, R.id.tvRate));
        // The trace is 50 × 15 = 750 net, 12% IGST = 90 and 1% cess = 7.5, which makes 847.5; the
        // screen shows this rounded to 848.00.
        assertEquals("848.00", text(screen, R.id.tvToatalAmount));
        addToCart();
        Cursor c = cartLine(6);
        assertEquals(15, c.getDouble(5), 0);
        // rateInc is 15 × 1.12 = 16.8; CGST stays 0 because IGST applies instead.
        assertEquals(16.8, c.getDouble(6), 0.001);
        assertEquals(0, c.getDouble(7), 0);
        assertEquals(90, c.getDouble(9), 0.001);
        assertEquals(7.5, c.getDouble(12), 0.001);

        // Changing the stored tax type to VAT makes the next screen use the item's VAT rate in
        // place of GST.
        MClientProAppliction.dbw.execSQL("UPDATE CustomerDetails SET taxType='VAT'");
        screen = open(home, "Mineral Water 1L");
        assertEquals("5%", text(screen, R.id.tvTax));
        enter(screen, "10", null);
        // The trace is 10 × 15 = 150 net plus 5% VAT = 7.5, which makes 157.5 and is shown as
        // 158.00; rateInc is 15 × 1.05 = 15.75.
        assertEquals("158.00", text(screen, R.id.tvToatalAmount));
        addToCart();
        c = cartLine(5);
        assertEquals(15.75, c.getDouble(6), 0.001);
        assertEquals(7.5, c.getDouble(9), 0.001);
    }

    @Test
    public void rateChartListsTheSlabsOfTheCurrentPriceList() throws Exception {
        UserHomeActivity home = home("greenleaf", "leaf123");
        // The rate chart opens from its own button in the list row, not from tapping the row
        // itself.
        row(home, "Mineral Water 1L").findViewById(R.id.btnRateChart).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(RateChartActivity.class.getName(), next.getComponent().getClassName());
        RateChartActivity chart = Robolectric.buildActivity(RateChartActivity.class, next).setup().get();
        assertEquals("Mineral Water 1L", text(chart, R.id.tvItemName));
        ListView list = chart.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("0Nos 12Nos 20.00", slab(list, 0));
        // The open 12+ slab shows 0 as its upper bound.
        assertEquals("12Nos 0Nos 18.00", slab(list, 1));
    }

    private static String slab(ListView list, int position) {
        // Views are taken straight from the adapter, so no layout pass is needed for the ListView.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tvFromQty)).getText() + " " + ((TextView) row.findViewById(R.id.tvToQty)).getText()
                + " " + ((TextView) row.findViewById(R.id.tvRate)).getText();
    }

    @Test
    public void riceInBagsKeepsTheDecimalsOfTheKg() throws Exception {
        UserHomeActivity home = home("greenleaf", "leaf123");
        // This change is made after sign-in, so the sync does not overwrite it before the screen
        // reads it.
        MClientProAppliction.dbw.execSQL("UPDATE UnitMaster SET noDP=2 WHERE masterId=5");  // bags counted to 2 places
        UpdateQuantityActivity screen = open(home, "Basmati Rice");
        ((Spinner) screen.findViewById(R.id.spinnerUnit)).setSelection(1);
        ShadowLooper.idleMainLooper();
        // At 25 Kg a bag, 1.5 Bag is 37.5 Kg; Kg is shown to three places and bags to the two set
        // above.
        enter(screen, "1.5", null);
        addToCart();
        // 1.5 Bag of 25 Kg is 37.5 Kg, the unit the rice is priced in.
        Cursor c = cartLine(8);
        assertEquals("37.5|37.500 Kg=1.50 Bag", c.getString(0) + "|" + c.getString(11));
    }

    @Test
    public void riceInKgKeepsTheDecimalsOfTheBags() throws Exception {
        UserHomeActivity home = home("greenleaf", "leaf123");
        MClientProAppliction.dbw.execSQL("UPDATE UnitMaster SET noDP=2 WHERE masterId=5");  // bags counted to 2 places
        // 10 Kg ÷ 25 gives 0.40 Bag, kept to the two decimal places set for bags.
        enter(open(home, "Basmati Rice"), "10", null);
        addToCart();
        assertEquals("10.000 Kg=0.40 Bag", cartLine(8).getString(11));
    }

    @Test
    public void anItemInTwoCompoundUnitsKeepsItsQuantityText() throws Exception {
        UserHomeActivity home = home("greenleaf", "leaf123");
        // a bag of 24 Pcs as the coffee's alternate unit, beside its box of 12 Pcs
        MClientProAppliction.dbw.execSQL("INSERT INTO UnitMaster (masterId,unitName,unitType,noDP,firstUnit,conversion,secondUnit) VALUES (7,'Bag of 24 Pcs','Compound',0,5,24,3)");
        // The new unit gives item 4 a second compound unit as its alternate unit.
        MClientProAppliction.dbw.execSQL("UPDATE ItemMaster SET altUnit=7 WHERE itemId=4");
        enter(open(home, "Instant Coffee Sachet"), "2", "5");
        addToCart();
        // 2 Box 5 Pcs is 29 Pcs, which is 1 bag of 24 Pcs plus 5 Pcs; the saved text gives both
        // forms.
        assertEquals("2 Box 5 Pcs=1 Bag 5 Pcs", cartLine(4).getString(11));
    }
}
