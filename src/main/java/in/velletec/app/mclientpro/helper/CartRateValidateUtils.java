/*
 * Recomputes each line of the CartDetails table from the current item, unit and dated price list
 * data, then writes the new quantities, rates, taxes and display strings back. refreshCartRate
 * walks the cart. For each row, getItemDataHolder loads the item and setQuantityFields loads its
 * units, tax percentages and stored totals. udpateTotal splits the total into first and second
 * parts for the main and alternate units, updateRate picks the quantity in the price list's unit,
 * finds the rate slab and computes taxes, and savetoCart writes the row. The steps pass results
 * through instance fields rather than return values, so each step relies on the fields set by the
 * step before.
 */
package in.velletec.app.mclientpro.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.datatypes.ItemListDataHolder;
import in.velletec.app.mclientpro.datatypes.ItemUnitData;
import in.velletec.app.teamaddonsdatabase.helper.DBUtils;

import java.util.ArrayList;

/**
 * One instance holds the working state of the cart line being recomputed. The fields are
 * overwritten for each row, so where a lookup finds no row, a value from the previous line can
 * stay in place.
 */
public class CartRateValidateUtils {

    /**
     * Read and write handles, copied from the application object at the start of refreshCartRate.
     * Every other method uses them, so refreshCartRate must run before any of them.
     */
    private static SQLiteDatabase dbr,dbw;
    /**
     * The item of the cart row being processed, or null when the item is missing or inactive.
     */
    private ItemListDataHolder data;

    /**
     * UnitId is the unit the line is counted in, chosen in setQuantityFields. UnitNoDp and secNoDP
     * are the decimal counts of its first and second parts. itemAltUnit is 0 when the item has no
     * alternate unit. pricelistUnit is set in updateRate and saved as rateUnit.
     */
    private int UnitId,UnitNoDp,itemMainUnit,itemAltUnit,secNoDP,pricelistUnit,QtyUnit;
    private String UnitName,FUnit,SUnit,UnitType,qtyString,itemmainUnitType,itemAltUnitType,rateString,rateIncString;

    /**
     * For a compound selected unit, UnitConversion is the number of second units in one first
     * unit; udpateTotal uses it to split a quantity.
     */
    private double UnitConversion,Qty;
    /**
     * The alternate quantity equals the main quantity times itemconversion divided by itemdenom.
     * The tax fields are percentages read from ItemMaster.
     */
    private double itemdenom,itemconversion,VAT,CGST,SGST,IGST,CESS,KFC,totalmainFQty,totalmainSQty,
            totalaltFQty,totalaltSQty,totalQty,totalAltQty,totalmainQty,thisqty,rate,rateInc;
    /**
     * Totals read back from the item's CartDetails row; the one in the selected unit seeds
     * udpateTotal.
     */
    private double qtyMain,qtyAlt;
    /**
     * Each tax amount is rounded to MClientProAppliction.noDecimal places. roundoff is the gap
     * between the grand total and the nearest whole number.
     */
    private double totalCGST,totalSGST,totalCESS,totalKFC,totalTax,totalAmount,roundoff;

    /**
     * isInSameCountry gates every tax and KFC calculation in updateRate.
     */
    private boolean isTaxEnable, isInSameCountry, isMainUnit;

    /**
     * Holds the main unit at index 0 and the alternate unit at index 1, when the item has one.
     */
    private ArrayList<ItemUnitData> unitData;



    /**
     * Entry point: re-rates every cart row against today's price list and unit settings, and
     * writes each result back through savetoCart.
     */
    public void refreshCartRate(){
        dbr = MClientProAppliction.dbr;
        dbw = MClientProAppliction.dbw;
        isTaxEnable = DBUtils.istaxEnabled(dbr);
        isInSameCountry = DBUtils.isInSameCountry(dbr);

        String query = "SELECT itemId,quantity FROM CartDetails";
        Cursor cr = dbr.rawQuery(query,null);
        if(cr != null && cr.getCount()>0){
            // Each row is recomputed from its stored totals. A row whose result has quantity <=
            // 0 is deleted by savetoCart, so rows can disappear during this loop.
            for(int i=0;i<cr.getCount();i++){
                cr.moveToPosition(i);
                // Column 0 is the itemId; the row's other values are re-read later by
                // setQuantityFields.
                getItemDataHolder(cr.getInt(0));
                // Relies on getItemDataHolder having just replaced the field data; the two calls
                // must stay in this order. An inactive or missing item leaves its row as it is.
                if(data != null)
                    updateAddItem();
            }
        }
        cr.close();
    }

