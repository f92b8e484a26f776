/*
 * Shows a searchable list or grid of active items, each with its current price and cart quantity,
 * and lets the user add or remove one unit of an item in the local CartDetails table. Each add or
 * subtract tap runs a fixed chain. setQuantityFields loads the item, its units, its taxes and any
 * cart row. udpateTotal splits the one-unit change into main-unit and alternate-unit amounts.
 * updateRate picks the quantity-slab price and works out tax, and savetoCart writes the change and
 * reloads the list. The steps hand results to each other through instance fields rather than
 * return values, so each must run after the one before it.
 */
package in.velletec.app.mclientpro.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.activity.RateChartActivity;
import in.velletec.app.mclientpro.adapter.ItemListRecycleAdapter;
import in.velletec.app.mclientpro.datatypes.ItemListDataHolder;
import in.velletec.app.mclientpro.datatypes.ItemUnitData;
import in.velletec.app.mclientpro.helper.Utils;
import in.velletec.app.teamaddonsdatabase.helper.DBUtils;
import in.velletec.app.teamaddonsdatabase.sharedprefdb.SPDBUtils;

import java.util.ArrayList;

/**
 * A fragment listing items with cart controls.
 * Activities that contain this fragment must implement the
 * {@link HomeFragmentnew.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link HomeFragmentnew#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeFragmentnew extends Fragment implements ItemListRecycleAdapter.OnCartDetailsListner {
    /**
     * Bundle key under which newInstance stores the starting search text and onCreate reads it
     * back.
     */
    private static final String ARG_NAME_SEARCH = "nameSearch";

    /**
     * Current search text, used as the LIKE filter in refreshList and passed to the host when an
     * item is picked; every edit of etSearch replaces it.
     */
    private String nameSearch;

    private EditText etSearch;
    private RecyclerView gridView;

    /**
     * Host activity, set in onAttach and cleared in onDetach, which is why calls through it check
     * for null first.
     */
    private OnFragmentInteractionListener mListener;

