/*
 * Shows one product group's subgroups and items, filtered by a name search, and lets the user step
 * an item's cart quantity up or down by one unit. Subgroups fill a ListView and items fill a
 * RecyclerView, both from raw SQLite cursors that refreshList rebuilds on creation, on each search
 * edit and after each cart change. A cart step runs a fixed chain over shared fields:
 * setQuantityFields loads the item's units, tax rates and current cart row, and udpateTotal
 * converts the step into main and alternate unit amounts. Then updateRate picks the price slab and
 * works out rate and taxes, and savetoCart writes CartDetails. The host activity must implement
 * OnFragmentInteractionListener, which receives item selections and a call after each cart write.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.activity.RateChartActivity;
import in.velletec.app.mclientpro.adapter.ItemListAdapter;
import in.velletec.app.mclientpro.adapter.ItemListRecycleAdapter;
import in.velletec.app.mclientpro.datatypes.ItemListDataHolder;
import in.velletec.app.mclientpro.datatypes.ItemUnitData;
import in.velletec.app.mclientpro.helper.Utils;
import in.velletec.app.teamaddonsdatabase.helper.DBUtils;
import in.velletec.app.teamaddonsdatabase.sharedprefdb.SPDBUtils;

import java.util.ArrayList;

public class ItemListByGroup extends Fragment implements AdapterView.OnItemClickListener , ItemListRecycleAdapter.OnCartDetailsListner{

    /**
     * Bundle keys used by newInstance and read back in onCreate; the key strings only have to
     * match each other.
     */
    private static final String ARG_GROUP_ID = "droupId";
    private static final String ARG_NAME_SEARCH = "nameSearch";

    private int groupId;
    private String nameSearch;

    /**
     * Shared database handles taken from the application object: dbr serves every query here and
     * dbw only the CartDetails writes; this fragment never closes them.
     */
    private SQLiteDatabase dbr,dbw;
    /**
     * Latest cursors for the subgroup list and the item grid; each refreshList call replaces both.
     */
    private Cursor crGroup =null, crItems= null;

    private ListView listView;
    private RecyclerView gridView;
    private ItemListAdapter adapter;
    private ItemListRecycleAdapter adaptergrid;
    private EditText etSearch;
    private OnFragmentInteractionListener mListener;


    /**
     * isADD holds the direction of the cart step in progress; udpateTotal negates every step
     * amount when it is false.
     */
    private boolean isTaxEnable,isInSameCountry,isADD;
    private ItemListDataHolder data;
    private ArrayList<ItemUnitData> unitData;
    /**
     * UnitId, UnitNoDp, UnitType, UnitConversion and secNoDP describe the unit picked for the
     * step, while the item-prefixed fields describe the item's own main and alternate units;
     * setQuantityFields fills both sets before any arithmetic runs.
     */
    private int UnitId, UnitNoDp, QtyUnit,itemMainUnit,itemAltUnit,pricelistUnit,secNoDP;
    private String UnitName, UnitType,itemmainUnitType, SUnit, FUnit, itemAltUnitType, qtyString, rateString, rateIncString;
    private boolean isMainUnit;
    private double UnitConversion,itemconversion,itemdenom;
    /**
     * Qty and the qtyM/qtyA fields hold what the cart row already contains, and the total fields
     * hold only the current step, so later code adds the two to get the resulting line.
     */
    private double Qty, VAT, CGST, SGST, IGST, CESS, KFC, qtyMain, qtyAlt, qtyMF, qtyMS, qtyAF, qtyAS, rate, rateInc, totalmainFQty, totalmainSQty, totalmainQty, totalAltQty, totalaltFQty, totalaltSQty, totalAmount;
    private double totalCESS, totalKFC, totalCGST, totalSGST, totalTax,thisqty,roundoff,totalQty;


    /**
     * Android recreates fragments through this no-argument constructor, so the group id and search
     * text have to travel in the arguments bundle built by newInstance.
     */
    public ItemListByGroup() {
        // Required empty public constructor
    }

    /**
     * Storing the values as arguments rather than fields lets them survive the fragment being
     * recreated by the system.
     */
    public static ItemListByGroup newInstance(int groupId, String nameSearch) {
        ItemListByGroup fragment = new ItemListByGroup();
        Bundle args = new Bundle();
        args.putInt(ARG_GROUP_ID, groupId);
        args.putString(ARG_NAME_SEARCH, nameSearch);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            groupId = getArguments().getInt(ARG_GROUP_ID);
            nameSearch = getArguments().getString(ARG_NAME_SEARCH);
        }
        // Both handles must be set here, before onCreateView runs any query through refreshList.
        dbr= MClientProAppliction.dbr;
        dbw= MClientProAppliction.dbw;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v= inflater.inflate(R.layout.fragment_item_by_group, container, false);
        isTaxEnable= DBUtils.istaxEnabled(dbr);
        isInSameCountry=DBUtils.isInSameCountry(dbr);
        listView=(ListView)v.findViewById(R.id.listView);
        etSearch=(EditText)v.findViewById(R.id.etSearch);
        gridView= (RecyclerView) v.findViewById(R.id.gridView);

        // The saved list mode chooses a staggered grid (three columns on a tablet, two otherwise)
        // or a plain vertical list for the same item adapter.
        boolean isgrid=SPDBUtils.getItemListModeIsGrid(getActivity());

        int spancount= Utils.isTablet(getActivity())?3:2;
        gridView.setLayoutManager(isgrid? new StaggeredGridLayoutManager(spancount, StaggeredGridLayoutManager.VERTICAL):new LinearLayoutManager(getActivity()));

        // The text goes into the search box before the TextWatcher is attached below, so it does
        // not fire a second refresh; both branches then load the lists with the current
        // nameSearch.
        if(!nameSearch.trim().equals("") && nameSearch.length()>0)
        {
            etSearch.setText(nameSearch);
            refreshList();
        }else
            refreshList();

        // These adapters replace the ones refreshList created in its else branch, and only here
        // does the grid adapter get this fragment as its cart listener; later refreshes keep this
        // adapter and swap its cursor instead.
        adapter =new ItemListAdapter(getActivity(), crGroup);
        adaptergrid =new ItemListRecycleAdapter(getActivity(), crItems);
        adaptergrid.setOnCartDetailsListner(this);
        listView.setAdapter(adapter);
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
                // Single quotes are doubled because the search text is pasted inside a quoted LIKE
                // pattern in refreshList, so typing it's searches for it''s in SQL.
                ItemListByGroup.this.nameSearch=s.toString().trim().replace("'","''");
                refreshList();
            }
        });
        // Only subgroup rows in the ListView arrive through onItemClick; taps on items in the grid
        // come back through onItemClickLisner.
        listView.setOnItemClickListener(this);
        return v;
    }

    private void refreshList() {
        // Lists child groups of groupId whose name matches, with a count of their items; the
        // constant columns pad the row to the same fifteen columns the item query returns. Because
        // im.active='Yes' sits in WHERE, a subgroup without active items produces no row despite
        // the LEFT JOIN.
        String strsqlgroup="SELECT gm._id,masterId,groupName,gm.localName,parent,'Yes' as isGrp, COUNT (im.itemId) as itemCount,'','',0,'',0,0,0,0 FROM GroupMaster gm LEFT JOIN ItemMaster im on gm.masterId=im.groupId WHERE parent=" + groupId + " and groupName LIKE '%" + nameSearch + "%' and im.active='Yes' GROUP BY im.groupId ORDER BY isGrp desc,groupName";
        // For each active matching item, t finds the latest price date not after today and r picks
        // the lowest ItemPrice _id on that date, giving the displayed rate and unit. ec counts the
        // price rows (slabs) on that date, and cd adds the cart quantity and unit, both 0 when the
        // item is not in the cart.
        String strsqlItems="SELECT i._id,i.itemId,i.itemName,i.localName,i.groupId,'No' as isGrp,0 as itemCount,i.image,i.stockUpdated,e.rate,ume.unitName,e.unit,ec.priceCount,ifnull(cd.quantity,0) qty,ifnull(cd.unit,0) qtyUnit FROM ItemMaster i left join  " +
                "(SELECT t.ItemId,t.appDate,min(_ID) mid from (Select ItemID, Max(AppDate) appDate from ItemPrice where  date(AppDate) <= date('now') group by ItemID order by itemId, AppDate desc) t  LEFT JOIN ItemPrice i on i.ItemId=t.ItemId and date(i.appDate)=date(t.appDate) group By t.ItemId,t.appDate) r " +
                "on i.itemId = r.itemId LEFT join ItemPrice e on i.itemId = e.itemId and r.mid = e._id " +
                "LEFT Join UnitMaster ume on e.unit=ume.masterId LEFT join (select ip.itemId,Count(_id) priceCount From ItemPrice ip,(SELECT t.ItemId,t.appDate,min(_ID) mid from " +
                "(Select ItemID, Max(AppDate) appDate from ItemPrice where  date(AppDate) <= date('now') group by ItemID order by itemId, AppDate desc) t " +
                "LEFT JOIN ItemPrice i on i.ItemId=t.ItemId and date(i.appDate)=date(t.appDate) group By t.ItemId,t.appDate) r " +
                "Where ip.itemId=r.itemId and date(ip.appDate)=date(r.appDate) group by ip.itemId) " +
                " ec  on i.itemId=ec.itemId LEFT JOIN (Select itemId,quantity,unit From CartDetails )cd ON i.itemId=cd.itemId WHERE i.groupId=" + groupId + " and i.active='Yes' and i.itemName LIKE '%" + nameSearch + "%'";

        crGroup = dbr.rawQuery(strsqlgroup, null);
        crItems = dbr.rawQuery(strsqlItems, null);

        // Once both adapters exist, swapping cursors keeps the listener registered in
        // onCreateView; the else branch only runs on the first call, before those adapters are
        // built.
        if(adapter!=null && adaptergrid!=null){
            adapter.changeCursor(crGroup);
            adaptergrid.changeCursor(crItems);
            listView.invalidate();
            gridView.invalidate();
        }else {
            adapter =new ItemListAdapter(getActivity(), crGroup);
            adaptergrid =new ItemListRecycleAdapter(getActivity(), crItems);
            listView.setAdapter(adapter);
            gridView.setAdapter(adaptergrid);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host has to implement the interface; any other context fails fast here rather than
        // on the first selection.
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on each ListView row carrying its ItemListDataHolder as a view tag under
        // R.id.data_holder.
        ItemListDataHolder dh = (ItemListDataHolder) view.getTag(R.id.data_holder);
        if (mListener != null) {
            // Passes the current search text along; after any edit it is the quote-doubled form
            // stored by the TextWatcher.
            mListener.onListViewFieldSelect(dh,nameSearch);
        }
    }

    @Override
    public void onAddCart(ItemListDataHolder data) {
        this.data = data;
        // Each press adds exactly one of the item's selected unit; onSubCart sends the same step
        // with isADD false.
        updateAddItem(true, 1);
    }

    @Override
    public void onSubCart(ItemListDataHolder data) {
        this.data = data;
        updateAddItem(false, 1);
    }

    @Override
    public void onRateChart(ItemListDataHolder dataHolder) {
        Intent intent = new Intent(getActivity(), RateChartActivity.class);
        // The whole data holder rides in the intent under the key itemSelected for
        // RateChartActivity to read.
        intent.putExtra("itemSelected", dataHolder);
        getActivity().startActivity(intent);
    }

    @Override
    public void onItemClickLisner(ItemListDataHolder dataHolder) {
        if (mListener != null) {
            mListener.onListViewFieldSelect(dataHolder,nameSearch);
        }
    }

    /**
     * The order matters: setQuantityFields sets the unit fields that udpateTotal divides and
     * compares with, and udpateTotal ends by calling updateRate, which saves the cart.
     */
    private void updateAddItem(boolean isadd,double qty)
    {
        setQuantityFields();
        isADD=isadd;
        udpateTotal(qty);
    }

    /**
     * Converts a step given in the selected unit into both the item's main and alternate units,
     * splitting compound units into first-unit and second-unit parts. The totals are in second
     * units, so with a conversion of 12 a quantity of 25 gives F=2, S=1 and a total of 2*12+1=25,
     * and a step of 1 gives F=0, S=1 and a total of 1.
     */
    private void udpateTotal(double quantity){

        totalmainFQty=0;totalmainSQty=0;totalaltFQty=0;totalaltSQty=0;totalQty=0;totalAltQty=0;totalmainQty=0;
        if (UnitId == itemMainUnit) {
            if (UnitType.equals("Simple")) {
                totalmainFQty = Utils.round(quantity, UnitNoDp);
                totalmainQty = totalmainFQty;
            } else {
                totalmainFQty = (int)(quantity/UnitConversion);
                totalmainFQty = Utils.round(totalmainFQty, UnitNoDp);
                totalmainSQty=Utils.round(quantity%UnitConversion,secNoDP);
                totalmainQty = totalmainFQty * UnitConversion + totalmainSQty;
            }

            // Alternate amount is main times conversion over denom; with conversion 1 and denom
            // 12, a main total of 24 gives 24*1/12=2.
            if (itemAltUnit != 0) {
                UnitDetails altUnitData = getUnitDetails(itemAltUnit);
                totalAltQty = (totalmainQty * itemconversion) / itemdenom;
                if (altUnitData.unitType.equals("Simple")) {
                    totalAltQty = Utils.round(totalAltQty, altUnitData.fnoDP);
                }else {
                    totalAltQty = Utils.round(totalAltQty, altUnitData.snoDP);
                }

                if (itemAltUnitType.equals("Simple")) {
                    totalaltFQty = totalAltQty;
                    totalaltSQty = 0;
                } else {
                    // A compound alternate unit is split the same way: the whole first units come
                    // from integer division, and the remainder is what is left in second units.
                    totalaltFQty = (int)(totalAltQty/altUnitData.conversion);
                    totalaltFQty = Utils.round(totalaltFQty, altUnitData.noDP);
                    totalaltSQty = totalAltQty - (totalaltFQty * altUnitData.conversion);
                    totalaltSQty = Utils.round(totalaltSQty, altUnitData.snoDP);
                }

            }

        } else {
            // The selected unit is the alternate one, so the same split applies to the alternate
            // side and the main amount is derived back from it.
            if (UnitType.equals("Simple")) {
                totalaltFQty = Utils.round(quantity, UnitNoDp);
                totalAltQty = totalaltFQty;
            } else {
                totalaltFQty = (int)(quantity/UnitConversion);
                totalaltFQty = Utils.round(totalaltFQty, UnitNoDp);
                totalaltSQty=Utils.round(quantity%UnitConversion,secNoDP);
                totalAltQty = totalaltFQty * UnitConversion + totalaltSQty;
            }

            if (itemAltUnit != 0) {
                UnitDetails mainUnitData = getUnitDetails(itemMainUnit);
                // Inverse of the main-to-alternate formula: alternate 2 with denom 12 and
                // conversion 1 gives 2*12/1=24 main.
                totalmainQty = (totalAltQty * itemdenom) / itemconversion;

                if (mainUnitData.unitType.equals("Simple")) {
                    totalmainQty = Utils.round(totalmainQty, mainUnitData.fnoDP);
                }else {
                    totalmainQty = Utils.round(totalmainQty, mainUnitData.snoDP);
                }

                if (itemmainUnitType.equals("Simple")) {
                    totalmainFQty = totalmainQty;
                    totalmainSQty = 0;
                } else {
                    totalmainFQty = (int)(totalmainQty/mainUnitData.conversion);
                    totalmainFQty = Utils.round(totalmainFQty, mainUnitData.noDP);
                    totalmainSQty=Utils.round(totalmainQty-(totalmainFQty*mainUnitData.conversion),mainUnitData.snoDP);
                }
            }
        }

        totalQty = totalmainQty ;
        // For a subtract step every amount turns negative, so the additive UPDATE in savetoCart
        // lowers the cart row instead of raising it.
        if(!isADD){
            totalQty=totalQty*-1;
            totalmainQty=totalmainQty*-1;
            totalmainFQty=totalmainFQty*-1;
            totalmainSQty=totalmainSQty*-1;
            totalAltQty=totalAltQty*-1;
            totalaltFQty=totalaltFQty*-1;
            totalaltSQty=totalaltSQty*-1;
        }
        updateRate();
    }

    /**
     * Besides copying the chosen unit, this loads its decimals, its conversion, and the names of
     * its first and second component units; when no UnitMaster row matches, those fields keep
     * their earlier values.
     */
    private void setUnitSelection(ItemUnitData currentSelection) {
        UnitId = currentSelection.id;
        UnitName = currentSelection.unitName;
        UnitType = currentSelection.unitType;
        isMainUnit = currentSelection.isMainUnit;

        String strsql = "SELECT a.NoDP,b.unitName firstUnit,a.conversion,c.unitName secondUnit,c.NoDp secNoDP From UnitMaster a left join UnitMaster b on a.firstUnit=b.masterId left join UnitMaster c on a.secondUnit=c.masterId WHERE a.masterId=" + currentSelection.id;
        Cursor cr = dbr.rawQuery(strsql, null);
        if (cr != null && cr.getCount() > 0) {
            cr.moveToFirst();
            UnitNoDp = cr.getInt(0);
            FUnit = cr.getString(1);
            SUnit = cr.getString(3);
            secNoDP = cr.getInt(4);
            UnitConversion = cr.getDouble(2);
        }
        cr.close();
    }

    private void setQuantityFields() {
        // Item row joined with its main and alternate units and, through a LEFT JOIN, its cart
        // row, so the item loads whether or not it is already in the cart.
        String sql="Select i._id,i.itemId,itemName,localName,mainUnit,u.unitName mUnit,u.unitType mUT," +
                "altUnit,u2.unitName aUnit,u2.unitType aUT,i.denom,i.conversion,i.VAT,i.CGST,i.SGST,i.IGST,i.CESS,i.kfc,c.quantity,c.unit," +
                "c.qtyMF,c.qtyMS,c.qtyAF,c.qtyAS,c.rate,c.rateInc,c.rateUnit,c.totalMainQty,c.totalAltQty " +
                "FROM ItemMaster i " +
                "LEFT JOIN UnitMaster u ON i.mainUnit=u.masterId " +
                "LEFT JOIN UnitMaster u2 ON i.altUnit=u2.masterId LEFT JOIN CartDetails c ON i.itemId=c.ItemId " +
                "WHERE i.ItemId="+data.id;

        Cursor cr= dbr.rawQuery(sql,null);
        if(cr!=null && cr.getCount()>0)
        {
            cr.moveToFirst();
            unitData=  new ArrayList<>();
            // Index 0 is always the main unit; the alternate unit is added at index 1 only when
            // altUnit is nonzero.
            unitData.add(new ItemUnitData(cr.getInt(4),cr.getString(5),cr.getString(6),true));
            if(cr.getInt(7)!=0)
                unitData.add(new ItemUnitData(cr.getInt(7),cr.getString(8),cr.getString(9),false));
            itemMainUnit=cr.getInt(4);
            itemmainUnitType=cr.getString(6);
            itemAltUnit=cr.getInt(7);
            itemAltUnitType=cr.getString(9);
            itemdenom=cr.getDouble(10);
            itemconversion=cr.getDouble(11);
            VAT=cr.getDouble(12);
            CGST=cr.getDouble(13);
            SGST=cr.getDouble(14);
            IGST=cr.getDouble(15);
            CESS=cr.getDouble(16);
            KFC=cr.getDouble(17);
            Qty=cr.getDouble(18);
            QtyUnit=cr.getInt(19);
            qtyMF=cr.getDouble(20);
            qtyMS=cr.getDouble(21);
            qtyAF=cr.getDouble(22);
            qtyAS=cr.getDouble(23);
            rate=cr.getDouble(24);
            rateInc=cr.getDouble(25);
            qtyMain=cr.getDouble(27);
            qtyAlt=cr.getDouble(28);

            int position=0;
            // The step unit is the holder's qtyUnitId when set, otherwise its unitId, otherwise
            // the main unit at index 0.
            if(data.qtyUnitId>0)
                position=getPositionUnit(data.qtyUnitId);
            else if(data.unitId>0)
                position=getPositionUnit(data.unitId);
            setUnitSelection(unitData.get(position));
        }
        cr.close();
    }

    /**
     * Returns the index of the matching unit id, or 0 (the main unit) when the list is null, empty
     * or has no match.
     */
    private int getPositionUnit(int unit)
    {
        if(unitData != null && unitData.size()>0)
            for(int p=0;p<unitData.size();p++)
            {
                if(unitData.get(p).id==unit)
                    return p;
            }
        return 0;
    }

    /**
     * Returns null when no UnitMaster row has this masterId; every caller in this class uses the
     * result directly, so each relies on the id existing.
     */
    private UnitDetails getUnitDetails(int id) {

        String strsql = "SELECT a.NoDP,a.unitType,b.unitType fUnitType,b.NoDp fnoDP,a.conversion,c.unitType sUnitType,c.NoDp secNoDP,a.firstUnit,a.secondUnit,a.unitName From UnitMaster a left join UnitMaster b on a.firstUnit=b.masterId left join UnitMaster c on a.secondUnit=c.masterId WHERE a.masterId=" + id;
        Cursor cr = dbr.rawQuery(strsql, null);
        UnitDetails ud = null;
        if (cr != null && cr.getCount() > 0) {
            cr.moveToFirst();
            ud = new UnitDetails();
            ud.noDP = cr.getInt(0);
            ud.unitType = cr.getString(1);
            ud.fnoDP = cr.getInt(3);
            ud.funitType = cr.getString(2);
            ud.conversion = cr.getDouble(4);
            ud.sunitType = cr.getString(5);
            ud.snoDP = cr.getInt(6);
            ud.fUnit=cr.getInt(7);
            ud.sUnit=cr.getInt(8);
            ud.unitName=cr.getString(9);
        }
        cr.close();
        return ud;
    }

    /**
     * Per-unit metadata: noDP and unitType belong to the unit itself, and fnoDP/snoDP,
     * funitType/sunitType and fUnit/sUnit describe its first and second component units, with
     * conversion being how many second units make one first unit.
     */
    private class UnitDetails {
        public int noDP;
        public int fnoDP;
        public int snoDP;
        public String unitType;
        public String funitType;
        public String sunitType;
        public double conversion;
        public int fUnit;
        public int sUnit;
        public String unitName;
    }


    /**
     * Finds the quantity in the price list's unit and the resulting cart total, then picks the
     * matching price slab. It separates tax from the rate or adds it on, computes tax amounts over
     * the whole cart line, and finally calls savetoCart.
     */
    private void updateRate(){

        thisqty=0;pricelistUnit=0;
        // Uses the same latest-date, lowest-id selection as the item list to find the unit the
        // current price row is set in; pricelistUnit stays 0 when no row is returned.
        String sq="SELECT ip.unit From (Select i.itemId,e.unit from ItemMaster i left join " +
                "(SELECT t.ItemId,t.appDate,min(_ID) mid from (Select ItemID, Max(AppDate) appDate from ItemPrice where  date(AppDate) <= date('now') group by ItemID order by itemId, AppDate desc) t " +
                "LEFT JOIN ItemPrice i on i.ItemId=t.ItemId and date(i.appDate)=date(t.appDate) group By t.ItemId,t.appDate) r " +
                "on i.itemId = r.itemId  LEFT join ItemPrice e on i.itemId = e.itemId and r.mid = e._id Left join UnitMaster ume on e.unit=ume.masterId) ip " +
                "WHERE ip.itemId="+data.id;

        Cursor priceUnit=dbr.rawQuery(sq,null);
        if(priceUnit!=null  && priceUnit.getCount()>0)
        {
            priceUnit.moveToFirst();
            pricelistUnit= priceUnit.getInt(0);
        }
        priceUnit.close();

        // Pick the quantity expressed in the unit the price list is defined in
        if(pricelistUnit!=0)
        {
            // For a simple main unit, the main total is used when prices are per main unit, and
            // the alternate total is used when prices are in another unit but the step was in the
            // main unit. For a compound main unit, the main total already counts second units, so
            // it fits a price list set in that second unit.
            if(itemmainUnitType.equals("Simple") )
            {
                if(itemMainUnit==pricelistUnit)
                    thisqty=totalmainQty;
                else if(UnitId==itemMainUnit)
                    thisqty=totalAltQty;
            }else if(itemmainUnitType.equals("Compound"))
            {
                UnitDetails mainUnit=getUnitDetails(itemMainUnit);
                if(mainUnit.sUnit==pricelistUnit)
                    thisqty=totalmainQty;

            }
            // Still 0 means the main side did not match, so the alternate side is tried; a
            // subtract step gives a negative and thus nonzero thisqty.
            if(thisqty==0 && itemAltUnit!=0)
            {   if(itemAltUnitType.equals("Simple")){
                if(itemAltUnit==pricelistUnit)
                    thisqty=totalAltQty;
                else if(UnitId==itemAltUnit)
                    thisqty=totalmainQty;
            }else
                    thisqty=totalAltQty;
            }
        }else {
            // Without a priced unit the quantity in the step's own unit is used.
            if(itemMainUnit==UnitId)
                thisqty=totalmainQty;
            else
                thisqty=totalAltQty;
        }

        setQuatityString();
        String sql="";
        // A step that would empty the line has no slab to look up, so the rate comes from the
        // current price row directly.
        if(thisqty+Qty==0)
            sql="Select i.itemId,e.rate, ume.unitName from ItemMaster i left join " +
                    "(SELECT t.ItemId,t.appDate,min(_ID) mid from (Select ItemID, Max(AppDate) appDate from ItemPrice where  date(AppDate) <= date('now') group by ItemID order by itemId, AppDate desc) t " +
                    " LEFT JOIN ItemPrice i on i.ItemId=t.ItemId and date(i.appDate)=date(t.appDate) group By t.ItemId,t.appDate) r " +
                    "on i.itemId = r.itemId  LEFT join ItemPrice e on i.itemId = e.itemId and r.mid = e._id Left join UnitMaster ume on e.unit=ume.masterId " +
                    "where i.itemId=?";
        else
            sql="SELECT ip.itemId,ip.rate,um.unitName From (select ip._id,ip.itemId,ip.fromQty,ip.toQty,ip.rate,ip.unit From ItemPrice ip,(Select ItemID, Max(AppDate) appDate from ItemPrice where  date(AppDate) <= date('now') group by ItemID order by itemId, AppDate desc) r Where ip.itemId=r.itemId and date(ip.appDate)=date(r.appDate)) ip left join UnitMAster um ON um.masterId=ip.unit  WHERE (fromQty=0 or fromQty <="+ (thisqty+Qty) +") And (toQty=0 Or toQty >" + (thisqty+Qty) + ") and ip.itemId=?";

        Cursor priceCr= dbr.rawQuery(sql,new String[]{String.valueOf(data.id)});
        rate=0;rateInc=0;
        String puName="";
        // Fallback unit name and rateUnit: the step unit itself when simple, otherwise its second
        // component unit. This replaces the price unit read at the top, and a found price row
        // later replaces only puName.
        if(itemMainUnit==UnitId )
        {
            if(itemmainUnitType.equals("Simple"))
            {
                puName=getUnitDetails(itemMainUnit).unitName;
                pricelistUnit=itemMainUnit;
            }else
            {
                puName=getUnitDetails(getUnitDetails(itemMainUnit).sUnit).unitName;
                pricelistUnit=getUnitDetails(itemMainUnit).sUnit;
            }
        }else {
            if(itemAltUnitType.equals("Simple"))
            {
                puName=getUnitDetails(itemAltUnit).unitName;
                pricelistUnit=itemAltUnit;
            }else
            {
                puName=getUnitDetails(getUnitDetails(itemAltUnit).sUnit).unitName;
                pricelistUnit=getUnitDetails(itemAltUnit).sUnit;
            }
        }
        if(priceCr!=null && priceCr.getCount()>0)
        {
            priceCr.moveToFirst();
            rate=priceCr.getDouble(1);
            puName=priceCr.getString(2);
            double gstvat=0,kfc=0;
            // Tax and KFC apply only when isInSameCountry; the rate set by DBUtils.getGSTVAT
            // decides whether IGST or VAT is used.
            if(isInSameCountry)
            {
                if(DBUtils.getGSTVAT(dbr).equals("GST"))
                    gstvat=IGST;
                else if(DBUtils.getGSTVAT(dbr).equals("VAT"))
                    gstvat=VAT;
                if(DBUtils.isKFCApplicable(dbr) && DBUtils.isKFCApplicableParty(dbr))
                    kfc=KFC;
            }
            // An inclusive price has tax taken out: 118 at 18% gives 118 - 118*18/118 = 100, and
            // the full price is kept as rateInc.
            if(!DBUtils.getPriceListType(dbr).equals("Exclusive")){
                if(DBUtils.getGSTVAT(dbr).equals("GST"))
                    gstvat=IGST;
                else if(DBUtils.getGSTVAT(dbr).equals("VAT"))
                    gstvat=VAT;
                rateInc=priceCr.getDouble(1);
                rate=rate-((rate*(gstvat+kfc))/(100+gstvat+kfc));
                // Rounds to noDecimal places: with 2, 12.3456 becomes 1234.56, then 1235 after
                // Math.round, then 12.35.
                rate=Math.round(rate * Math.pow(10,MClientProAppliction.noDecimal))/Math.pow(10,MClientProAppliction.noDecimal);
            }else {
                rate=priceCr.getDouble(1);
                // Adds tax to an exclusive price: 100 at 18% gives 100 + 1800/100 = 118.
                rateInc=rate+((rate*(gstvat+kfc))/100);
                rateInc=Math.round(rateInc * Math.pow(10,MClientProAppliction.noDecimal))/Math.pow(10,MClientProAppliction.noDecimal);
            }
        }
        priceCr.close();
        // Display strings such as 12.50/Box, with the decimals from MClientProAppliction.noDecimal
        // and the unit name from the price row or the fallback.
        rateString=String.format("%."+MClientProAppliction.noDecimal+"f",rate)+"/"+puName;
        rateIncString=String.format("%."+MClientProAppliction.noDecimal+"f",rateInc)+"/"+puName;
        totalCESS=0;totalKFC=0;totalCGST=0;totalSGST=0;totalTax=0;
        roundoff=0;
        // Each tax is a percentage of the whole line, existing cart quantity plus this step, times
        // rate, rounded as above; outside isInSameCountry all stay 0. With 10 at 100 and IGST 18
        // the tax is 180, or CGST 9 plus SGST 9 giving 90+90 when DBUtils.isIGST is false.
        if(isInSameCountry) {
            totalCESS=Math.round(((thisqty+Qty)*rate)*CESS/100 * Math.pow(10,MClientProAppliction.noDecimal))/Math.pow(10,MClientProAppliction.noDecimal);
            if(DBUtils.isKFCApplicable(dbr) && DBUtils.isKFCApplicableParty(dbr))
                totalKFC=Math.round(((thisqty+Qty)*rate)*KFC/100 * Math.pow(10,MClientProAppliction.noDecimal))/Math.pow(10,MClientProAppliction.noDecimal);
            if (DBUtils.getGSTVAT(dbr).equals("GST")) {

                totalTax=Math.round(((thisqty+Qty)*rate)*IGST/100 * Math.pow(10,MClientProAppliction.noDecimal))/Math.pow(10,MClientProAppliction.noDecimal);
                if(!DBUtils.isIGST(dbr)) {
                    totalCGST= Math.round(((thisqty+Qty)*rate)*CGST/100 * Math.pow(10,MClientProAppliction.noDecimal))/Math.pow(10,MClientProAppliction.noDecimal);
                    totalSGST=Math.round(((thisqty+Qty)*rate)*SGST/100 * Math.pow(10,MClientProAppliction.noDecimal))/Math.pow(10,MClientProAppliction.noDecimal);
                    totalTax=totalCGST+totalSGST;
                }
            } else if (DBUtils.getGSTVAT(dbr).equals("VAT")) {
                totalTax=Math.round(((thisqty+Qty)*rate)*VAT/100 * Math.pow(10,MClientProAppliction.noDecimal))/Math.pow(10,MClientProAppliction.noDecimal);
            }

        }
        // Amounts cover the full resulting line, so savetoCart overwrites them while it only
        // increments the quantities.
        totalAmount=((thisqty+Qty)*rate);
        // Difference to the nearest whole amount: a line of 1000.40 plus 180 tax rounds to 1180,
        // giving -0.40.
        roundoff=Math.round(totalAmount+totalCESS+totalKFC+totalTax);
        roundoff=roundoff-(totalAmount+totalCESS+totalKFC+totalTax);

        savetoCart();

    }

    /**
     * Builds the display text of the resulting line, step amounts plus what the cart already
     * holds. A simple unit shows as its amount and name, and a compound one as first and second
     * parts such as 2 Box 1 Pcs, with an = between the main and alternate forms.
     */
    private void setQuatityString(){
        qtyString="";
        if(itemmainUnitType.equals("Simple")){
            if(itemAltUnit==0)
                qtyString=String.format("%."+(getUnitDetails(itemMainUnit).noDP)+"f", (totalmainQty+qtyMain))+" "+ getUnitDetails(itemMainUnit).unitName;
            else{
                if(itemAltUnitType.equals("Simple"))
                    qtyString=String.format("%."+(getUnitDetails(itemMainUnit).noDP)+"f",(totalmainQty+qtyMain))+" "+getUnitDetails(itemMainUnit).unitName+"="+String.format("%."+(getUnitDetails(itemAltUnit).noDP)+"f",(totalAltQty+qtyAlt))+" "+getUnitDetails(itemAltUnit).unitName;
                else
                    qtyString=String.format("%."+(getUnitDetails(itemMainUnit).noDP)+"f",(totalmainQty+qtyMain))+" "+getUnitDetails(itemMainUnit).unitName+"="+String.format("%."+(getUnitDetails(itemAltUnit).fnoDP)+"f",(totalaltFQty+qtyAF))+" "+getUnitDetails(getUnitDetails(itemAltUnit).fUnit).unitName+" "+String.format("%."+getUnitDetails(itemAltUnit).snoDP+"f",(totalaltSQty+qtyAS))+" "+getUnitDetails(getUnitDetails(itemAltUnit).sUnit).unitName;
            }
        }else
        {
            if(itemAltUnit==0)
                qtyString=String.format("%."+(getUnitDetails(itemMainUnit).fnoDP)+"f",(totalmainFQty+qtyMF))+" "+getUnitDetails(getUnitDetails(itemMainUnit).fUnit).unitName+" "+String.format("%."+getUnitDetails(itemMainUnit).snoDP+"f",(totalmainSQty+qtyMS))+" "+getUnitDetails(getUnitDetails(itemMainUnit).sUnit).unitName;
            else {
                if(itemAltUnitType.equals("Simple"))
                    qtyString=String.format("%."+(getUnitDetails(itemMainUnit).fnoDP)+"f",(totalmainFQty+qtyMF))+" "+getUnitDetails(getUnitDetails(itemMainUnit).fUnit).unitName+" "+String.format("%."+getUnitDetails(itemMainUnit).snoDP+"f",(totalmainSQty+qtyMS))+" "+getUnitDetails(getUnitDetails(itemMainUnit).sUnit).unitName+"="+String.format("%."+(getUnitDetails(itemAltUnit).noDP)+"f",(totalAltQty+qtyAlt))+" "+getUnitDetails(itemAltUnit).unitName;
            }
        }

    }
    private void savetoCart()
    {
        // An add step whose thisqty stayed at 0, for example when no unit case in updateRate
        // matched, is refused with the toast instead of being saved; subtract steps always go
        // through.
        if(!(thisqty <= 0 && isADD)) {

            if(DBUtils.isItemExistsinCart(dbr,data.id))
            {
                // Quantities are added onto the stored ones, while rate, rate unit, taxes and
                // totalAmount are replaced, because updateRate already computed them for the whole
                // line.
                String strupdate="UPDATE CartDetails SET quantity=quantity+"+thisqty+"," +
                        "qtyMF=qtyMF+"+totalmainFQty+",qtyMS=qtyMS+"+totalmainSQty+",qtyAF=qtyAF+"+totalaltFQty+",qtyAS=qtyAS+"+totalaltSQty+",rate="+rate+",rateInc="+rateInc+",rateUnit="+pricelistUnit+"," +
                        "cgstAmt="+totalCGST+",sgstAmt="+totalSGST+",cessAmt="+totalCESS+",kfcAmt="+totalKFC+",taxAmount="+totalTax+",totalAmount="+totalAmount+",totalMainQty=totalMainQty+"+totalmainQty+"" +
                        ",totalAltQty=totalAltQty+"+totalAltQty+" WHERE itemId="+data.id;
                dbw.execSQL(strupdate);

                // The display strings are written separately through ContentValues, so their text
                // is bound as values and not pasted into the SQL.
                ContentValues cv= new ContentValues();
                cv.put("quantityString",qtyString);
                cv.put("rateString",rateString);
                cv.put("rateIncString",rateIncString);
                dbw.update("CartDetails",cv,"itemId=?",new String[]{String.valueOf(data.id)});


            }else{
                ContentValues cv=new ContentValues();
                cv.put("itemId",data.id);
                cv.put("quantity",thisqty);
                // A new row records the step's unit as the cart unit, which the item list later
                // reads back as qtyUnit.
                cv.put("unit",UnitId);
                cv.put("qtyMF",totalmainFQty);
                cv.put("qtyMS",totalmainSQty);
                cv.put("qtyAF",totalaltFQty);
                cv.put("qtyAS",totalaltSQty);
                cv.put("rate",rate);
                cv.put("rateInc",rateInc);
                cv.put("rateUnit",pricelistUnit);
                cv.put("cgstAmt",totalCGST);
                cv.put("sgstAmt",totalSGST);
                cv.put("cessAmt",totalCESS);
                cv.put("kfcAmt",totalKFC);
                cv.put("taxAmount",totalTax);
                cv.put("totalAmount",totalAmount);
                cv.put("totalMainQty",totalmainQty);
                cv.put("totalAltQty",totalAltQty);
                cv.put("quantityString",qtyString);
                cv.put("rateString",rateString);
                cv.put("rateIncString",rateIncString);

                dbw.insert("CartDetails",null,cv);
            }
            // Removes lines a subtract step brought to zero or below, including a negative row
            // inserted when subtracting an item that was not in the cart.
            dbw.execSQL("Delete from CartDetails WHERE quantity<=0");
            // Reloading both lists makes the item grid show the new cart quantity; the host then
            // refreshes its banners.
            refreshList();
            if (mListener != null) {
                mListener.onRefreshbanners();
            }
        }
        else
            Toast.makeText(getActivity(), "Please enter valid Quantity", Toast.LENGTH_SHORT).show();
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called when a subgroup row or an item card is tapped, with the current search text.
         */
        public void onListViewFieldSelect(ItemListDataHolder itemListDataHolder, String nameSearch);
        /**
         * Called after each cart insert, update and cleanup, so the host can update whatever cart
         * summary it shows.
         */
        public void onRefreshbanners();
    }
}