    /**
     * Fills data only when the item exists and is active. Otherwise data is null.
     */
    private void getItemDataHolder(int itemid){
        // The price join picks the ItemPrice row with the lowest _id among the item's rows dated
        // strictly before today. The cart join supplies quantity and unit, with 0 for each when
        // the item is not in the cart.
        String query = "SELECT i._id,i.itemId,i.itemName,i.localName,i.groupId,'No' as isGrp,0 as itemCount," +
                "i.image,i.stockUpdated,e.rate,ume.unitName,e.unit,ec.priceCount," +
                "ifnull(cd.quantity,0) qty,ifnull(cd.unit,0) qtyUnit " +

                "FROM ItemMaster i left join " +

                " ( Select ItemID, Max(AppDate),min(_ID) mid from ItemPrice where  date(AppDate) < date('now') group by ItemID " +
                "order by itemId, AppDate desc) r on i.itemId = r.itemId " +

                "LEFT join ItemPrice e on i.itemId = e.itemId and r.mid = e._id " +
                "LEFT Join  UnitMaster ume on e.unit=ume.masterId " +
                " LEFT join (Select itemId,count(_id) priceCount from ItemPrice group by itemId) " +
                " ec  on i.itemId=ec.itemId "+
                "LEFT JOIN (Select itemId,quantity,unit From CartDetails )cd ON i.itemId=cd.itemId "+
                "WHERE i.itemId="+itemid+" and i.active='Yes'";

        Cursor cursor  = dbr.rawQuery(query,null);
        // Cleared first, so a missing or inactive item can never reuse the previous row's holder.
        data = null;
        if(cursor != null && cursor.getCount()>0){
            cursor.moveToFirst();
            data = new ItemListDataHolder();
            // Column 0 (_id) is skipped; id comes from the itemId column, which the later queries
            // filter on.
            data.id = cursor.getInt(1);
            data.DisplayName = cursor.getString(2);
            data.LocalName = cursor.getString(3);
            data.parent = cursor.getInt(4);
            data.isGrp = cursor.getString(5);
            data.itemCount = cursor.getInt(6);
            data.imageUrl = cursor.getString(7);
            data.stockUpdated = cursor.getString(8);
            data.rate = cursor.getDouble(9);
            data.unit = cursor.getString(10);
            data.unitId = cursor.getInt(11);
            data.rateCount = cursor.getInt(12);
            // qty and qtyUnitId come from the cart row and are 0 through ifnull when there is
            // none.
            data.qty = cursor.getDouble(13);
            data.qtyUnitId = cursor.getInt(14);
        }
        cursor.close();
    }

    /**
     * Unit and conversion fields must be loaded before the totals that use them are computed. The
     * stored quantity is counted in the price list's unit, so the totals start from the line's
     * stored total in the unit it was entered in.
     */
    private void updateAddItem(){
        /*
         *quantity fields
         **/
        setQuantityFields();
        // Example: with main unit 5 and alternate unit 7, a line selected in unit 7 starts from
        // qtyAlt.
        udpateTotal(UnitId == itemMainUnit ? qtyMain : qtyAlt);

    }