//for cart details

    private int UnitId;
    /**
     * Selected-unit fields, together with UnitId, are filled by setUnitSelection; a UnitType of
     * "Simple" keeps a quantity whole, any other value makes udpateTotal split it into a first and
     * second part using UnitConversion.
     */
    private String UnitName;
    private String UnitType;
    private boolean isMainUnit;
    private double UnitConversion;
    private String FUnit, SUnit;
    /**
     * Precision arguments handed to Utils.round for the first and second parts of a quantity in
     * the selected unit.
     */
    private int UnitNoDp;
    private int secNoDP;
    /**
     * Quantity already stored in the item's cart row; it is added to thisqty to choose the price
     * slab and to compute the totals.
     */
    private double Qty;

    /**
     * Item tax percentages read from ItemMaster in setQuantityFields and applied to the rate in
     * updateRate.
     */
    private double IGST;
    private double VAT;
    private double CGST;
    private double SGST;
    private double CESS;
    private double KFC;
    /**
     * Tax amounts for the item's whole cart quantity after the change, reset to zero and
     * recomputed on every updateRate.
     */
    private double totalCESS;
    private double totalKFC;
    private double totalCGST;
    private double totalSGST;
    private double totalTax;
    private double totalAmount;
    /**
     * rate is the tax-exclusive unit price and rateInc the tax-inclusive one; updateRate rebuilds
     * both from the matched price row.
     */
    private double rate;
    private double rateInc;
    /**
     * Item unit setup: main and alternate unit ids (alternate is 0 when absent), their types, and
     * the denom/conversion pair used in udpateTotal as alt = main × itemconversion ÷ itemdenom.
     */
    private int itemMainUnit;
    private int itemAltUnit;
    private String itemmainUnitType;
    private String itemAltUnitType;
    private double itemdenom;
    private double itemconversion;

    /**
     * Size of the current change only, not of the cart: main and alternate quantities plus their
     * first and second parts, reset in udpateTotal and negated when subtracting.
     */
    private double totalQty;
    private double totalmainQty;
    private double totalAltQty;
    private double totalmainFQty;
    private double totalmainSQty;
    private double totalaltFQty;
    private double totalaltSQty;

    /**
     * thisqty is the change expressed in the unit the price list is quoted in; pricelistUnit first
     * holds that unit and is later replaced by the unit the saved rate refers to.
     */
    private double thisqty;
    private int pricelistUnit;
    private int QtyUnit;
    /**
     * Display strings stored in CartDetails next to the numeric columns.
     */
    private String qtyString;
    private String rateString;
    private String rateIncString;

    /**
     * Gap between the grand total rounded to a whole number and the unrounded grand total.
     */
    private double roundoff;
    /**
     * Flags read from DBUtils in onCreateView; isInSameCountry decides whether updateRate applies
     * any tax at all.
     */
    private boolean isTaxEnable;
    private boolean isInSameCountry;

    /**
     * Shared read and write database handles taken from the application class in onCreate.
     */
    private SQLiteDatabase dbr, dbw;
    /**
     * Item-list cursor, replaced by a fresh query on every refreshList.
     */
    private Cursor crItems = null;
    private ItemListRecycleAdapter adaptergrid;
    /**
     * Units offered for the current item: the main unit at index 0 and, when the item has one, the
     * alternate unit at index 1.
     */
    private ArrayList<ItemUnitData> unitData;

    /**
     * Quantities already saved in the cart row, one per slot; setQuatityString adds the current
     * change to them to show running totals.
     */
    private double qtyMain;
    private double qtyAlt;
    private double qtyMF;
    private double qtyMS;
    private double qtyAF;
    private double qtyAS;

    public HomeFragmentnew() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment HomeFragmentnew.
     */
    public static HomeFragmentnew newInstance(String nameSearch) {
        // Keeping the text in the arguments Bundle lets onCreate read it again when the system
        // recreates the fragment.
        HomeFragmentnew fragment = new HomeFragmentnew();
        Bundle args = new Bundle();
        args.putString(ARG_NAME_SEARCH, nameSearch);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments nameSearch keeps its default of null.
        if (getArguments() != null) {
            nameSearch = getArguments().getString(ARG_NAME_SEARCH);
        }

        dbr=MClientProAppliction.dbr;
        dbw=MClientProAppliction.dbw;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_new, container, false);

        isTaxEnable=DBUtils.istaxEnabled(dbr);
        isInSameCountry=DBUtils.isInSameCountry(dbr);

        etSearch = (EditText) view.findViewById(R.id.etSearch);

        gridView = (RecyclerView) view.findViewById(R.id.gridView);

        // Grid mode uses a vertical staggered grid of 2 columns, or 3 on tablets; otherwise a
        // single-column vertical list.
        boolean isGrid = SPDBUtils.getItemListModeIsGrid(getActivity());
        int colMum = 2;
        if (Utils.isTablet(getActivity()))
            colMum = 3;

        if (isGrid) {
            StaggeredGridLayoutManager staggeredGridLayoutManager =
                    new StaggeredGridLayoutManager(colMum, StaggeredGridLayoutManager.VERTICAL);
            gridView.setLayoutManager(staggeredGridLayoutManager);
        } else gridView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Both branches load the list; a non-empty search also prefills etSearch, and because this
        // happens before the TextWatcher is added below, it does not start a second refresh.
        if (nameSearch.trim().equals("") || nameSearch.length() <= 0) {
            refreshList();
        } else {
            etSearch.setText(nameSearch);
            refreshList();
        }

        // The first refreshList call created an adapter without a cart listener because
        // adaptergrid was null; this replaces it with one on the same cursor that reports add,
        // subtract, rate-chart and click events to this fragment.
        adaptergrid = new ItemListRecycleAdapter(getActivity(), crItems);
        adaptergrid.setOnCartDetailsListner(this);
        gridView.setAdapter(adaptergrid);


        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit trims the text and queries again, so typing runs one query per
                // keystroke.
                nameSearch = s.toString().trim();
                refreshList();
            }
        });

        return view;
    }

    private void refreshList() {
        // For each active item whose name contains the search text, finds its current price: among
        // ItemPrice rows dated today or earlier, the latest AppDate per item, and on that date the
        // row with the lowest _id. That row supplies rate and unit, with the unit name from
        // UnitMaster. priceCount counts the item's price rows on that date, and the CartDetails
        // join adds cart quantity and unit, falling back to 0 when the item is not in the cart.
        String Query = "SELECT i._id,i.itemId,i.itemName," +
                "i.localName,i.groupId,'No' as isGrp,0 as itemCount," +
                "i.image,i.stockUpdated,e.rate,ume.unitName,e.unit," +
                "ec.priceCount,ifnull(cd.quantity,0) qty,ifnull(cd.unit,0) qtyUnit FROM " +
                "ItemMaster i left join " +
                " (SELECT t.ItemId,t.appDate,min(_ID) mid from " +
                "(Select ItemID, Max(AppDate) appDate from ItemPrice " +
                "where  date(AppDate) <= date('now') " +
                "group by ItemID " +
                "order by itemId, AppDate desc) t " +
                " LEFT JOIN ItemPrice i on i.ItemId=t.ItemId and date(i.appDate)=date(t.appDate)" +
                " group By t.ItemId,t.appDate) r on i.itemId = r.itemId" +
                " LEFT join ItemPrice e on i.itemId = e.itemId and r.mid = e._id" +
                " LEFT Join UnitMaster ume on e.unit=ume.masterId" +
                " LEFT join (select ip.itemId,Count(_id) priceCount From ItemPrice ip," +
                "(SELECT t.ItemId,t.appDate,min(_ID) mid from " +
                "(Select ItemID, Max(AppDate) appDate from ItemPrice where  date(AppDate) <= date('now')" +
                " group by ItemID order by itemId, AppDate desc) t LEFT JOIN ItemPrice i " +
                "on i.ItemId=t.ItemId and date(i.appDate)=date(t.appDate) group By t.ItemId,t.appDate)" +
                " r Where ip.itemId=r.itemId and date(ip.appDate)=date(r.appDate) group by ip.itemId) " +
                " ec  on i.itemId=ec.itemId LEFT JOIN (Select itemId,quantity,unit From CartDetails )cd" +
                " ON i.itemId=cd.itemId " +
                "WHERE i.active='Yes' and i.itemName LIKE ?";

        // The search text is bound as a parameter wrapped in %, so "sug" becomes "%sug%" and an
        // empty search matches every non-null name.
        crItems = dbr.rawQuery(Query, new String[]{"%" + nameSearch + "%"});

        // adaptergrid is null only on the first call from onCreateView; later calls hand the new
        // cursor to the existing adapter, so its cart listener stays attached.
        if (adaptergrid == null) {

            adaptergrid = new ItemListRecycleAdapter(getActivity(), crItems);
            gridView.setAdapter(adaptergrid);

        } else {
            adaptergrid.changeCursor(crItems);
            gridView.invalidate();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the interface; any other host makes attaching fail with a
        // RuntimeException.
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
        mListener = null;
    }

    @Override
    public void onAddCart(ItemListDataHolder data) {
        // data must be stored before the chain starts, because every later step reads the item id
        // from this field; the change is one unit of the selected unit.
        this.data = data;
        updateAddItem(true, 1);
    }

    @Override
    public void onSubCart(ItemListDataHolder data) {
        // Same chain as adding, but with isAdd false so the amounts are negated and the cart row
        // goes down.
        this.data = data;
        updateAddItem(false, 1);
    }

    private ItemListDataHolder data;

    @Override
    public void onRateChart(ItemListDataHolder data) {
        // Opens RateChartActivity with the tapped item under the extra "itemSelected".
        Intent intent = new Intent(getActivity(), RateChartActivity.class);
        intent.putExtra("itemSelected", data);
        getActivity().startActivity(intent);
    }

    @Override
    public void onItemClickLisner(ItemListDataHolder data) {
        // Forwards the tapped item and the current search text to the host.
        if (mListener != null) {
            mListener.onListViewFieldSelect(data,nameSearch);
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onListViewFieldSelect(ItemListDataHolder data,String nameSearch);
        void onRefreshbanners();
    }

    /**
     * Set by updateAddItem before udpateTotal runs; false makes udpateTotal negate every change
     * amount and lets savetoCart accept a non-positive thisqty.
     */
    private boolean isADD;

    /**
     * setQuantityFields must run first, because it fills the item, unit and cart fields that
     * udpateTotal, updateRate and savetoCart read.
     */
    private void updateAddItem(boolean isAdd, double qty) {
        setQuantityFields();

        this.isADD = isAdd;
        udpateTotal(qty);
    }


    /**
     * qty is given in the selected unit; both totalmainQty and totalAltQty end up as single
     * numbers, with a compound unit counted in its second-part units.
     */
    private void udpateTotal(double qty) {

        totalmainFQty = 0.0;
        totalmainSQty = 0.0;
        totalaltFQty = 0.0;
        totalaltSQty = 0.0;
        totalQty = 0.0;
        totalAltQty = 0.0;
        totalmainQty = 0.0;

        // Change entered in the main unit. Simple: qty 1 gives totalmainQty 1. Compound with
        // UnitConversion 12 and qty 25: first part (int)(25/12)=2, second part 25%12=1, total
        // 2×12+1=25; for qty 1 the parts are 0 and 1.
        if (UnitId == itemMainUnit) {
            if (UnitType.equals("Simple")) {
                this.totalmainFQty = Utils.round(qty, UnitNoDp);
                totalmainQty = totalmainFQty;
            } else {
                totalmainFQty = Utils.round((int) (qty / UnitConversion), UnitNoDp);
                totalmainSQty = Utils.round(qty % UnitConversion, secNoDP);

                totalmainQty = totalmainFQty * UnitConversion + totalmainSQty;
            }

            if (itemAltUnit != 0) {
                UnitDetails altUnitData = getUnitDetails(itemAltUnit);
                // Main converted to alternate, e.g. itemconversion 1, itemdenom 12, totalmainQty
                // 24 gives 2; the result is rounded with fnoDP for a simple alternate unit and
                // snoDP for a compound one.
                totalAltQty = totalmainQty * itemconversion / itemdenom;
                if (altUnitData.unitType.equals("Simple")) {
                    totalAltQty = Utils.round(totalAltQty, altUnitData.fnoDP);
                } else {
                    totalAltQty = Utils.round(totalAltQty, altUnitData.snoDP);
                }

                if (itemAltUnitType.equals("Simple")) {
                    totalaltFQty = totalAltQty;
                    totalaltSQty = 0;
                } else {
                    // A compound alternate amount is split by truncation: with conversion 12, 25
                    // becomes first part 2 and second part 25−2×12=1.
                    totalaltFQty = Utils.round((int) (totalAltQty / altUnitData.conversion), altUnitData.noDP);
                    totalaltSQty = Utils.round(totalAltQty - totalaltFQty * altUnitData.conversion, altUnitData.snoDP);
                }
            }

        } else {
            // Change entered in the alternate unit: the same split applies to it, then main is
            // derived by the inverse ratio, e.g. 2 × 12 ÷ 1 = 24.
            if (UnitType.equals("Simple")) {
                totalaltFQty = Utils.round(qty, UnitNoDp);
                totalAltQty = totalaltFQty;
            } else {
                totalaltFQty = Utils.round((int) (qty / UnitConversion), UnitNoDp);
                totalaltSQty = Utils.round(qty % UnitConversion, secNoDP);
                totalAltQty = totalaltFQty * UnitConversion + totalaltSQty;
            }

            if (itemAltUnit != 0) {
                UnitDetails mainUnitData = getUnitDetails(itemMainUnit);
                totalmainQty = totalAltQty * itemdenom / itemconversion;
                if (mainUnitData.unitType.equals("Simple")) {
                    totalmainQty = Utils.round(totalmainQty, mainUnitData.fnoDP);
                } else {
                    totalmainQty = Utils.round(totalmainQty, mainUnitData.snoDP);
                }
                if (itemmainUnitType.equals("Simple")) {
                    totalmainFQty = totalmainQty;
                    totalmainSQty = 0;
                } else {
                    totalmainFQty = Utils.round((int) (totalmainQty / mainUnitData.conversion), mainUnitData.noDP);
                    totalmainSQty = Utils.round(totalmainQty - totalmainFQty * mainUnitData.conversion, mainUnitData.snoDP);
                }

            }

        }

        // totalQty always follows the main-unit amount.
        totalQty = totalmainQty;

        // When subtracting, every part is negated, so the UPDATE in savetoCart, which adds these
        // values to the stored columns, lowers them instead.
        if (!isADD) {
            totalQty = totalQty * (-1);
            totalmainQty = totalmainQty * (-1);
            totalmainFQty = totalmainFQty * (-1);
            totalmainSQty = totalmainSQty * (-1);
            totalAltQty = totalAltQty * (-1);

            totalaltFQty = totalaltFQty * (-1);
            totalaltSQty = totalaltSQty * (-1);
        }

        updateRate();

    }


    /**
     * Copies the unit's id, name, type and main flag, then reads its precision, conversion and
     * component names from UnitMaster; if no row matches, the earlier values stay.
     */
    private void setUnitSelection(ItemUnitData currentSelection) {

        UnitId = currentSelection.id;
        UnitName = currentSelection.unitName;
        UnitType = currentSelection.unitType;
        isMainUnit = currentSelection.isMainUnit;

        String Query = "SELECT a.NoDP,b.unitName firstUnit,a.conversion,c.unitName secondUnit,c.NoDp secNoDP From " +
                "UnitMaster a left join " +
                "UnitMaster b on a.firstUnit=b.masterId left join " +
                "UnitMaster c on a.secondUnit=c.masterId " +
                "WHERE a.masterId=" + currentSelection.id;
        Cursor crUnit = dbr.rawQuery(Query, null);
        if (crUnit != null && crUnit.getCount() > 0) {

            crUnit.moveToFirst();
            UnitNoDp = crUnit.getInt(0);
            FUnit = crUnit.getString(1);
            SUnit = crUnit.getString(3);
            secNoDP = crUnit.getInt(4);
            UnitConversion = crUnit.getDouble(2);
        }
        crUnit.close();

    }


    /**
     * Reads the item, both units, taxes and the cart row in one query; the columns are read by
     * position, so indexes 4 to 28 must stay in step with the select list.
     */
    private void setQuantityFields() {
        String Query = "Select i._id,i.itemId,itemName,localName,mainUnit,u.unitName mUnit,u.unitType mUT," +
                "altUnit,u2.unitName aUnit,u2.unitType aUT,i.denom,i.conversion,i.VAT,i.CGST," +
                "i.SGST,i.IGST,i.CESS,i.kfc," +
                "c.quantity,c.unit,c.qtyMF,c.qtyMS,c.qtyAF,c.qtyAS," +
                "c.rate,c.rateInc,c.rateUnit,c.totalMainQty,c.totalAltQty " +
                "FROM ItemMaster i LEFT JOIN UnitMaster u ON i.mainUnit=u.masterId " +
                "LEFT JOIN UnitMaster u2 ON i.altUnit=u2.masterId " +
                "LEFT JOIN CartDetails c ON i.itemId=c.ItemId " +
                "WHERE i.ItemId=" + data.id;
        Cursor crCart = dbr.rawQuery(Query, null);
        if (crCart != null && crCart.getCount() > 0) {
            crCart.moveToFirst();
            unitData = new ArrayList<>();
            // The main unit goes in first with isMainUnit true, so index 0, the fallback of
            // getPositionUnit, is always the main unit.
            unitData.add(new ItemUnitData(crCart.getInt(4), crCart.getString(5), crCart.getString(6), true));
            if (crCart.getInt(7) != 0) {
                unitData.add(new ItemUnitData(crCart.getInt(7), crCart.getString(8), crCart.getString(9), false));
            }
            itemMainUnit = crCart.getInt(4);
            itemmainUnitType = crCart.getString(6);
            itemAltUnit = crCart.getInt(7);
            itemAltUnitType = crCart.getString(9);
            itemdenom = crCart.getDouble(10);
            itemconversion = crCart.getDouble(11);
            VAT = crCart.getDouble(12);
            CGST = crCart.getDouble(13);
            SGST = crCart.getDouble(14);
            IGST = crCart.getDouble(15);
            CESS = crCart.getDouble(16);
            KFC = crCart.getDouble(17);

            Qty = crCart.getDouble(18);
            QtyUnit = crCart.getInt(19);
            qtyMF = crCart.getDouble(20);
            qtyMS = crCart.getDouble(21);
            qtyAF = crCart.getDouble(22);
            qtyAS = crCart.getDouble(23);

            rate = crCart.getDouble(24);
            rateInc = crCart.getDouble(25);

            qtyMain = crCart.getDouble(27);
            qtyAlt = crCart.getDouble(28);

            // Uses the unit already on the cart line when qtyUnitId is positive, else data.unitId
            // when positive, else index 0.
            int pos = 0;
            if (data.qtyUnitId > 0)
                pos = getPositionUnit(data.qtyUnitId);
            else if (data.unitId > 0)
                pos = getPositionUnit(data.unitId);
            setUnitSelection(unitData.get(pos));

        }
        crCart.close();
    }

    /**
     * Linear search by unit id that returns 0 when unitData is null, empty or has no match; with
     * ids [5, 7], unitId 7 gives 1 and unitId 9 gives 0.
     */
    private int getPositionUnit(int unitId) {
        int pos = 0;
        if (unitData != null && unitData.size() > 0) {
            for (int i = 0; i < unitData.size(); i++) {
                if (unitData.get(i).id == unitId) {
                    pos = i;
                    break;
                }
            }
        }
        return pos;
    }

    /**
     * Returns null when UnitMaster has no row for the id; fUnit and sUnit are masterIds of the
     * components, which setQuatityString passes back in here to fetch their names.
     */
    private UnitDetails getUnitDetails(int unitId) {
        UnitDetails unitDetails = new UnitDetails();
        String Query = "SELECT a.NoDP,a.unitType,b.unitType fUnitType,b.NoDp fnoDP,a.conversion," +
                "c.unitType sUnitType,c.NoDp secNoDP,a.firstUnit,a.secondUnit,a.unitName From " +
                "UnitMaster a left join " +
                "UnitMaster b on a.firstUnit=b.masterId left join " +
                "UnitMaster c on a.secondUnit=c.masterId " +
                "WHERE a.masterId=" + unitId;
        Cursor crUnit = dbr.rawQuery(Query, null);
        if (crUnit != null && crUnit.getCount() > 0) {

            crUnit.moveToFirst();
            unitDetails.noDP = crUnit.getInt(0);
            unitDetails.unitType = crUnit.getString(1);

            unitDetails.fnoDP = crUnit.getInt(3);
            unitDetails.funitType = crUnit.getString(2);

            unitDetails.conversion = crUnit.getDouble(4);

            unitDetails.sunitType = crUnit.getString(5);
            unitDetails.snoDP = crUnit.getInt(6);

            unitDetails.fUnit = crUnit.getInt(7);
            unitDetails.sUnit = crUnit.getInt(8);
            unitDetails.unitName = crUnit.getString(9);

        } else
            unitDetails = null;
        crUnit.close();

        return unitDetails;
    }


    /**
     * Puts the change into the unit the price list uses, chooses the quantity-slab rate for the
     * new cart total, computes taxes and round-off, then saves.
     */
    private void updateRate() {
        thisqty = 0;
        pricelistUnit = 0;
        // Same current-price selection as in refreshList, narrowed to this item and returning only
        // the unit the price is quoted in, or 0 when there is none.
        Cursor crPriceUnit = dbr.rawQuery("SELECT ip.unit From " +
                "(Select i.itemId,e.unit from ItemMaster i " +
                "left join (SELECT t.ItemId,t.appDate,min(_ID) mid from (Select ItemID, Max(AppDate) appDate from ItemPrice " +
                "where  date(AppDate) <= date('now') " +
                "group by ItemID " +
                "order by itemId, AppDate desc) t " +
                "LEFT JOIN ItemPrice i on i.ItemId=t.ItemId and date(i.appDate)=date(t.appDate) " +
                "group By t.ItemId,t.appDate) r on i.itemId = r.itemId " +
                " LEFT join ItemPrice e on i.itemId = e.itemId and r.mid = e._id " +
                "Left join UnitMaster ume on e.unit=ume.masterId) " +
                "ip WHERE ip.itemId=" + data.id, null);
        if (crPriceUnit != null && crPriceUnit.getCount() > 0) {
            crPriceUnit.moveToFirst();
            pricelistUnit = crPriceUnit.getInt(0);
        }
        crPriceUnit.close();

        // With a simple main unit, main quantity is used when the price is quoted in the main
        // unit, otherwise alternate quantity when the main unit was selected; with a compound main
        // unit, main quantity is used when the price unit is its second component, since
        // totalmainQty counts second-part units.
        if (pricelistUnit != 0) {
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

            // If no main-unit rule matched, alternate-unit rules are tried, and a compound
            // alternate unit always takes totalAltQty.
            if (thisqty == 0) {
                if (itemAltUnit != 0) {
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
            }
        } else {
            // Without a price unit, the quantity of whichever unit was selected is used.
            if (itemMainUnit == UnitId) {
                thisqty = totalmainQty;

            } else {
                thisqty = totalAltQty;
            }
        }

        // The quantity string depends only on quantities, so it is built before the rate lookup.
        setQuatityString();

        String Query = "";

        // A new cart total of zero (removing the last unit) reads the plain current price;
        // otherwise the slab whose range holds the total is used.
        if (thisqty + Qty == 0) {
            Query = "Select i.itemId,e.rate, ume.unitName from ItemMaster i " +
                    "left join (SELECT t.ItemId,t.appDate,min(_ID) mid from (Select ItemID, Max(AppDate) appDate from ItemPrice " +
                    "where  date(AppDate) <= date('now') " +
                    "group by ItemID " +
                    "order by itemId, AppDate desc) t " +
                    " LEFT JOIN ItemPrice i on i.ItemId=t.ItemId and date(i.appDate)=date(t.appDate) " +
                    "group By t.ItemId,t.appDate) r on i.itemId = r.itemId " +
                    " LEFT join ItemPrice e on i.itemId = e.itemId " +
                    "and r.mid = e._id Left join UnitMaster ume on e.unit=ume.masterId " +
                    "where i.itemId=?";

        } else {
            // Slab match: fromQty 0 or at most the total, and toQty 0 or above it; with 9 in the
            // cart plus 1, a slab from 10 with toQty 0 matches but one ending at 10 does not; the
            // first matching row wins.
            Query = "SELECT ip.itemId,ip.rate,um.unitName " +
                    "From (select ip._id,ip.itemId,ip.fromQty,ip.toQty,ip.rate,ip.unit " +
                    "From ItemPrice ip,(Select ItemID, Max(AppDate) appDate from ItemPrice " +
                    "where  date(AppDate) <= date('now') " +
                    "group by ItemID " +
                    "order by itemId, AppDate desc) r Where ip.itemId=r.itemId and date(ip.appDate)=date(r.appDate)) ip " +
                    "left join UnitMAster um ON um.masterId=ip.unit " +
                    " WHERE (fromQty=0 or fromQty <=" + (thisqty + Qty) + ") And (toQty=0 Or toQty >" + (thisqty + Qty) + ") " +
                    "and ip.itemId=?";

        }

        Cursor crPrice = dbr.rawQuery(Query, new String[]{String.valueOf(data.id)});
        rate = 0;
        rateInc = 0;
        String unitName = "";
        // Default rate unit and name come from the selected unit, and a compound unit uses its
        // second component; they remain if no price row is found.
        if (itemMainUnit == UnitId) {
            if (itemmainUnitType.equals("Simple")) {
                unitName = getUnitDetails(itemMainUnit).unitName;
                pricelistUnit = itemMainUnit;
            } else {
                unitName = getUnitDetails(getUnitDetails(itemMainUnit).sUnit).unitName;
                pricelistUnit = getUnitDetails(itemMainUnit).sUnit;
            }
        } else {
            if (itemAltUnitType.equals("Simple")) {
                unitName = getUnitDetails(itemAltUnit).unitName;
                pricelistUnit = itemAltUnit;
            } else {
                unitName = getUnitDetails(getUnitDetails(itemAltUnit).sUnit).unitName;
                pricelistUnit = getUnitDetails(itemAltUnit).sUnit;
            }
        }

        if (crPrice != null && crPrice.getCount() > 0) {
            crPrice.moveToFirst();
            rate = crPrice.getDouble(1);
            // A matched price row's own unit name replaces the default.
            unitName = crPrice.getString(2);
            double tax = 0;
            double kfc = 0;
            // Tax and KFC for the exclusive-to-inclusive step apply only when isInSameCountry
            // holds; KFC also needs both DBUtils KFC checks.
            if (isInSameCountry) {
                if (DBUtils.getGSTVAT(dbr).equals("GST"))
                    tax = IGST;
                else if (DBUtils.getGSTVAT(dbr).equals("VAT"))
                    tax = VAT;

                if (DBUtils.isKFCApplicable(dbr)) {
                    if (DBUtils.isKFCApplicableParty(dbr))
                        kfc = KFC;
                }
            }

            // Inclusive price lists strip tax out: 118 with IGST 18 and KFC 0 gives 118 −
            // 118×18/118 = 100, while rateInc keeps 118.
            if (!DBUtils.getPriceListType(dbr).equals("Exclusive")) {
                double distax = 0;
                if (DBUtils.getGSTVAT(dbr).equals("GST"))
                    distax = IGST;
                else if (DBUtils.getGSTVAT(dbr).equals("VAT"))
                    distax = VAT;

                rateInc = crPrice.getDouble(1);
                rate = rate - (rate * (distax + kfc)) / (100 + (distax + kfc));
                // Rounds to noDecimal places: with 2, 84.746 × 100 = 8474.6, rounds to 8475, and
                // divided back gives 84.75.
                rate = Math.round(rate * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal);

            } else {
                rate = crPrice.getDouble(1);
                // Exclusive price lists add tax on top: 100 with tax 18 and KFC 0 gives rateInc
                // 118.
                rateInc = rate + (rate * (tax + kfc)) / 100;

                rateInc = Math.round(rateInc * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal);
            }
        }
        crPrice.close();

        // Formats rate and unit, e.g. "100.00/kg" when noDecimal is 2.
        rateString = String.format("%." + MClientProAppliction.noDecimal + "f", rate) + "/" + unitName;
        rateIncString = String.format("%." + MClientProAppliction.noDecimal + "f", rateInc) + "/" + unitName;

        totalCESS = 0.0;
        totalKFC = 0.0;
        totalCGST = 0.0;
        totalSGST = 0.0;
        totalTax = 0.0;
        roundoff = 0.0;

        // Taxes are charged on the whole new cart quantity: 10 units at 100 with IGST 18 give
        // totalTax 180.
        if (isInSameCountry) {
            double dec = Math.pow(10, MClientProAppliction.noDecimal);
            totalCESS = Math.round((thisqty + Qty) * rate * CESS / 100 * dec) / dec;

            if (DBUtils.isKFCApplicable(dbr)) {
                if (DBUtils.isKFCApplicableParty(dbr)) {

                    totalKFC = Math.round((thisqty + Qty) * rate * KFC / 100 * dec) / dec;
                }
            }

            if (DBUtils.getGSTVAT(dbr).equals("GST")) {
                totalTax = Math.round((thisqty + Qty) * rate * IGST / 100 * dec) / dec;

                // When DBUtils.isIGST is false, IGST is replaced by CGST plus SGST, e.g. 9% each
                // on 1000 gives 90 + 90 = 180.
                if (!DBUtils.isIGST(dbr)) {

                    totalCGST = Math.round((thisqty + Qty) * rate * CGST / 100 * dec) / dec;

                    totalSGST = Math.round((thisqty + Qty) * rate * SGST / 100 * dec) / dec;

                    totalTax = totalCGST + totalSGST;
                }
            } else if (DBUtils.getGSTVAT(dbr).equals("VAT")) {
                // For VAT the amount is kept in totalTax.
                totalTax = Math.round((thisqty + Qty) * rate * VAT / 100 * dec) / dec;
            }

        }

        // totalAmount excludes tax; Math.round gives a whole number, so 1000 + 180.4 makes
        // roundedTotal 1180 and roundoff −0.4.
        totalAmount = (thisqty + Qty) * rate;
        double roundedTotal = Math.round(totalAmount + totalCESS + totalKFC + totalTax);
        roundoff = roundedTotal - (totalAmount + totalCESS + totalKFC + totalTax);

        savetoCart();
    }

    /**
     * Builds the running-total text by adding each change amount to its stored cart value, with
     * each unit's precision and name; a compound unit shows first and second parts. When both
     * units are compound, no branch matches and the string stays empty.
     */
    private void setQuatityString() {
        qtyString = "";
        if (itemmainUnitType.equals("Simple")) {
            if (itemAltUnit == 0) {
                qtyString = String.format("%." + getUnitDetails(itemMainUnit).noDP + "f", totalmainQty + qtyMain)
                        + " " + getUnitDetails(itemMainUnit).unitName;

            } else {

                if (itemAltUnitType.equals("Simple")) {

                    qtyString = String.format("%." + getUnitDetails(itemMainUnit).noDP + "f", totalmainQty + qtyMain)
                            + " " + getUnitDetails(itemMainUnit).unitName
                            + "=" + String.format("%." + getUnitDetails(itemAltUnit).noDP + "f", totalAltQty + qtyAlt) +
                            " " + getUnitDetails(itemAltUnit).unitName;

                } else {
                    qtyString = String.format("%." + getUnitDetails(itemMainUnit).noDP + "f", totalmainQty + qtyMain) + " " +
                            getUnitDetails(itemMainUnit).unitName + "=" +
                            String.format("%." + getUnitDetails(itemAltUnit).fnoDP + "f", totalaltFQty + qtyAF) + " " +
                            getUnitDetails(getUnitDetails(itemAltUnit).fUnit).unitName + " " +
                            String.format("%." + getUnitDetails(itemAltUnit).snoDP + "f", totalaltSQty + qtyAS) + " " +
                            getUnitDetails(getUnitDetails(itemAltUnit).sUnit).unitName;
                }

            }
        } else {
            if (itemAltUnit == 0) {
                qtyString = String.format("%." + getUnitDetails(itemMainUnit).fnoDP + "f", totalmainFQty + qtyMF)
                        + " " + getUnitDetails(getUnitDetails(itemMainUnit).fUnit).unitName + " "
                        + String.format("%." + getUnitDetails(itemMainUnit).snoDP + "f", totalmainSQty + qtyMS) + " " +
                        getUnitDetails(getUnitDetails(itemMainUnit).sUnit).unitName;
            } else if (itemAltUnitType.equals("Simple")) {
                qtyString = String.format("%." + getUnitDetails(itemMainUnit).fnoDP + "f", totalmainFQty + qtyMF)
                        + " " + getUnitDetails(getUnitDetails(itemMainUnit).fUnit).unitName + " "
                        + String.format("%." + getUnitDetails(itemMainUnit).snoDP + "f", totalmainSQty + qtyMS) + " " +
                        getUnitDetails(getUnitDetails(itemMainUnit).sUnit).unitName + "="
                        + String.format("%." + getUnitDetails(itemAltUnit).noDP + "f", totalAltQty + qtyAlt) +
                        " " + getUnitDetails(itemAltUnit).unitName;
            }
        }
    }

    /**
     * Quantity columns add the change to the stored values, while rate, tax and amount columns are
     * overwritten with figures for the whole new quantity; the unit column is set only when the
     * row is first inserted.
     */
    private void savetoCart() {

        // An add whose thisqty is not positive, such as when no unit rule in updateRate matched,
        // only shows a toast and saves nothing.
        if (thisqty <= 0 && isADD) {
            Toast.makeText(getActivity(), "Please enter valid Quantity", Toast.LENGTH_SHORT).show();
        } else {
            String Query = "";
            if (DBUtils.isItemExistsinCart(dbr, data.id)) {
                Query = "UPDATE CartDetails SET quantity=quantity+" + thisqty + "," +
                        "qtyMF=qtyMF+" + totalmainFQty + "," +
                        "qtyMS=qtyMS+" + totalmainSQty + "," +
                        "qtyAF=qtyAF+" + totalaltFQty + "," +
                        "qtyAS=qtyAS+" + totalaltSQty + "," +
                        "rate=" + rate + "," +
                        "rateInc=" + rateInc + "," +
                        "rateUnit=" + pricelistUnit + "," +
                        "cgstAmt=" + totalCGST + "," +
                        "sgstAmt=" + totalSGST + "," +
                        "cessAmt=" + totalCESS + "," +
                        "kfcAmt=" + totalKFC + "," +
                        "taxAmount=" + totalTax + "," +
                        "totalAmount=" + totalAmount + "," +
                        "totalMainQty=totalMainQty+" + totalmainQty + "," +
                        "totalAltQty=totalAltQty+" + totalAltQty + " " +
                        "WHERE itemId=" + data.id;

                dbw.execSQL(Query);

                ContentValues cv = new ContentValues();
                cv.put("quantityString", qtyString);
                cv.put("rateString", rateString);
                cv.put("rateIncString", rateIncString);

                String selection = "itemId=?";
                String[] selectionArgs = {String.valueOf(data.id)};

                // The display strings are written in a separate update with the item id bound as
                // an argument.
                dbw.update("CartDetails", cv, selection, selectionArgs);

            } else {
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
            // Drops any row whose quantity has reached zero or below, so subtracting the last unit
            // removes the item from the cart.
            dbw.execSQL("Delete from CartDetails WHERE quantity<=0");

            // Reloading puts the new cart quantity into the list, and the host is then told to
            // refresh its banners.
            refreshList();

            if (mListener != null) {
                mListener.onRefreshbanners();
            }


        }
    }

    /**
     * Holder for one UnitMaster row as read by getUnitDetails: precision and type of the unit and
     * its components, the component masterIds, and conversion, meaning the number of second-part
     * units in one first-part unit as used in udpateTotal.
     */
    private class UnitDetails {
        public int noDP;
        public String unitType;
        public int fnoDP;
        public String funitType;
        public int snoDP;
        public String sunitType;
        public double conversion;
        public int fUnit, sUnit;
        public String unitName;
    }

}
