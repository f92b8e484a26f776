/*
 * Shows the cart held in the CartDetails table as a list with a tax breakdown and a grand total,
 * and rewrites a cart row each time the user steps an item's quantity up or down. A step runs
 * getItemDataHolder, then setQuantityFields and setUnitSelection to load the item's units, tax
 * rates and stored quantities, then udpateTotal to split the step into main-unit and
 * alternate-unit parts. It then runs updateRate to pick a price and work out tax, and savetoCart
 * to write the row and redraw the list through refreshCartList. These methods hand their results
 * to each other only through shared instance fields, so they must run in that order, and each step
 * overwrites what the last one left. Clearing the cart, placing an order, opening an item and
 * refreshing banners are passed to the host activity through OnFragmentInteractionListener.
 */
package in.velletec.app.mclientpro.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.adapter.CartDetailsCursorAdapter;
import in.velletec.app.mclientpro.datatypes.ItemListDataHolder;
import in.velletec.app.mclientpro.datatypes.ItemUnitData;
import in.velletec.app.mclientpro.helper.Utils;
import in.velletec.app.teamaddonsdatabase.helper.DBUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class CartFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, CartDetailsCursorAdapter.OnCartDetailsAdapterListner {


    /**
     * Shared read and write handles taken from the application class in onCreate; every query and
     * write in this fragment goes through them.
     */
    private SQLiteDatabase dbr, dbw;
    /**
     * Cursor over the cart rows that is shown by the adapter; refreshCartList replaces it on every
     * redraw.
     */
    private Cursor crListCartItems = null;
    private ListView listView;
    private TextView tvTotal;


    private CartDetailsCursorAdapter adapter;

    private OnFragmentInteractionListener mListener;
    private View btnClearCart, btnPlaceOrder;
    private LinearLayout taxLayout;
    /**
     * Read once in onCreateView. isInSameCountry later decides in updateRate whether any tax or
     * KFC is charged on a line.
     */
    private boolean isTaxEnable, isInSameCountry;


    public CartFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is empty, so the fragment needs no input to be built.
     */
    public static CartFragment newInstance() {
        CartFragment fragment = new CartFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handles are taken here, before onCreateView, because onCreateView reads the tax
        // settings through dbr at once.
        dbr = MClientProAppliction.dbr;
        dbw = MClientProAppliction.dbw;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_cart, container, false);
        isTaxEnable = DBUtils.istaxEnabled(dbr);
        isInSameCountry = DBUtils.isInSameCountry(dbr);
        listView = (ListView) rootView.findViewById(R.id.listView);
        tvTotal = (TextView) rootView.findViewById(R.id.tvTotal);
        btnClearCart = rootView.findViewById(R.id.btnClearCart);
        btnPlaceOrder = rootView.findViewById(R.id.btnPlaceOrder);
        taxLayout = (LinearLayout) rootView.findViewById(R.id.taxtField);
        // The tax breakdown area is hidden unless tax is enabled and the party is in the same
        // country. refreshCartList still clears and fills it, so rows can be added to a hidden
        // layout.
        if (!DBUtils.istaxEnabled(dbr) || !DBUtils.isInSameCountry(dbr)) {
            taxLayout.setVisibility(View.GONE);

        }


        // The adapter starts with the field cursor, which is null on the first view, and gets real
        // data from refreshCartList just below. That call has to come after the buttons and
        // taxLayout are found, because it enables the buttons and fills the layout.
        adapter = new CartDetailsCursorAdapter(getActivity(), crListCartItems);
        // Routes the adapter's add, subtract and delete row actions back to onAddCart, onSubCart
        // and onDeleteAction here.
        adapter.setOnCartDetailsAdapterListner(this);
        listView.setAdapter(adapter);

        refreshCartList();


        btnClearCart.setOnClickListener(this);
        btnPlaceOrder.setOnClickListener(this);
        listView.setOnItemClickListener(this);


        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener. Any other context fails fast with a
        // RuntimeException, so later code can rely on the listener being set while the fragment is
        // attached.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach, which is why every callback below checks mListener for null before
        // using it.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by identity against the views found in onCreateView.
        if (v == btnClearCart) {
            if (mListener != null) {
                mListener.onActionClearCart();
            }
        } else if (v == btnPlaceOrder) {

            // An order is passed to the host only when no cart line points at an item marked out
            // of stock; otherwise a toast is shown and nothing else happens.
            if (allItemhasStock()) {

                if (mListener != null) {
                    mListener.onPlaceOrder();
                }
            } else {
                Utils.showToast("Some of Item in Cart are now Out of Stock", Toast.LENGTH_LONG);

            }
        }

    }

    private boolean allItemhasStock() {
        // Returns a row for each cart line whose item has stockUpdated set to 'No'. Any such row
        // means at least one line is out of stock. A line whose item is missing from ItemMaster
        // gets a null stockUpdated and does not match.
        Cursor cr = dbr.rawQuery("Select 1 from CartDetails cd LEFT join ItemMaster im on cd.itemId=im.ItemId where im.stockUpdated='No'", null);
        if (cr != null && cr.getCount() > 0) {
            cr.close();
            return false;
        } else {
            cr.close();
            return true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter stores a DataHolder on each row view under R.id.data_holder; only rows whose
        // item has stockUpdated equal to "Yes" are passed to the host to open.
        CartDetailsCursorAdapter.DataHolder data = (CartDetailsCursorAdapter.DataHolder) view.getTag(R.id.data_holder);

        if (data.stockUpdated.equals("Yes")) {
            if (mListener != null) {
                mListener.onActionSelectItem(data.itemId);
            }
        } else {
            Utils.showToast("Item Out of Stock", Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onDeleteAction(final int ItemId) {

        // Asks for confirmation before deleting. The dialog cannot be dismissed by tapping outside
        // or by back, so one of the two buttons has to be chosen.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Do you want to remove item from Cart");
        builder.setTitle("Alert");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes every CartDetails row for the item, then redraws the list and totals
                // before telling the host, so the host sees the cart already updated.
                dbw.delete("CartDetails", "itemId=?", new String[]{String.valueOf(ItemId)});
                refreshCartList();
                if (mListener != null) {
                    mListener.onDeleteAction();
                }

            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * The step is one of the unit currently selected for the line. getItemDataHolder must run
     * first because every later step reads data.id; a line whose item is no longer active is left
     * as it is.
     */
    @Override
    public void onAddCart(int itemId) {
        // getItemDataHolder sets the data field as a side effect. A null result means the item is
        // missing or not active, and the step is skipped.
        getItemDataHolder(itemId);
        if (data != null)
            updateAddItem(true, 1f);

    }

    @Override
    public void onSubCart(int itemId) {
        // Same path as onAddCart with isADD false, so udpateTotal negates the split quantities and
        // savetoCart subtracts them from the stored row.
        getItemDataHolder(itemId);
        if (data != null)
            updateAddItem(false, 1f);
    }

    /**
     * Loads the item row into the data field, joined with one ItemPrice row, its unit name, the
     * count of price rows for the item and any quantity and unit already in the cart. Cart values
     * fall back to 0 through ifnull when the item is not in the cart.
     */
    private void getItemDataHolder(int itemId) {
        String query = "SELECT i._id,i.itemId,i.itemName,i.localName,i.groupId,'No' as isGrp,0 as itemCount,i.image,i.stockUpdated,e.rate,ume.unitName,e.unit,ec.priceCount,ifnull(cd.quantity,0) qty,ifnull(cd.unit,0) qtyUnit FROM ItemMaster i left join  ( Select ItemID, Max(AppDate),min(_ID) mid from ItemPrice where  date(AppDate) < date('now') group by ItemID order by itemId, AppDate desc) r on i.itemId = r.itemId LEFT join ItemPrice e on i.itemId = e.itemId and r.mid = e._id LEFT Join  UnitMaster ume on e.unit=ume.masterId  LEFT join (Select itemId,count(_id) priceCount from ItemPrice group by itemId)  ec  on i.itemId=ec.itemId LEFT JOIN (Select itemId,quantity,unit From CartDetails )cd ON i.itemId=cd.itemId WHERE i.itemId=" + itemId + " and i.active='Yes'";
        Cursor cur = dbr.rawQuery(query, null);
        // Cleared before the query so a missing or inactive item leaves data null, which the
        // callers check.
        data = null;
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            data = new ItemListDataHolder();
            // Column 1 is itemId, not the _id in column 0. Later methods use data.id as the item
            // key in every WHERE clause.
            data.id = cur.getInt(1);
            data.DisplayName = cur.getString(2);
            data.LocalName = cur.getString(3);
            data.parent = cur.getInt(4);
            data.isGrp = cur.getString(5);
            data.itemCount = cur.getInt(6);
            data.imageUrl = cur.getString(7);
            data.stockUpdated = cur.getString(8);
            data.rate = cur.getDouble(9);
            data.unit = cur.getString(10);
            data.unitId = cur.getInt(11);
            data.rateCount = cur.getInt(12);
            data.qty = cur.getDouble(13);
            data.qtyUnitId = cur.getInt(14);
        }
        cur.close();
    }

    private void refreshCartList() {
        // Cart rows for the list adapter, with item names, tax fields, the quantity unit name, the
        // rate unit name from a second UnitMaster join, image and stock flag. LEFT JOINs keep a
        // cart line even if its item or unit is missing.
        crListCartItems = dbr.rawQuery("Select cd._id,cd.itemId,im.itemName,im.localName,im.VAT,im.IGST,cd.quantity,um.unitName,cd.totalAmount,cd.rate,um2.unitName,im.image,im.stockUpdated,cd.rateInc From CartDetails cd LEFT JOIN ItemMaster im ON cd.itemId=im.itemId LEFT JOIN UnitMaster um ON cd.unit=um.masterId LEFT JOIN UnitMaster um2 ON cd.rateUnit=um2.masterId", null);
        // One summary row over the whole cart. Its columns are read by position below: 0 CGST, 1
        // SGST, 2 CESS, 3 KFC, 4 total tax, 5 total amount, 6 the sum of tax-inclusive rate times
        // quantity.
        Cursor taxCurosror = dbr.rawQuery("select Sum(cgstAmt),sum(sgstAmt),sum(cessAmt),sum(kfcAmt),sum(taxAmount),sum(totalAmount),sum(rateInc*quantity) totAmtInc FROM CartDetails", null);

        // Both branches hand the new cursor to the adapter; changeCursor also closes the previous
        // one. The buttons are enabled only when the cart has at least one line.
        if (crListCartItems != null && crListCartItems.getCount() > 0) {
            btnPlaceOrder.setEnabled(true);
            btnClearCart.setEnabled(true);
            adapter.changeCursor(crListCartItems);
            listView.invalidate();
        } else {
            adapter.changeCursor(crListCartItems);
            listView.invalidate();
            btnPlaceOrder.setEnabled(false);
            btnClearCart.setEnabled(false);
        }
        // Cleared before rebuilding so tax rows do not pile up across refreshes.
        taxLayout.removeAllViews();
        if (DBUtils.istaxEnabled(dbr)) {
            double total;
            LinkedHashMap<String, Double> taxFields = new LinkedHashMap<>();
            // Builds the breakdown in insertion order: Sub Total, then VAT or CGST and SGST or
            // IGST, then CESS, KFC and Roundoff. Each amount added to the map is also added to
            // total, except Sub Total, which is where total starts.
            if (crListCartItems != null && crListCartItems.getCount() > 0) {
                taxCurosror.moveToFirst();
                double AddValue = 0;
                total = taxCurosror.getDouble(5);
                taxFields.put("Sub Total", total);
                if (DBUtils.getGSTVAT(dbr).equals("VAT")) {
                    if (taxCurosror.getDouble(4) > 0) {
                        taxFields.put("VAT", taxCurosror.getDouble(4));
                        AddValue = taxCurosror.getDouble(4);
                        total = total + AddValue;

                    }
                } else if (DBUtils.getGSTVAT(dbr).equals("GST")) {
                    // CGST and SGST are shown only when both sums are positive; otherwise the
                    // summed taxAmount is shown as IGST. Example: CGST 27 and SGST 27 on a sub
                    // total of 300 give 354.
                    if (taxCurosror.getDouble(0) > 0 && taxCurosror.getDouble(1) > 0) {

                        taxFields.put("CGST", taxCurosror.getDouble(0));
                        taxFields.put("SGST", taxCurosror.getDouble(1));
                        AddValue = taxCurosror.getDouble(0) + taxCurosror.getDouble(1);
                        total = total + AddValue;
                    } else if (taxCurosror.getDouble(4) > 0) {
                        taxFields.put("IGST", taxCurosror.getDouble(4));
                        AddValue = taxCurosror.getDouble(4);
                        total = total + AddValue;
                    }
                }

                // CESS is added whenever its sum is positive, with no check of the tax mode.
                if (taxCurosror.getDouble(2) > 0) {
                    total = total + taxCurosror.getDouble(2);
                    taxFields.put("CESS", taxCurosror.getDouble(2));
                }
                // KFC is added only when the company setting allows KFC, even if cart rows hold a
                // KFC amount.
                if (DBUtils.isKFCApplicable(dbr)) {
                    if (taxCurosror.getDouble(3) > 0) {
                        total = total + taxCurosror.getDouble(3);
                        taxFields.put("KFC", taxCurosror.getDouble(3));
                    }
                }
                // Rounds the grand total to a whole number and rounds the difference to the app's
                // decimal places. Example with two decimals: total 353.6 rounds to 354, giving
                // roundoff 0.40 and a displayed total of 354.00.
                double roundedTotal = Math.round(total);
                double roundoff = Math.round((roundedTotal - total) * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal); // binary leftovers are no roundoff row
                total = total + roundoff;
                if (roundoff != 0) {
                    taxFields.put("Roundoff", roundoff);
                }
                taxLayout.removeAllViews();
                for (Map.Entry<String, Double> entry : taxFields.entrySet()) {

                    String fName = entry.getKey();
                    Double fValue = entry.getValue();
                    // Zero amounts get no row, so the layout lists only the lines that apply.
                    if (fValue != 0) {
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.single_row_taxt, null, false);
                        TextView tvLedgerName = (TextView) view.findViewById(R.id.tvLedgerName);
                        TextView tvLedgerAmount = (TextView) view.findViewById(R.id.tvLedgerAmount);
                        tvLedgerName.setText(fName.trim());
                        // Amounts use the app-wide decimal count as the precision in the format
                        // string, so noDecimal 2 builds "%.2f".
                        tvLedgerAmount.setText(String.format("%." + MClientProAppliction.noDecimal + "f", fValue));

                        taxLayout.addView(view);
                    }
                }
            } else {
                // With an empty cart the total shows zero in the configured precision.
                total = 0;
            }
            tvTotal.setText(String.format("%." + MClientProAppliction.noDecimal + "f", total));
        } else {
            // Without tax, the total is the sum of the tax-inclusive rate times quantity over all
            // rows, column 6 of the summary query.
            if (taxCurosror != null && taxCurosror.getCount() > 0) {
                taxCurosror.moveToFirst();
                tvTotal.setText(String.format("%." + MClientProAppliction.noDecimal + "f", taxCurosror.getDouble(6)));
            }
        }
        taxCurosror.close();
    }

    /**
     * Selected unit of the line being changed, set by setUnitSelection: its id, name, type,
     * decimal places and conversion between its first and second unit.
     */
    private int UnitId;
    private String UnitName;
    private String UnitType;
    private int UnitNoDp;
    /**
     * Qty is the quantity already stored on the cart row, read in setQuantityFields.
     */
    private double UnitConversion, Qty;
    private String qtyString,
            rateString,
            rateIncString;
    /**
     * The qty fields hold the stored per-unit quantities of the row. The total fields hold only
     * the change made by the current step, split into main and alternate units and their first and
     * second parts. updateRate later fills the rate, tax and amount fields for the whole line.
     */
    private double qtyMain,
            qtyAlt,
            qtyMF,
            qtyMS,
            qtyAF,
            qtyAS,
            rate,
            rateInc,
            totalAmount,
            thisqty,
            totalQty,
            totalmainQty ,
            totalAltQty ,
            totalmainFQty ,
            totalmainSQty ,
            totalaltFQty ,
            totalaltSQty ,
            totalCGST ,
            totalSGST ,
            totalCESS ,
            totalKFC ,
            totalTax ,
            roundoff;
    /**
     * Per-item tax percentages from ItemMaster, used by updateRate.
     */
    private double VAT , CGST , SGST , IGST , CESS , KFC ;
    private int QtyUnit ;
    /**
     * secNoDP is the decimal count of the selected unit's second unit. pricelistUnit first names
     * the unit the current price row is keyed on, then the unit saved as rateUnit.
     */
    private int secNoDP,pricelistUnit;
    private boolean isADD, isMainUnit ;
    /**
     * Main and alternate unit ids of the item, with itemconversion and itemdenom relating them:
     * alt = main times itemconversion divided by itemdenom. itemAltUnit is 0 when the item has no
     * alternate unit.
     */
    private int itemMainUnit, itemAltUnit ;
    private double itemdenom, itemconversion;
    private String itemmainUnitType, itemAltUnitType, FUnit, SUnit ;
    /**
     * Unit choices for the item, built in setQuantityFields with the main unit always at index 0
     * and the alternate unit, if any, at index 1.
     */
    private ArrayList<ItemUnitData> unitData;
    private ItemListDataHolder data;

    /**
     * The parameter step is the change. The field Qty, loaded by setQuantityFields, holds the
     * quantity already in the cart. updateRate later reads the field.
     */
    private void updateAddItem( boolean isADD, double step) {
        // Must run first: it loads the item, unit and stored quantity fields that udpateTotal and
        // updateRate read.
        setQuantityFields();

        this.isADD = isADD;
        udpateTotal(step);

    }
    private void udpateTotal(double step) {

        // All step totals are reset, so the values from a previous step never leak into this one.
        totalmainFQty = 0f;
         totalmainSQty = 0f;
         totalaltFQty = 0f;
         totalaltSQty = 0f;
         totalQty = 0f;
         totalAltQty = 0f;
         totalmainQty = 0f;
        // The step is measured in the selected unit. When that is the main unit it is split into
        // main-unit parts first and then converted to the alternate unit; otherwise the reverse.
        if (UnitId == itemMainUnit) {
            if (UnitType.equals("Simple")) {
                totalmainFQty = Utils.round(step, UnitNoDp);
                totalmainQty = totalmainFQty;
            } else {
                // A compound step is split into whole first units and a remainder of second units.
                // Example with a conversion of 12 and a step of 1: 0 first units and 1 second
                // unit, so totalmainQty is 0 times 12 plus 1, which is 1.
                totalmainFQty += (int) (step / UnitConversion);
                totalmainFQty = Utils.round(totalmainFQty, UnitNoDp);
                totalmainSQty = Utils.round(step % UnitConversion, secNoDP);
                totalmainQty = (totalmainFQty * UnitConversion) + totalmainSQty;

            }
            if (itemAltUnit != 0) {
                UnitDetails altUnitData = getUnitDetails(itemAltUnit);
                // Converts to the alternate unit. Example with itemconversion 1 and itemdenom 12:
                // 1 main unit gives 1/12, about 0.0833, before rounding to the alternate unit's
                // decimal places.
                totalAltQty = (totalmainQty * itemconversion) / itemdenom;
                if (altUnitData.unitType.equals("Simple")) {
                    totalAltQty = Utils.round(totalAltQty, altUnitData.fnoDP);
                } else {
                    totalAltQty = Utils.round(totalAltQty, altUnitData.snoDP);
                }
                if (itemAltUnitType.equals("Simple")) {
                    totalaltFQty = totalAltQty;
                    totalaltSQty = 0f;
                } else {
                    // A compound alternate quantity is split into whole first units and what is
                    // left as second units, each rounded to its own decimal places.
                    totalaltFQty += (int) (totalAltQty / altUnitData.conversion);
                    totalaltFQty = Utils.round(totalaltFQty, altUnitData.noDP);
                    totalaltSQty = Utils.round(totalAltQty - (totalaltFQty * altUnitData.conversion), altUnitData.snoDP);
                }

            }
        } else {
            if (UnitType.equals("Simple")) {
                totalaltFQty = Utils.round(step, UnitNoDp);
                totalAltQty = totalaltFQty;
            } else {
                totalaltFQty += (int) (step / UnitConversion);
                totalaltFQty = Utils.round(totalaltFQty, UnitNoDp);
                totalaltSQty = Utils.round(step % UnitConversion, secNoDP);
                totalAltQty = (totalaltFQty * UnitConversion) + totalaltSQty;

            }
            if (itemAltUnit != 0) {

                UnitDetails mainUnitData = getUnitDetails(itemMainUnit);
                // The inverse conversion, main = alt times itemdenom divided by itemconversion,
                // mirroring the main-unit branch.
                totalmainQty = (totalAltQty * itemdenom) / itemconversion;
                if (mainUnitData.unitType.equals("Simple")) {
                    totalmainQty = Utils.round(totalmainQty, mainUnitData.fnoDP);
                } else {
                    totalmainQty = Utils.round(totalmainQty, mainUnitData.snoDP);
                }

                if (itemmainUnitType.equals("Simple")) {
                    totalmainFQty = totalmainQty;
                    totalmainSQty =0f;
                } else {
                    totalmainFQty += (int) (totalmainQty / mainUnitData.conversion);
                    totalmainFQty = Utils.round(totalmainFQty, mainUnitData.noDP);
                    totalmainSQty = Utils.round(totalmainQty - (totalmainFQty * mainUnitData.conversion), mainUnitData.snoDP);
                }
            }
        }
        totalQty = totalmainQty;
        // A subtraction negates every split quantity, so savetoCart can apply the same
        // add-to-column SQL for both directions.
        if (!isADD) {
            totalQty = totalQty * -1;
            totalmainQty *= -1;
            totalmainFQty *= -1;
            totalmainSQty *= -1;
            totalAltQty *= -1;
            totalaltFQty *= -1;
            totalaltSQty *= -1;
        }
        updateRate();

    }

    /**
     * Loads the decimal places, conversion and first and second unit names of the chosen unit. If
     * UnitMaster has no row for it, the previous values of these fields stay in place.
     */
    private void setUnitSelection(ItemUnitData currentSelection) {
        UnitId = currentSelection.id;
        UnitName = currentSelection.unitName;
        UnitType = currentSelection.unitType;
        isMainUnit = currentSelection.isMainUnit;
        // The unit id comes from unitData, an integer, and is concatenated into the SQL text.
        String query = "SELECT a.NoDP,b.unitName firstUnit,a.conversion,c.unitName secondUnit,c.NoDp secNoDP From UnitMaster a left join UnitMaster b on a.firstUnit=b.masterId left join UnitMaster c on a.secondUnit=c.masterId WHERE a.masterId=" + currentSelection.id;
        Cursor cur = dbr.rawQuery(query, null);
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            UnitNoDp = cur.getInt(0);
            FUnit = cur.getString(1);
            SUnit = cur.getString(3);
            secNoDP = cur.getInt(4);
            UnitConversion = cur.getDouble(2);

        }
        cur.close();
    }

    private void setQuantityFields() {
        // One row joining the item, its main and alternate units and its cart row. Cart columns
        // come back NULL when the item is not yet in the cart, and the getDouble and getInt calls
        // below read them as stored values.
        String query = "Select i._id,i.itemId,itemName,localName,mainUnit,u.unitName mUnit,u.unitType mUT,altUnit,u2.unitName aUnit,u2.unitType aUT,i.denom,i.conversion,i.VAT,i.CGST,i.SGST,i.IGST,i.CESS,i.kfc,c.quantity,c.unit,c.qtyMF,c.qtyMS,c.qtyAF,c.qtyAS,c.rate,c.rateInc,c.rateUnit,c.totalMainQty,c.totalAltQty FROM ItemMaster i LEFT JOIN UnitMaster u ON i.mainUnit=u.masterId LEFT JOIN UnitMaster u2 ON i.altUnit=u2.masterId LEFT JOIN CartDetails c ON i.itemId=c.ItemId WHERE i.ItemId=" + data.id;
        Cursor cur = dbr.rawQuery(query, null);
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            unitData = new ArrayList<ItemUnitData>();
            unitData.add(new ItemUnitData(cur.getInt(4), cur.getString(5), cur.getString(6), true));
            // The alternate unit is offered only when the item has one, signalled by a non-zero
            // altUnit.
            if (cur.getInt(7) != 0) {
                unitData.add(new ItemUnitData(cur.getInt(7), cur.getString(8), cur.getString(9), false));
            }
            itemMainUnit = cur.getInt(4);
            itemmainUnitType = cur.getString(6);
            itemAltUnit = cur.getInt(7);
            itemAltUnitType = cur.getString(9);
            itemdenom = cur.getDouble(10);
            itemconversion = cur.getDouble(11);
            VAT = cur.getDouble(12);
            CGST = cur.getDouble(13);
            SGST = cur.getDouble(14);
            IGST = cur.getDouble(15);
            CESS = cur.getDouble(16);
            KFC = cur.getDouble(17);
            Qty = cur.getDouble(18);
            QtyUnit = cur.getInt(19);
            qtyMF = cur.getDouble(20);
            qtyMS = cur.getDouble(21);
            qtyAF = cur.getDouble(22);
            qtyAS = cur.getDouble(23);
            rate = cur.getDouble(24);
            rateInc = cur.getDouble(25);
            qtyMain = cur.getDouble(27);
            qtyAlt = cur.getDouble(28);
            int position = 0;
            // The cart row's own unit wins, then the unit of the item's price row; with neither,
            // or with a unit not in unitData, index 0, the main unit, is used.
            if (data.qtyUnitId > 0) {
                position = getPositionUnit(data.qtyUnitId);
            } else if (data.unitId > 0) {
                position = getPositionUnit(data.unitId);
            }
            setUnitSelection(unitData.get(position));
        }
        cur.close();
    }

    /**
     * Linear search over at most the main and alternate units; it falls back to 0 rather than
     * failing when the id is not found.
     */
    private int getPositionUnit(int unitId) {
        if(unitData!=null&&unitData.size()>0){
            for (int i = 0; i < unitData.size(); i++) {
                if (unitData.get(i).id == unitId) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the unit's own type, decimal places and conversion, plus the ids, types and decimal
     * places of its first and second units from two self-joins. It returns null when the unit id
     * has no row, and each call runs a fresh query.
     */
    private UnitDetails getUnitDetails(int unitId) {
        UnitDetails unitDetails = new UnitDetails();
        String query = "SELECT a.NoDP,a.unitType,b.unitType fUnitType,b.NoDp fnoDP,a.conversion,c.unitType sUnitType,c.NoDp secNoDP,a.firstUnit,a.secondUnit,a.unitName From UnitMaster a left join UnitMaster b on a.firstUnit=b.masterId left join UnitMaster c on a.secondUnit=c.masterId WHERE a.masterId=" + unitId;
        Cursor cur = dbr.rawQuery(query, null);
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            unitDetails.noDP = cur.getInt(0);
            unitDetails.unitType = cur.getString(1);
            unitDetails.fnoDP = cur.getInt(3);
            unitDetails.funitType = cur.getString(2);
            unitDetails.conversion = cur.getDouble(4);
            unitDetails.sunitType = cur.getString(5);
            unitDetails.snoDP = cur.getInt(6);
            unitDetails.fUnit = cur.getInt(7);
            unitDetails.sUnit = cur.getInt(8);
            unitDetails.unitName = cur.getString(9);

        } else {
            unitDetails = null;
        }
        cur.close();
        return unitDetails;

    }

    private void updateRate() {
        // thisqty will hold the step expressed in the unit the price list is keyed on; it drives
        // both the price band and the saved quantity.
        thisqty = 0f;
        pricelistUnit = 0;
        // Finds the unit of the price row in force today: the lowest _id among the item's price
        // rows on its latest AppDate that is not after today. A result of 0 means the item has no
        // usable price.
        Cursor cr = dbr.rawQuery("SELECT ip.unit From (Select i.itemId,e.unit from ItemMaster i left join (SELECT t.ItemId,t.appDate,min(_ID) mid from (Select ItemID, Max(AppDate) appDate from ItemPrice where  date(AppDate) <= date('now') group by ItemID order by itemId, AppDate desc) t LEFT JOIN ItemPrice i on i.ItemId=t.ItemId and date(i.appDate)=date(t.appDate) group By t.ItemId,t.appDate) r on i.itemId = r.itemId  LEFT join ItemPrice e on i.itemId = e.itemId and r.mid = e._id Left join UnitMaster ume on e.unit=ume.masterId) ip WHERE ip.itemId=" + data.id, null);
        if (cr != null && cr.getCount() > 0) {
            cr.moveToFirst();
            pricelistUnit = cr.getInt(0);
        }
        cr.close();
        if (pricelistUnit != 0) {
            // Chooses which converted total matches the price unit. For a simple main unit, the
            // main total is used when the price is in the main unit. For a compound main unit, it
            // is used when the price is in that unit's second unit.
            if (itemmainUnitType.equals("Simple")) {
                if (itemMainUnit == pricelistUnit) {
                    thisqty = totalmainQty;
                } else if (UnitId == itemMainUnit) {
                    thisqty = totalAltQty;
                }
            } else if (itemmainUnitType.equals("Compound")) {
                UnitDetails mainUnit = getUnitDetails(itemMainUnit);
                if (mainUnit.sUnit == pricelistUnit) {
                    thisqty = totalmainQty;
                }
            }
            // Falls back to the alternate unit when the main side did not match. A compound
            // alternate unit always takes the alternate total.
            if (thisqty == 0f && itemAltUnit != 0) {
                if (itemAltUnitType.equals("Simple")) {
                    if (itemAltUnit == pricelistUnit) {
                        thisqty = totalAltQty;

                    } else if (UnitId == itemAltUnit) {
                        thisqty = totalmainQty;
                    }

                } else {
                    thisqty = totalAltQty;
                }
            }
        } else {
            // Without a price row, the step is kept in whichever unit the user selected.
            if (itemMainUnit == UnitId) {
                thisqty = totalmainQty;
            } else {
                thisqty = totalAltQty;
            }
        }
        setQuatityString();
        String rateQuery;

        // With a resulting line quantity of zero, the plain current price is taken. Otherwise the
        // price band is chosen whose fromQty is 0 or at most the new quantity and whose toQty is 0
        // or greater than it. Example: a new quantity of 3 matches the band 1 to 5, and 0 on
        // either side leaves that side open.
        if (thisqty + Qty == 0) {
            rateQuery = "Select i.itemId,e.rate, ume.unitName from ItemMaster i left join (SELECT t.ItemId,t.appDate,min(_ID) mid from (Select ItemID, Max(AppDate) appDate from ItemPrice where  date(AppDate) <= date('now') group by ItemID order by itemId, AppDate desc) t  LEFT JOIN ItemPrice i on i.ItemId=t.ItemId and date(i.appDate)=date(t.appDate) group By t.ItemId,t.appDate) r on i.itemId = r.itemId  LEFT join ItemPrice e on i.itemId = e.itemId and r.mid = e._id Left join UnitMaster ume on e.unit=ume.masterId where i.itemId=?";
        } else {
            rateQuery = "SELECT ip.itemId,ip.rate,um.unitName From (select ip._id,ip.itemId,ip.fromQty,ip.toQty,ip.rate,ip.unit From ItemPrice ip,(Select ItemID, Max(AppDate) appDate from ItemPrice where  date(AppDate) <= date('now') group by ItemID order by itemId, AppDate desc) r Where ip.itemId=r.itemId and date(ip.appDate)=date(r.appDate)) ip left join UnitMAster um ON um.masterId=ip.unit  WHERE (fromQty=0 or fromQty <=" + (thisqty + Qty) + ") And (toQty=0 Or toQty >" + (thisqty + Qty) + ") and ip.itemId=?";
        }

        // The item id is passed as a bind argument here, unlike the quantity, which is written
        // into the band query text.
        Cursor cur = dbr.rawQuery(rateQuery, new String[]{String.valueOf(data.id)});
        rate = 0f;
        rateInc = 0f;
        String priceUnit = "";
        // Fallback price unit and rateUnit when no band row is found. A simple unit prices in
        // itself; a compound unit prices in its second unit, found through nested getUnitDetails
        // calls.
        if (itemMainUnit == UnitId) {
            if (itemmainUnitType.equals("Simple")) {
                priceUnit = getUnitDetails(itemMainUnit).unitName;
                pricelistUnit = itemMainUnit;

            } else {
                priceUnit = getUnitDetails(getUnitDetails(itemMainUnit).sUnit).unitName;
                pricelistUnit = getUnitDetails(itemMainUnit).sUnit;
            }
        } else {
            if (itemAltUnitType.equals("Simple")) {
                priceUnit = getUnitDetails(itemAltUnit).unitName;
                pricelistUnit = itemAltUnit;
            } else {
                priceUnit = getUnitDetails(getUnitDetails(itemAltUnit).sUnit).unitName;
                pricelistUnit = getUnitDetails(itemAltUnit).sUnit;
            }
        }
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            rate = cur.getDouble(1);
            // A found price row overrides the fallback unit name with its own unit.
            priceUnit = cur.getString(2);
            double TAX_P;
            double KFC_P;
            // Tax and KFC percentages apply only within the same country; KFC also needs both the
            // company and party KFC settings.
            if (isInSameCountry) {
                if (DBUtils.getGSTVAT(dbr).equals("GST")) {
                    TAX_P = IGST;
                } else if (DBUtils.getGSTVAT(dbr).equals("VAT")) {
                    TAX_P = VAT;
                } else {
                    TAX_P = 0;
                }
                if (DBUtils.isKFCApplicable(dbr) && DBUtils.isKFCApplicableParty(dbr)) {
                    KFC_P = KFC;
                } else {
                    KFC_P = 0f;
                }

            } else {
                KFC_P = 0f;
                TAX_P = 0;
            }

            if (!DBUtils.getPriceListType(dbr).equals("Exclusive")) {
                // price list rates include tax: derive the net rate
                double TAX;
                if (DBUtils.getGSTVAT(dbr).equals("GST")) {
                    TAX = IGST;
                } else if (DBUtils.getGSTVAT(dbr).equals("VAT")) {
                    TAX = VAT;
                } else {
                    TAX = 0;
                }
                rateInc = cur.getDouble(1);
                // Strips tax from the inclusive price. Example: 118 with an 18 percent tax and no
                // KFC gives 118 minus 118 times 18 over 118, which is 100. The tax-inclusive rate
                // keeps the price list figure.
                rate = rate - (rate * (TAX + KFC_P) / (100 + TAX + KFC_P));
                double deci = Math.pow(10, MClientProAppliction.noDecimal);
                rate = Math.round(rate * deci) / deci;


            } else {
                // price list rates exclude tax: derive the tax-inclusive rate
                rate = cur.getDouble(1);
                // Example: rate 100 with an 18 percent tax and a 1 percent KFC gives an inclusive
                // rate of 119, rounded to the app's decimal places.
                rateInc = rate + (rate * (TAX_P + KFC_P) / 100);
                double deci = Math.pow(10, MClientProAppliction.noDecimal);
                rateInc = Math.round(rateInc * deci) / deci;


            }
        }
        cur.close();
        // Display strings pair the rate with its unit, for example "100.00/" followed by the unit
        // name, and are saved on the cart row.
        rateString = String.format("%." + MClientProAppliction.noDecimal + "f", rate) + "/" + priceUnit;
        rateIncString = String.format("%." + MClientProAppliction.noDecimal + "f", rateInc) + "/" + priceUnit;
        totalCESS = 0f;
        totalKFC = 0f;
        totalCGST = 0f;
        totalSGST = 0f;
        totalTax = 0f;
        roundoff = 0f;
        // Taxes are computed on the whole line, stored quantity plus step, not on the step alone.
        // Example: 2 stored plus 1 added at rate 100 with CGST 9 gives a CGST of 27.00. Each
        // amount is rounded to the app's decimal places.
        if (isInSameCountry) {
            totalCESS = Math.round((thisqty + Qty) * rate * CESS / 100 * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal);
            if(DBUtils.isKFCApplicable(dbr) && DBUtils.isKFCApplicableParty(dbr))
                totalKFC = Math.round((thisqty + Qty) * rate * KFC / 100 * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal);
            if(DBUtils.getGSTVAT(dbr).equals("GST")) {
                // In GST mode with IGST set, the full IGST goes into totalTax and CGST and SGST
                // stay 0; otherwise totalTax is their sum.
                if (DBUtils.isIGST(dbr)) {
                    totalTax = Math.round((thisqty + Qty) * rate * IGST / 100 * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal);
                } else {
                    totalCGST = Math.round((thisqty + Qty) * rate * CGST / 100 * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal);
                    totalSGST = Math.round((thisqty + Qty) * rate * SGST / 100 * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal);
                    totalTax = totalCGST + totalSGST;
                }
            }
            else if(DBUtils.getGSTVAT(dbr).equals("VAT")){
                  totalTax = Math.round((thisqty + Qty) * rate * VAT / 100 * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal);
            }

        }
        // The line amount is before tax and, like the taxes, covers the whole resulting quantity.
        totalAmount = (thisqty + Qty) * rate;
        double roundedTotal = Math.round(totalAmount + totalCESS + totalKFC + totalTax);
        roundoff = roundedTotal - (totalAmount + totalCESS + totalKFC + totalTax);

        savetoCart();

    }

    private void setQuatityString() {
        qtyString = "";
        if (itemmainUnitType.equals("Simple")) {
            if (itemAltUnit == 0) {
                qtyString = String.format("%." + getUnitDetails(itemMainUnit).noDP + "f", (totalmainQty+qtyMain)) + " " + getUnitDetails(itemMainUnit).unitName;
            } else {
                if (itemAltUnitType.equals("Simple")) {
                    qtyString = String.format("%." + getUnitDetails(itemMainUnit).noDP + "f", (totalmainQty+qtyMain)) + " " + getUnitDetails(itemMainUnit).unitName;
                    qtyString = qtyString + "=" + String.format("%." + getUnitDetails(itemAltUnit).noDP + "f", (totalAltQty+qtyAlt)) + " " + getUnitDetails(itemAltUnit).unitName;
                } else {
                    qtyString = String.format("%." + getUnitDetails(itemMainUnit).noDP + "f", (totalmainQty+qtyMain)) + " " + getUnitDetails(itemMainUnit).unitName;
                    qtyString = qtyString + "=" + String.format("%." + getUnitDetails(itemAltUnit).fnoDP + "f", totalaltFQty+qtyAF) + " " + getUnitDetails(getUnitDetails(itemAltUnit).fUnit).unitName + " " + String.format("%." + getUnitDetails(itemAltUnit).snoDP + "f", (totalaltSQty+qtyAS)) + " " + getUnitDetails(getUnitDetails(itemAltUnit).sUnit).unitName;
                }
            }
        } else {
            if (itemAltUnit == 0) {
                qtyString = String.format("%." + getUnitDetails(itemMainUnit).fnoDP + "f", totalmainFQty+qtyMF) + " " + getUnitDetails(getUnitDetails(itemMainUnit).fUnit).unitName + " " + String.format("%." + getUnitDetails(itemMainUnit).snoDP + "f", totalmainSQty+qtyMS) + " " + getUnitDetails(getUnitDetails(itemMainUnit).sUnit).unitName;
            } else {
                if (itemAltUnitType.equals("Simple")) {
                    qtyString = String.format("%." + getUnitDetails(itemMainUnit).fnoDP + "f", totalmainFQty+qtyMF) + " " + getUnitDetails(getUnitDetails(itemMainUnit).fUnit).unitName + " " + String.format("%." + getUnitDetails(itemMainUnit).snoDP + "f", totalmainSQty+qtyMS) + " " + getUnitDetails(getUnitDetails(itemMainUnit).sUnit).unitName;
                    qtyString = qtyString + "=" + String.format("%." + getUnitDetails(itemAltUnit).noDP + "f", (totalAltQty+qtyAlt)) + " " + getUnitDetails(itemAltUnit).unitName;
                }

            }
        }

    }

    private void savetoCart() {
        // An add that converts to zero or less is refused with a toast and nothing is saved. A
        // subtraction yields a negative thisqty by design and is let through.
        if (thisqty <= 0 && isADD) {
            Toast.makeText(getActivity(), "Please enter valid Quantity", Toast.LENGTH_SHORT).show();
        } else {
            // Existing rows get the step quantities added to their stored columns, while rate, tax
            // and amount values are replaced outright, since they were already computed for the
            // whole line.
            if (DBUtils.isItemExistsinCart(dbr, data.id)) {
                String query = "UPDATE CartDetails SET quantity=quantity+" + thisqty + ",qtyMF=qtyMF+" + totalmainFQty + ",qtyMS=qtyMS+" + totalmainSQty + ",qtyAF=qtyAF+" + totalaltFQty + ",qtyAS=qtyAS+" + totalaltSQty + ",rate=" + rate + ",rateInc=" + rateInc + ",rateUnit=" +pricelistUnit + ",cgstAmt=" + totalCGST + ",sgstAmt=" + totalSGST + ",cessAmt=" + totalCESS + ",kfcAmt=" + totalKFC + ",taxAmount=" + totalTax + ",totalAmount=" + totalAmount+",totalMainQty=totalMainQty+"+totalmainQty+",totalAltQty=totalAltQty+"+totalAltQty +  " WHERE itemId=" + data.id;
                dbw.execSQL(query);

                // The display strings go in a second write with ContentValues after the UPDATE
                // statement.
                ContentValues cv = new ContentValues();
                cv.put("quantityString", qtyString);
                cv.put("rateString", rateString);
                cv.put("rateIncString", rateIncString);
                dbw.update("CartDetails", cv, "itemId=?", new String[]{String.valueOf(data.id)});
            } else {
                // A new row stores the step as the full quantity, together with the unit the user
                // chose.
                ContentValues cv = new ContentValues();
                cv.put("itemId", data.id);
                cv.put("quantity", thisqty);
                cv.put("unit", UnitId);
                cv.put("qtyMF", totalmainFQty);
                cv.put("qtyMS", totalmainSQty);
                cv.put("qtyAF", totalaltFQty);
                cv.put("qtyAS", totalaltSQty);
                cv.put("rate", rate);
                cv.put("rateInc", rateInc);
                cv.put("rateUnit", pricelistUnit);
                cv.put("cgstAmt", totalCGST);
                cv.put("sgstAmt", totalSGST);
                cv.put("cessAmt", totalCESS);
                cv.put("kfcAmt", totalKFC);
                cv.put("taxAmount", totalTax);
                cv.put("totalAmount", totalAmount);
                cv.put("totalMainQty", totalmainQty);
                cv.put("totalAltQty", totalAltQty);
                cv.put("quantityString", qtyString);
                cv.put("rateString", rateString);
                cv.put("rateIncString", rateIncString);
                dbw.insert("CartDetails", null, cv);
            }
            // A line brought to zero or below by subtraction is removed here, so a cart row never
            // keeps a non-positive quantity.
            dbw.execSQL("Delete from CartDetails WHERE quantity<=0");
            // Redraws the list and totals before notifying the host, so banner refreshes see the
            // saved cart.
            refreshCartList();
            if (mListener != null) {
                mListener.onRefreshbanners();
            }
        }
    }
    /**
     * Per-unit details returned by getUnitDetails: noDP and unitType describe the unit itself,
     * while the f and s prefixed fields describe its first and second units and conversion links
     * the two.
     */
    private class UnitDetails {
        public int fnoDP,noDP, fUnit, sUnit, snoDP;
        public String unitName;
        public String unitType, funitType, sunitType;
        public double conversion;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called when the clear cart button is tapped; the fragment deletes nothing itself.
         */
        void onActionClearCart();

        /**
         * Called after a line has been deleted through the confirmation dialog and the list
         * redrawn.
         */
        void onDeleteAction();

        /**
         * Called with the item id when an in-stock cart row is tapped.
         */
        void onActionSelectItem(int itemId);

        /**
         * Called only after the stock check in onClick has passed.
         */
        void onPlaceOrder();

        /**
         * Called after each successful save by savetoCart.
         */
        void onRefreshbanners();
    }

}