    /**
     * Rebuilds all seven quantity totals from qty, which is counted in the selected unit. Example:
     * for a compound main unit with UnitConversion 12 and qty 30, first part = (int)(30/12) = 2,
     * second part = 30 % 12 = 6, and totalmainQty = 2*12+6 = 30. With itemconversion 1 and
     * itemdenom 12, totalAltQty becomes 30*1/12 = 2.5.
     */
    private void udpateTotal(double qty){
        // The reset keeps values from the other branch, or from the previous line, from leaking
        // into this result.
        totalmainFQty = totalmainSQty = totalaltFQty = totalaltSQty = totalQty = totalAltQty = totalmainQty = 0;
        if(UnitId == itemMainUnit){
            if(UnitType.equals("Simple")){
                totalmainFQty = Utils.round(qty,UnitNoDp);
                totalmainQty = totalmainFQty;
            }else {
                // The cast truncates toward zero to get whole first units.
                totalmainFQty = Utils.round((int)(qty/UnitConversion),UnitNoDp);
                // A double modulus gives the second units left over after the whole first units.
                totalmainSQty = Utils.round(qty%UnitConversion,secNoDP);
                totalmainQty = totalmainFQty*UnitConversion+totalmainSQty;
            }
            if(itemAltUnit!=0){
                UnitDetails uD = getUnitDetails(itemAltUnit);
                // Converts main to alternate. Example: main 24 with conversion 1 and denom 12
                // gives 2.
                totalAltQty = totalmainQty*itemconversion/itemdenom;
                // A simple unit rounds to its own decimals. A compound total is counted in second
                // units, so it rounds to the second part's decimals.
                if(uD.unitType.equals("Simple")){
                    totalAltQty = Utils.round(totalAltQty,uD.noDP);
                }else {
                    totalAltQty = Utils.round(totalAltQty,uD.snoDP);
                }
                if(itemAltUnitType.equals("Simple")) {
                    totalaltFQty = totalAltQty;
                    totalaltSQty = 0;
                }else {
                    totalaltFQty = Utils.round((int)(totalAltQty/uD.conversion),uD.noDP);
                    // The second part is found by subtraction here. Example: a compound alternate
                    // unit with conversion 10 and total 25 gives first part 2 and second part 25 -
                    // 2*10 = 5.
                    totalaltSQty = Utils.round(totalAltQty-totalaltFQty*uD.conversion,uD.snoDP);
                }
            }

        }else {
            if(UnitType.equals("Simple")){
                totalaltFQty = Utils.round(qty,UnitNoDp);
                totalAltQty = totalaltFQty;
            }else {
                totalaltFQty = Utils.round((int)(qty/UnitConversion),UnitNoDp);
                totalaltSQty = Utils.round(qty%UnitConversion,secNoDP);
                totalAltQty = totalaltFQty*UnitConversion+totalaltSQty;
            }
            if(itemAltUnit!=0){
                UnitDetails uD = getUnitDetails(itemMainUnit);
                // The inverse ratio converts alternate to main. Example: alternate 2 with denom 12
                // and conversion 1 gives main 24.
                totalmainQty = totalAltQty*itemdenom/itemconversion;
                if(uD.unitType.equals("Simple")){
                    totalmainQty = Utils.round(totalmainQty,uD.noDP);
                }else {
                    totalmainQty = Utils.round(totalmainQty,uD.snoDP);
                }
                if(itemmainUnitType.equals("Simple")) {
                    totalmainFQty = totalmainQty;
                    totalmainSQty = 0;
                }else {
                    totalmainFQty = Utils.round((int)(totalmainQty/uD.conversion),uD.noDP);
                    totalmainSQty = Utils.round(totalmainQty-totalmainFQty*uD.conversion,uD.snoDP);
                }
            }
        }
        // totalQty always equals the main-unit total, whichever unit was selected.
        totalQty = totalmainQty;


        // Rates are recomputed only after both unit totals exist, because updateRate may read
        // either of them.
        updateRate();
    }

    /**
     * If UnitMaster has no row for currentSelection.id, the previous unit's decimals, names and
     * conversion stay in the fields.
     */
    private void setUnitSelection(ItemUnitData currentSelection){
        // Sets the selected unit, then loads the decimal counts, part names and conversion of that
        // unit.
        UnitId = currentSelection.id;
        UnitName = currentSelection.unitName;
        UnitType = currentSelection.unitType;
        isMainUnit = currentSelection.isMainUnit;
        // Columns 0 and 2 belong to the unit itself; columns 1, 3 and 4 come from its first and
        // second part units through left joins.
        String query = "SELECT a.NoDP,b.unitName firstUnit,a.conversion,c.unitName secondUnit,c.NoDp secNoDP From UnitMaster a " +
                "left join UnitMaster b on a.firstUnit=b.masterId " +
                "left join UnitMaster c on a.secondUnit=c.masterId " +
                "WHERE a.masterId="+currentSelection.id;
        Cursor crUnit = dbr.rawQuery(query,null);
        if(crUnit != null && crUnit.getCount()>0){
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
     * Loads the item's units, tax percentages and cart totals, then picks the selected unit. When
     * the item has no ItemMaster row, every field keeps its previous value.
     */
    private void setQuantityFields(){
        String query = "Select i._id,i.itemId,itemName,localName,mainUnit,u.unitName mUnit,u.unitType mUT,altUnit,u2.unitName aUnit," +
                "u2.unitType aUT,i.denom," +
                "i.conversion,i.VAT,i.CGST,i.SGST,i.IGST,i.CESS,i.kfc,c.quantity,c.unit," +
                "c.qtyMF,c.qtyMS,c.qtyAF,c.qtyAS,c.rate,c.rateInc,c.rateUnit,c.totalMainQty,c.totalAltQty "+
                "FROM ItemMaster i "+
                "LEFT JOIN UnitMaster u ON i.mainUnit=u.masterId "+
                "LEFT JOIN UnitMaster u2 ON i.altUnit=u2.masterId "+
                "LEFT JOIN CartDetails c ON i.itemId=c.ItemId " +
                "WHERE i.ItemId="+data.id;
        Cursor dataset = dbr.rawQuery(query,null);
        if(dataset!=null &&dataset.getCount()>0){
            dataset.moveToFirst();
            unitData = new ArrayList<>();
            // The main unit is always added first, so the fallback position 0 in getPositionUnit
            // selects the main unit.
            unitData.add(new ItemUnitData(dataset.getInt(4),dataset.getString(5),dataset.getString(6),true));
            // An altUnit of 0 means the item has no alternate unit, so unitData then holds one
            // entry.
            if(dataset.getInt(7)!=0)
                unitData.add(new ItemUnitData(dataset.getInt(7),dataset.getString(8),dataset.getString(9),false));

            itemMainUnit = dataset.getInt(4);
            itemmainUnitType = dataset.getString(6);
            itemAltUnit = dataset.getInt(7);
            itemAltUnitType = dataset.getString(9);
            itemdenom = dataset.getDouble(10);
            itemconversion = dataset.getDouble(11);
            VAT = dataset.getDouble(12);
            CGST = dataset.getDouble(13);
            SGST = dataset.getDouble(14);
            IGST = dataset.getDouble(15);
            CESS = dataset.getDouble(16);
            KFC = dataset.getDouble(17);
            Qty =  dataset.getDouble(18);
            QtyUnit = dataset.getInt(19);
            rate = dataset.getDouble(24);
            rateInc = dataset.getDouble(25);
            // The cart's stored totals in the main and the alternate unit.
            qtyMain = dataset.getDouble(27);
            qtyAlt = dataset.getDouble(28);

            // The unit is chosen in this order: the cart row's unit, then the price unit, then the
            // main unit. Example: if qtyUnitId is 7 and the alternate unit is 7, pos is 1.
            int pos = 0;
            if(data.qtyUnitId>0)
                pos = getPositionUnit(data.qtyUnitId);
            else if(data.unitId>0){
                pos = getPositionUnit(data.unitId);
            }
            setUnitSelection(unitData.get(pos));

        }
        dataset.close();


    }

    /**
     * Returns the index of the unit with this id, or 0 when it is absent or the list is empty.
     */
    private int getPositionUnit(int id){
        if(unitData!=null && unitData.size()>0){
            for(int i=0;i<unitData.size();i++){
                if(unitData.get(i).id==id)
                    return i;
            }
        }
        return 0;

    }


    /**
     * Returns one UnitMaster row with the type and decimals of its first and second parts, or null
     * when no row matches. Each call runs a fresh query.
     */
    private UnitDetails getUnitDetails(int unit){
        UnitDetails uD =  new UnitDetails();
        // fnoDP and snoDP are the decimal counts of the first-part and second-part units, not of
        // unit a itself.
        String query = "SELECT a.NoDP,a.unitType,b.unitType fUnitType,b.NoDp fnoDP," +
                "a.conversion,c.unitType sUnitType,c.NoDp secNoDP,a.firstUnit,a.secondUnit,a.unitName From UnitMaster a " +
                "left join UnitMaster b on a.firstUnit=b.masterId " +
                "left join UnitMaster c on a.secondUnit=c.masterId " +
                "WHERE a.masterId="+unit;
        Cursor dataSet = dbr.rawQuery(query,null);
        if(dataSet!=null && dataSet.getCount()>0){
            dataSet.moveToFirst();
            uD.noDP = dataSet.getInt(0);
            uD.unitType = dataSet.getString(1);
            uD.fnoDP = dataSet.getInt(3);
            uD.funitType = dataSet.getString(2);
            uD.conversion = dataSet.getDouble(4);
            uD.sunitType = dataSet.getString(5);
            uD.snoDP = dataSet.getInt(6);
            uD.fUnit = dataSet.getInt(7);
            uD.sUnit = dataSet.getInt(8);
            uD.unitName = dataSet.getString(9);
        }else {
            uD = null;
        }
        dataSet.close();
        return uD;
    }

    /**
     * Chooses thisqty, the line quantity expressed in the price list's unit. It then finds the
     * matching rate slab, derives exclusive and inclusive rates, computes taxes and rounding, and
     * saves the row.
     */
    private void updateRate(){
        thisqty = 0;
        pricelistUnit = 0;
        // Finds the unit of the latest price row dated up to and including today, taking the
        // lowest _id on that date.
        String ipunit = "SELECT ip.unit From (Select i.itemId,e.unit from ItemMaster i left join " +
                "(SELECT t.ItemId,t.appDate,min(_ID) mid from " +
                "(Select ItemID, Max(AppDate) appDate from ItemPrice where  date(AppDate) <= date('now') group by ItemID order by itemId, AppDate desc) t " +
                "LEFT JOIN ItemPrice i on i.ItemId=t.ItemId and date(i.appDate)=date(t.appDate) group By t.ItemId,t.appDate) r on i.itemId = r.itemId  " +
                "LEFT join ItemPrice e on i.itemId = e.itemId and r.mid = e._id " +
                "Left join UnitMaster ume on e.unit=ume.masterId) ip " +
                "WHERE ip.itemId="+data.id;
        Cursor cn = dbr.rawQuery(ipunit,null);
        if(cn!=null && cn.getCount()>0){
            cn.moveToFirst();
            pricelistUnit = cn.getInt(0);
        }
        cn.close();
        if(pricelistUnit!=0) {
            if(itemmainUnitType.equals("Simple")) {
                // Example: with a simple main unit 5 and a price unit of 5, thisqty is the main
                // total. If prices are in another unit and the line is counted in the main unit,
                // thisqty is the alternate total.
                if(itemMainUnit==pricelistUnit) {
                    thisqty = totalmainQty;
                }else if(UnitId==itemMainUnit) {
                    thisqty = totalAltQty;
                }
            }else if(itemmainUnitType.equals("Compound")){
                UnitDetails unit = getUnitDetails(itemMainUnit);
                // A compound main total is counted in second units, so it is used only when the
                // price list uses that second unit.
                if(unit.sUnit == pricelistUnit){
                    thisqty = totalmainQty;
                }


            }
            // This fallback also runs when the matched total was itself 0.
            if(thisqty == 0) {
                if(itemAltUnit!=0){
                    if(itemAltUnitType.equals("Simple")) {
                        if(itemAltUnit == pricelistUnit)
                            thisqty = totalAltQty;
                        else if(UnitId==itemAltUnit)
                            thisqty = totalmainQty;
                    }else
                        thisqty = totalAltQty;
                }
            }
        }else {

            // With no dated price unit, the selected unit's own total is used.
            if(itemMainUnit == UnitId)
                thisqty= totalmainQty;
            else
                thisqty = totalAltQty;

        }
        // The display string depends only on the totals, so it is built before the rate lookup.
        setQuatityString();

        String pricelist;
        // When thisqty is 0, the latest price row is taken regardless of quantity. Otherwise a
        // slab is chosen where fromQty <= thisqty < toQty, and a bound of 0 means open. Example:
        // with thisqty 30 and slabs [0,25) and [25,0), the second slab matches.
        if(thisqty == 0 ) {
            pricelist = "Select i.itemId,e.rate, ume.unitName from ItemMaster i left join " +
                    "(SELECT t.ItemId,t.appDate,min(_ID) mid from " +
                    "(Select ItemID, Max(AppDate) appDate from ItemPrice where  date(AppDate) <= date('now') group by ItemID order by itemId, AppDate desc) t " +
                    " LEFT JOIN ItemPrice i on i.ItemId=t.ItemId and date(i.appDate)=date(t.appDate) group By t.ItemId,t.appDate) r on i.itemId = r.itemId  " +
                    "LEFT join ItemPrice e on i.itemId = e.itemId and r.mid = e._id " +
                    "Left join UnitMaster ume on e.unit=ume.masterId where i.itemId=?";
        }else {
            pricelist = "SELECT ip.itemId,ip.rate,um.unitName From (select ip._id,ip.itemId,ip.fromQty,ip.toQty,ip.rate,ip.unit From ItemPrice ip," +
                    "(Select ItemID, Max(AppDate) appDate from ItemPrice where  date(AppDate) <= date('now') " +
                    "group by ItemID order by itemId, AppDate desc) r Where ip.itemId=r.itemId and date(ip.appDate)=date(r.appDate)) ip " +
                    "left join UnitMAster um ON um.masterId=ip.unit  " +
                    "WHERE (fromQty=0 or fromQty <="+thisqty+") And (toQty=0 Or toQty >"+thisqty+") and ip.itemId=?";

        }
        // The item id is passed as a bind argument to the placeholder in either query.
        Cursor cursor = dbr.rawQuery(pricelist, new String[]{String.valueOf(data.id)});
        // The rates stay 0 when no price row matches.
        rate = 0;rateInc = 0;
        String pUnitName="";
        // The fallback unit name and pricelistUnit come from the selected unit; for a compound
        // unit they come from its second part. pricelistUnit is overwritten here whether or not a
        // price row is found.
        if(itemMainUnit == UnitId){
            if(itemmainUnitType.equals("Simple")){
                pUnitName = getUnitDetails(itemMainUnit).unitName;
                pricelistUnit = itemMainUnit;
            }else {
                pUnitName = getUnitDetails(getUnitDetails(itemMainUnit).sUnit).unitName;
                pricelistUnit = getUnitDetails(itemMainUnit).sUnit;
            }
        }else {
            if(itemAltUnitType.equals("Simple")) {
                pUnitName = getUnitDetails(itemAltUnit).unitName;
                pricelistUnit = itemAltUnit;
            }else {
                pUnitName = getUnitDetails(getUnitDetails(itemAltUnit).sUnit).unitName;
                pricelistUnit = getUnitDetails(itemAltUnit).sUnit;
            }
        }

        // When several rows match, only the first is used.
        if(cursor != null && cursor.getCount()>0){
            cursor.moveToFirst();
            rate = cursor.getDouble(1);
            pUnitName = cursor.getString(2);
            double tax = 0,kfc=0;
            // Outside the same country, tax and kfc stay 0 for the exclusive branch.
            if(isInSameCountry){
                tax = DBUtils.getGSTVAT(dbr).equals("GST")?IGST:DBUtils.getGSTVAT(dbr).equals("VAT")?VAT:0;
                kfc = DBUtils.isKFCApplicable(dbr)&&DBUtils.isKFCApplicableParty(dbr)?KFC:0;
            }
            // Price list holds tax-inclusive rates unless it is "Exclusive"
            if(!DBUtils.getPriceListType(dbr).equals("Exclusive")){
                // Here tax is taken from the GST or VAT setting even when isInSameCountry is
                // false, while kfc keeps the value set above.
                tax = DBUtils.getGSTVAT(dbr).equals("GST")?IGST:DBUtils.getGSTVAT(dbr).equals("VAT")?VAT:0;
                rateInc = cursor.getDouble(1);
                // Removes the included tax. Example: an inclusive 118 at 18% gives 118 -
                // 118*18/118 = 100.
                rate = rate-rate*(tax+kfc)/(100+tax+kfc);
                // Rounds to noDecimal places. Example: with 2 places, 99.999 becomes 100.0.
                rate = Math.round(rate * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal);
            }else {
                rate = cursor.getDouble(1);
                // Example: rate 100 with tax 18 and kfc 1 gives 100 + 100*19/100 = 119.
                rateInc = rate+rate*(tax+kfc)/100;
                rateInc = Math.round(rateInc * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal);
            }

        }
        cursor.close();
        // Produces the rate, formatted to noDecimal places, followed by "/" and the price unit's
        // name.
        rateString = String.format("%."+ MClientProAppliction.noDecimal+"f",rate)+"/"+pUnitName;
        rateIncString = String.format("%."+ MClientProAppliction.noDecimal+"f",rateInc)+"/"+pUnitName;

        // All amounts start at 0, so outside the same country the line carries no tax.
        totalCESS=totalKFC=totalCGST=totalSGST=totalTax=roundoff=0;
        if(isInSameCountry){
            // Each tax is thisqty times the exclusive rate times its percentage, rounded
            // separately. Example: 30 * 100 * 5/100 = 150.
            totalCESS = Math.round(thisqty*rate*CESS/100 * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal);
            if(DBUtils.isKFCApplicable(dbr)&&DBUtils.isKFCApplicableParty(dbr)) {
                totalKFC = Math.round(thisqty * rate * KFC / 100 * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal);
            }
            if(DBUtils.getGSTVAT(dbr).equals("GST")) {
                // IGST is the total by default; when the IGST setting is off, it is replaced by
                // CGST plus SGST.
                totalTax = Math.round(thisqty * rate * IGST / 100 * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal);
                if(!DBUtils.isIGST(dbr)){
                    totalCGST = Math.round(thisqty * rate * CGST / 100 * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal);
                    totalSGST = Math.round(thisqty * rate * SGST / 100 * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal);
                    totalTax = totalCGST+totalSGST;
                }
            }else if(DBUtils.getGSTVAT(dbr).equals("VAT")){
                // The VAT amount is stored in totalTax.
                totalTax = Math.round(thisqty * rate * VAT / 100 * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal);
            }

        }
        // The net amount itself is not rounded.
        totalAmount = thisqty*rate;
        // Example: a sum of 3150.4 rounds to 3150, so roundoff is -0.4.
        roundoff = Math.round(totalAmount+totalCESS+totalKFC+totalTax) - (totalAmount+totalCESS+totalKFC+totalTax);
        savetoCart();
    }

    /**
     * Shows the new totals, which already count the whole line, using each unit's decimal count. An
     * alternate unit is appended after "=".
     */
    private void setQuatityString(){
        // Each getUnitDetails call here runs its own query. Example output: "24.00 " plus the main
        // unit name, then "=2.00 " plus the alternate unit name.
        qtyString="";
        if(itemmainUnitType.equals("Simple")){
            if(itemAltUnit==0){
                qtyString = String.format("%."+getUnitDetails(itemMainUnit).noDP+"f",totalmainQty)+
                        " "+getUnitDetails(itemMainUnit).unitName;
            }else{
                if(itemAltUnitType.equals("Simple"))
                    qtyString = String.format("%."+getUnitDetails(itemMainUnit).noDP+"f",totalmainQty)+
                            " "+getUnitDetails(itemMainUnit).unitName+
                            "="+String.format("%."+getUnitDetails(itemAltUnit).noDP+"f",totalAltQty)+
                            " "+getUnitDetails(itemAltUnit).unitName;
                else
                    qtyString = String.format("%."+getUnitDetails(itemMainUnit).noDP+"f",totalmainQty)+
                            " "+getUnitDetails(itemMainUnit).unitName+"="+
                            String.format("%."+getUnitDetails(itemAltUnit).fnoDP+"f",totalaltFQty)+
                            " "+getUnitDetails(getUnitDetails(itemAltUnit).fUnit).unitName+" "+
                            String.format("%."+getUnitDetails(itemAltUnit).snoDP+"f",totalaltSQty)+
                            " "+getUnitDetails(getUnitDetails(itemAltUnit).sUnit).unitName;
            }

        }else {
            if(itemAltUnit==0){
                qtyString = String.format("%."+getUnitDetails(itemMainUnit).fnoDP+"f",totalmainFQty)+
                        " "+getUnitDetails(getUnitDetails(itemMainUnit).fUnit).unitName+" "+
                        String.format("%."+getUnitDetails(itemMainUnit).snoDP+"f",totalmainSQty)+
                        " "+getUnitDetails(getUnitDetails(itemMainUnit).sUnit).unitName;
            }else{
                if(itemAltUnitType.equals("Simple")){
                    qtyString = String.format("%."+getUnitDetails(itemMainUnit).fnoDP+"f",totalmainFQty)+
                            " "+getUnitDetails(getUnitDetails(itemMainUnit).fUnit).unitName+" "+
                            String.format("%."+getUnitDetails(itemMainUnit).snoDP+"f",totalmainSQty)+
                            " "+getUnitDetails(getUnitDetails(itemMainUnit).sUnit).unitName+
                            "="+String.format("%."+getUnitDetails(itemAltUnit).noDP+"f",totalAltQty)+
                            " "+getUnitDetails(itemAltUnit).unitName;
                }else{
                    qtyString = String.format("%."+getUnitDetails(itemMainUnit).fnoDP+"f",totalmainFQty)+
                            " "+getUnitDetails(getUnitDetails(itemMainUnit).fUnit).unitName+" "+
                            String.format("%."+getUnitDetails(itemMainUnit).snoDP+"f",totalmainSQty)+
                            " "+getUnitDetails(getUnitDetails(itemMainUnit).sUnit).unitName+
                            "="+String.format("%."+getUnitDetails(itemAltUnit).fnoDP+"f",totalaltFQty)+
                            " "+getUnitDetails(getUnitDetails(itemAltUnit).fUnit).unitName+" "+
                            String.format("%."+getUnitDetails(itemAltUnit).snoDP+"f",totalaltSQty)+
                            " "+getUnitDetails(getUnitDetails(itemAltUnit).sUnit).unitName;
                }
            }
        }

    }

    /**
     * Updates the item's existing row, or inserts a new one. The unit column is written only on
     * insert, so an update keeps the unit the line was entered in.
     */
    private void savetoCart(){
        if(DBUtils.isItemExistsinCart(dbr,data.id)){
            String update = "UPDATE CartDetails SET quantity="+thisqty+",qtyMF="+totalmainFQty+
                    ",qtyMS="+totalmainSQty+",qtyAF="+totalaltFQty+",qtyAS="+totalaltSQty+","+
                    "rate="+rate+",rateInc="+rateInc+",rateUnit="+pricelistUnit+",cgstAmt="+totalCGST+
                    ",sgstAmt="+totalSGST+",cessAmt="+totalCESS+",kfcAmt="+totalKFC+",taxAmount="+totalTax+
                    ",totalAmount="+totalAmount+",totalMainQty="+totalmainQty+",totalAltQty="+totalAltQty+" WHERE itemId="+data.id;
            dbw.execSQL(update);

            // The text columns go through ContentValues, so quotes in unit names are bound rather
            // than concatenated into SQL.
            ContentValues values = new ContentValues();
            values.put("quantityString",qtyString);
            values.put("rateString",rateString);
            values.put("rateIncString",rateIncString);
            dbw.update("CartDetails", values,"itemId=?",new String[]{String.valueOf(data.id)} );
        }else {
            ContentValues values = new ContentValues();
            values.put("itemId",data.id);values.put("quantity",thisqty);values.put("unit",UnitId);
            values.put("qtyMF",totalmainFQty);
            values.put("qtyMS",totalmainSQty);
            values.put("qtyAF",totalaltFQty);
            values.put("qtyAS",totalaltSQty);
            values.put("rate",rate);
            values.put("rateInc",rateInc);
            values.put("rateUnit",pricelistUnit);
            values.put("cgstAmt",totalCGST);
            values.put("sgstAmt",totalSGST);
            values.put("cessAmt",totalCESS);
            values.put("kfcAmt",totalKFC);
            values.put("taxAmount",totalTax);
            values.put("totalAmount",totalAmount);
            values.put("totalMainQty",totalmainQty);
            values.put("totalAltQty",totalAltQty);
            values.put("quantityString",qtyString);
            values.put("rateString",rateString);
            values.put("rateIncString",rateIncString);
            dbw.insert("CartDetails",null,values);
        }
        // Deletes every cart row with a quantity of 0 or less, not only this item's row. A line
        // whose thisqty came out 0 is removed here.
        dbw.execSQL("Delete from CartDetails WHERE quantity<=0");

    }

    /**
     * Holds one UnitMaster row together with the types and decimal counts of the units named by
     * its firstUnit and secondUnit.
     */
    private class UnitDetails{
        public int noDP;
        public String unitType;
        public int fnoDP;
        public String funitType;
        /**
         * The number of second units in one first unit; udpateTotal divides by it to split
         * compound totals.
         */
        public double conversion;
        public String sunitType;
        public int snoDP;
        /**
         * The UnitMaster ids of the first and second parts, which getUnitDetails is called on
         * again to read their names.
         */
        public int fUnit;
        public int sUnit;
        public String unitName;

    }




}
