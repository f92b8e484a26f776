/*
 * Lets the user enter a quantity for one item, in either the item's main or alternate unit, and
 * writes it to the CartDetails table, either as a new row or added to the item's existing row.
 * onCreate loads the item from the intent and calls setQuantityFields, which reads the item, its
 * units, its tax rates and any cart row already present. Choosing a unit in the spinner calls
 * setUnitSelection, and edits to either quantity field end in udpateTotal. udpateTotal splits the
 * entry across both units, then calls updateRate to find the price slab, taxes and displayed
 * totals. The add button calls savetoCart, which stores whatever updateRate last computed.
 */
package in.velletec.app.mclientpro.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.adapter.UnitSpinnerAdapter;
import in.velletec.app.mclientpro.datatypes.ItemListDataHolder;
import in.velletec.app.mclientpro.datatypes.ItemUnitData;
import in.velletec.app.mclientpro.helper.Utils;
import in.velletec.app.teamaddonsdatabase.helper.DBUtils;

import java.util.ArrayList;

/**
 * Working values live in fields rather than being passed between methods, so savetoCart writes
 * exactly what the most recent udpateTotal and updateRate run left behind.
 */
public class UpdateQuantityActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set true in onStart and false in onStop, so it is true only while this screen is started;
     * being static, it is shared by every instance.
     */
    public static boolean isRunning = false;
    private SQLiteDatabase dbr, dbw;
    private ItemListDataHolder data;
    private TextView tvItemName, tvLocalName, tvFirstUnit, tvSecondUnit, tvRate, tvToatalQty, tvToatalAmount, btnAddToCart, tvTax, tvTotUnitQty;
    private TextView tvTotUnitQtyCart, tvTotalQtyCart;
    private EditText etFQty, etSQty;
    private Spinner spinnerUnit;
    private ArrayList<ItemUnitData> unitData;
    private View viewFUnit, viewSUnit, taxtField;
    /**
     * Describe the unit currently chosen in the spinner, filled by setUnitSelection: UnitNoDp and
     * secNoDP are the decimal places of the first and second quantity field, and UnitConversion is
     * the number of second units that the carry logic treats as one first unit.
     */
    private int UnitId, UnitNoDp, secNoDP;
    private String FUnit, SUnit, UnitType, UnitName;
    private double UnitConversion;
    /**
     * qtyMF to qtyAS, Qty, QtyUnit, qtyMain and qtyAlt come from the item's existing cart row and
     * read as zero when no cart row joins; rate and rateInc are recomputed by each updateRate run.
     */
    private double qtyMF, qtyMS, qtyAF, qtyAS, rate, rateInc, Qty, qtyMain, qtyAlt;
    /**
     * Describe only the new entry and are rebuilt by every udpateTotal: F and S are the first and
     * second part of a compound unit, main and alt the item's two units; totalAmount is set by
     * updateRate.
     */
    private double totalmainFQty, totalmainSQty, totalaltFQty, totalaltSQty, totalQty, totalAltQty, totalmainQty, totalAmount;
    /**
     * Amounts for the whole cart line, set by updateRate and written by savetoCart.
     */
    private double totalCGST, totalSGST, totalCESS, totalKFC, totalTax, roundoff;
    /**
     * pricelistUnit is the unit the rate refers to and is stored as rateUnit; QtyUnit is the unit
     * id saved with the existing cart row.
     */
    private int QtyUnit, itemMainUnit, itemAltUnit, pricelistUnit;
    private String itemmainUnitType, itemAltUnitType;
    private boolean isMainUnit;
    /**
     * itemdenom main units equal itemconversion alternate units, so with conversion 12 and denom
     * 1, udpateTotal turns 2 main units into 24 alternate units.
     */
    private double itemdenom, itemconversion;
    private boolean isTaxEnable, isInSameCountry;
    /**
     * thisqty is the new entry expressed in the price unit, chosen by updateRate and checked by
     * savetoCart before saving.
     */
    private double VAT, CGST, SGST, IGST, CESS, KFC, thisqty;
    private String rateString, rateIncString, qtyString;
    /**
     * Reads one UnitMaster row and, through two self-joins, the rows of its first and second
     * parts, giving the unit's own decimals, type, name and conversion plus the ids, types and
     * decimals of a compound unit's parts. Returns null when no row has that id. Each call runs a
     * query, and updateRate and setQuatityString call it many times on every keystroke.
     */
    private UnitDetails getUnitDetails(int unitId) {
        UnitDetails details = new UnitDetails();
        String qryUnit = "SELECT a.NoDP,a.unitType,b.unitType fUnitType,b.NoDp fnoDP,a.conversion," +
                "c.unitType sUnitType,c.NoDp secNoDP,a.firstUnit,a.secondUnit,a.unitName From UnitMaster a left join UnitMaster b " +
                "on a.firstUnit=b.masterId left join UnitMaster c on a.secondUnit=c.masterId WHERE a.masterId=" + unitId;
        Cursor curUnit = dbr.rawQuery(qryUnit, null);
        if (curUnit != null && curUnit.getCount() > 0) {
            curUnit.moveToFirst();
            details.noDP = curUnit.getInt(0);
            details.unitType = curUnit.getString(1);
            details.fnoDP = curUnit.getInt(3);
            details.funitType = curUnit.getString(2);
            details.conversion = curUnit.getDouble(4);
            details.sunitType = curUnit.getString(5);
            details.snoDP = curUnit.getInt(6);
            details.fUnit = curUnit.getInt(7);
            details.sUnit = curUnit.getInt(8);
            details.unitName = curUnit.getString(9);
        } else {
            details = null;
        }
        // Only the filled holder leaves this method; the cursor is closed before returning in both
        // branches.
        curUnit.close();
        return details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_quantity);
        dbr = MClientProAppliction.dbr;
        dbw = MClientProAppliction.dbw;
        // The item arrives as a Serializable extra; without it there is nothing to price, so the
        // screen closes, and the return keeps the rest of onCreate away from the null item.
        data = (ItemListDataHolder) getIntent().getSerializableExtra("itemSelected");
        if (data == null) {
            finish();
            return;
        }

        tvItemName = (TextView) findViewById(R.id.tvItemName);
        tvLocalName = (TextView) findViewById(R.id.tvLocalName);
        tvFirstUnit = (TextView) findViewById(R.id.tvFirstUnit);
        tvSecondUnit = (TextView) findViewById(R.id.tvSecondUnit);
        tvRate = (TextView) findViewById(R.id.tvRate);
        etFQty = (EditText) findViewById(R.id.etFQty);
        etSQty = (EditText) findViewById(R.id.etSQty);
        spinnerUnit = (Spinner) findViewById(R.id.spinnerUnit);
        viewFUnit = findViewById(R.id.viewFUnit);
        viewSUnit = findViewById(R.id.viewSUnit);
        tvTax = (TextView) findViewById(R.id.tvTax);
        tvTotUnitQty = (TextView) findViewById(R.id.tvTotUnitQty);
        tvToatalQty = (TextView) findViewById(R.id.tvToatalQty);
        tvToatalAmount = (TextView) findViewById(R.id.tvToatalAmount);
        btnAddToCart = (TextView) findViewById(R.id.btnAddToCart);
        tvTotUnitQtyCart = (TextView) findViewById(R.id.tvTotUnitQtyCart);
        tvTotalQtyCart = (TextView) findViewById(R.id.tvToatalQtyCart);

        taxtField = findViewById(R.id.taxtField);

        tvItemName.setText(data.DisplayName);
        if (data.LocalName != null)
            tvLocalName.setText(data.LocalName);

        // The tax area is hidden, keeping its space, unless tax is enabled and the party is in the
        // same country; updateRate likewise computes tax amounts only within the same country.
        isTaxEnable = DBUtils.istaxEnabled(dbr);
        isInSameCountry = DBUtils.isInSameCountry(dbr);
        if (!isTaxEnable || !isInSameCountry)
            taxtField.setVisibility(View.INVISIBLE);

        btnAddToCart.setOnClickListener(this);
        spinnerUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setUnitSelection((ItemUnitData) parent.getItemAtPosition(position)); // view may be null before the spinner is laid out
                // Clearing both fields fires their watchers, so the totals restart from zero in
                // the newly chosen unit.
                etFQty.setText("");
                etSQty.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // When nothing is selected, position 0, the main unit, is selected again so UnitId
                // and UnitType stay set for udpateTotal.
                if (unitData != null)
                    spinnerUnit.setSelection(0);
            }
        });
        etFQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change to the first field recomputes the new entry, its price and the
                // totals.
                udpateTotal();
            }
        });
        etSQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String sec = "";
                // An empty field or a lone decimal point counts as no quantity, so parseDouble is
                // never called on it.
                if (!s.toString().trim().equals("") && !s.toString().trim().equals("."))
                    sec = s.toString().trim();
                // carry whole first units out of the second field into the first field
                if (sec.trim().length() > 0 && Double.parseDouble(sec) >= UnitConversion) {
                    double fqty = 0;
                    if (!etFQty.getText().toString().trim().equals("") && !etFQty.getText().toString().trim().equals("."))
                        fqty = Double.parseDouble(etFQty.getText().toString().trim());
                    double sqty = 0;
                    if (!etSQty.getText().toString().trim().equals("") && !etSQty.getText().toString().trim().equals("."))
                        sqty = Double.parseDouble(etSQty.getText().toString().trim());
                    // Whole first units are carried out of the second field: with UnitConversion
                    // 12, first field 1 and second field 27, intdiv is 2, so the first field
                    // becomes 3 and the second 27 % 12 = 3, each rounded to its own decimals.
                    int intdiv = (int) (sqty / UnitConversion);
                    fqty = Math.round((fqty + intdiv) * Math.pow(10, UnitNoDp)) / Math.pow(10, UnitNoDp);
                    sqty = Math.round((sqty % UnitConversion) * Math.pow(10, secNoDP)) / Math.pow(10, secNoDP);
                    // Setting the first field fires its watcher, and setting the second fires this
                    // watcher again, now below UnitConversion, so both paths end in udpateTotal.
                    etFQty.setText(String.valueOf(fqty));
                    if (sqty > 0)
                        etSQty.setText(String.valueOf(sqty));
                    else
                        etSQty.setText("");
                } else
                    udpateTotal();
            }
        });

        // Runs after the listeners are attached, so the spinner selection it makes reaches
        // setUnitSelection and the field watchers.
        setQuantityFields();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isRunning = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isRunning = false;
    }

    /**
     * Converts the two fields into quantities of both of the item's units. The entry in the
     * selected unit is normalised first: for a compound unit, whole first units are carried out of
     * the second part, and the total is first * conversion + second, counted in second units. That
     * total is scaled to the other unit by the itemconversion/itemdenom ratio and split again if
     * that unit is compound. It ends by calling updateRate, which prices these totals.
     */
    private void udpateTotal() {
        // Every total starts at zero, so an item without an alternate unit leaves the alternate
        // side at zero.
        totalmainFQty = 0;
        totalmainSQty = 0;
        totalaltFQty = 0;
        totalaltSQty = 0;
        totalQty = 0;
        totalAltQty = 0;
        totalmainQty = 0;
        double fqty = 0;
        if (!etFQty.getText().toString().trim().equals("") && !etFQty.getText().toString().trim().equals("."))
            fqty = Double.parseDouble(etFQty.getText().toString().trim());
        double sqty = 0;
        if (!etSQty.getText().toString().trim().equals("") && !etSQty.getText().toString().trim().equals("."))
            sqty = Double.parseDouble(etSQty.getText().toString().trim());
        UnitDetails otherUnitDetails;
        // Entry in the main unit: the main totals come from the fields, and the alternate side is
        // derived from them.
        if (UnitId == itemMainUnit) {
            if (UnitType.equals("Simple")) {
                totalmainFQty = Utils.round(fqty, UnitNoDp);
                totalmainQty = totalmainFQty;
            } else {
                // With conversion 12, first 2 and second 5 give totalmainQty 2 * 12 + 5 = 29
                // second units.
                totalmainFQty = Utils.round(fqty + (int) (sqty / UnitConversion), UnitNoDp);
                totalmainSQty = Utils.round(sqty % UnitConversion, secNoDP);
                totalmainQty = (totalmainFQty * UnitConversion) + totalmainSQty;
            }
            if (itemAltUnit != 0) {
                otherUnitDetails = getUnitDetails(itemAltUnit);
                // Main to alternate means multiplying by itemconversion and dividing by itemdenom,
                // then rounding to the alternate unit's decimals, or to its second part's decimals
                // when it is compound.
                totalAltQty = totalmainQty * itemconversion / itemdenom;
                if (otherUnitDetails.unitType.equals("Simple"))
                    totalAltQty = Utils.round(totalAltQty, otherUnitDetails.noDP);
                else
                    totalAltQty = Utils.round(totalAltQty, otherUnitDetails.snoDP);
                if (itemAltUnitType.equals("Simple")) {
                    totalaltFQty = totalAltQty;
                    totalaltSQty = 0;
                } else {
                    // The alternate total is split into whole first units and a remainder; with
                    // conversion 12 and total 29, the first part is 2 and the second is 29 - 24 =
                    // 5.
                    totalaltFQty = Utils.round((int) (totalAltQty / otherUnitDetails.conversion), otherUnitDetails.noDP);
                    totalaltSQty = Utils.round(totalAltQty - (totalaltFQty * otherUnitDetails.conversion), otherUnitDetails.snoDP);
                }
            }
        } else {
            // Entry in the alternate unit follows the same steps with the roles swapped; the main
            // total comes from multiplying by itemdenom and dividing by itemconversion.
            if (UnitType.equals("Simple")) {
                totalaltFQty = Utils.round(fqty, UnitNoDp);
                totalAltQty = totalaltFQty;
            } else {
                totalaltFQty = Utils.round(fqty + (int) (sqty / UnitConversion), UnitNoDp);
                totalaltSQty = Utils.round(sqty % UnitConversion, secNoDP);
                totalAltQty = (totalaltFQty * UnitConversion) + totalaltSQty;
            }
            if (itemAltUnit != 0) {
                otherUnitDetails = getUnitDetails(itemMainUnit);
                totalmainQty = totalAltQty * itemdenom / itemconversion;
                if (otherUnitDetails.unitType.equals("Simple"))
                    totalmainQty = Utils.round(totalmainQty, otherUnitDetails.noDP);
                else
                    totalmainQty = Utils.round(totalmainQty, otherUnitDetails.snoDP);
                if (itemmainUnitType.equals("Simple")) {
                    totalmainFQty = totalmainQty;
                    totalmainSQty = 0;
                } else {
                    totalmainFQty = Utils.round((int) (totalmainQty / otherUnitDetails.conversion), otherUnitDetails.noDP);
                    totalmainSQty = Utils.round(totalmainQty - (totalmainFQty * otherUnitDetails.conversion), otherUnitDetails.snoDP);
                }
            }
        }
        // totalQty mirrors the main-unit total.
        totalQty = totalmainQty;
        updateRate();
    }

    /**
     * Stores the chosen unit's id, name, type and main flag, then reads its decimals, its
     * conversion and the names of its first and second parts from UnitMaster. If no row matches,
     * the previous unit's decimals and names stay in place. The second quantity field is shown
     * only for a Compound unit.
     */
    private void setUnitSelection(ItemUnitData selUnit) {
        UnitId = selUnit.id;
        UnitName = selUnit.unitName;
        UnitType = selUnit.unitType;
        isMainUnit = selUnit.isMainUnit;
        String qry = "SELECT a.NoDP,b.unitName firstUnit,a.conversion,c.unitName secondUnit,c.NoDp secNoDP From UnitMaster a left join UnitMaster b " +
                "on a.firstUnit=b.masterId left join UnitMaster c on a.secondUnit=c.masterId WHERE a.masterId=" + selUnit.id;
        Cursor curUnit = dbr.rawQuery(qry, null);
        if (curUnit != null && curUnit.getCount() > 0) {
            curUnit.moveToFirst();
            UnitNoDp = curUnit.getInt(0);
            FUnit = curUnit.getString(1);
            SUnit = curUnit.getString(3);
            secNoDP = curUnit.getInt(4);
            UnitConversion = curUnit.getDouble(2);
        }
        curUnit.close();
        tvFirstUnit.setText(FUnit);
        tvSecondUnit.setText(SUnit);
        if (selUnit.unitType.equals("Compound"))
            viewSUnit.setVisibility(View.VISIBLE);
        else
            viewSUnit.setVisibility(View.GONE);
    }

    /**
     * Reads the item with its main and alternate units and, through a LEFT JOIN on CartDetails,
     * this item's cart row if one exists. The unit list always starts with the main unit and adds
     * the alternate unit only when altUnit is non-zero, so position 0 is the main unit. When the
     * item is not found, none of the fields are set up.
     */
    private void setQuantityFields() {

        String qry = "Select i._id,i.itemId,itemName,localName,mainUnit,u.unitName mUnit,u.unitType mUT,altUnit,u2.unitName aUnit,u2.unitType aUT," +
                "i.denom,i.conversion,i.VAT,i.CGST,i.SGST,i.IGST,i.CESS,i.kfc,c.quantity,c.unit,c.qtyMF,c.qtyMS,c.qtyAF,c.qtyAS,c.rate,c.rateInc,c.rateUnit,c.totalMainQty,c.totalAltQty " +
                "FROM ItemMaster i LEFT JOIN UnitMaster u ON i.mainUnit=u.masterId LEFT JOIN UnitMaster u2 ON i.altUnit=u2.masterId " +
                "LEFT JOIN CartDetails c ON i.itemId=c.ItemId WHERE i.ItemId=" + data.id;

        Cursor curCart = dbr.rawQuery(qry, null);
        if (curCart != null && curCart.getCount() > 0) {
            curCart.moveToFirst();
            unitData = new ArrayList<>();
            // Shows the main unit name until updateRate replaces it with the price unit's name.
            tvTotUnitQty.setText(curCart.getString(5).trim());
            unitData.add(new ItemUnitData(curCart.getInt(4), curCart.getString(5), curCart.getString(6), true));

            if (curCart.getInt(7) != 0) {
                unitData.add(new ItemUnitData(curCart.getInt(7), curCart.getString(8), curCart.getString(9), false));
            }
            spinnerUnit.setAdapter(new UnitSpinnerAdapter(this, unitData));
            itemMainUnit = curCart.getInt(4);
            itemmainUnitType = curCart.getString(6);
            itemAltUnit = curCart.getInt(7);
            itemAltUnitType = curCart.getString(9);
            itemdenom = curCart.getDouble(10);
            itemconversion = curCart.getDouble(11);
            VAT = curCart.getDouble(12);
            CGST = curCart.getDouble(13);
            SGST = curCart.getDouble(14);
            IGST = curCart.getDouble(15);
            CESS = curCart.getDouble(16);
            KFC = curCart.getDouble(17);

            Qty = curCart.getDouble(18);
            QtyUnit = curCart.getInt(19);
            qtyMF = curCart.getDouble(20);
            qtyMS = curCart.getDouble(21);
            qtyAF = curCart.getDouble(22);
            qtyAS = curCart.getDouble(23);
            rate = curCart.getDouble(24);
            rateInc = curCart.getDouble(25);
            qtyMain = curCart.getDouble(27);
            qtyAlt = curCart.getDouble(28);

            // When the item is already in the cart, the spinner is locked to the stored unit, so
            // the addition is in that unit; savetoCart's UPDATE leaves the stored unit column
            // unchanged.
            if (Qty != 0) {
                spinnerUnit.setSelection(getPositionUnit(QtyUnit));
                spinnerUnit.setEnabled(false);
            } else {
                spinnerUnit.setSelection(0);
                spinnerUnit.setEnabled(true);
            }
            // The tax label shows the VAT or IGST rate according to the configured scheme, or 0%
            // for any other value.
            if (DBUtils.getGSTVAT(dbr).equals("VAT"))
                tvTax.setText(MClientProAppliction.format.format(VAT) + "%");
            else if (DBUtils.getGSTVAT(dbr).equals("GST"))
                tvTax.setText(MClientProAppliction.format.format(IGST) + "%");
            else
                tvTax.setText("0%");
        }
    }

    /**
     * Linear search for the spinner position of a unit id; returns 0, the main unit, when the list
     * is empty or does not contain the id.
     */
    private int getPositionUnit(int unitId) {
        int index = 0;
        if (unitData != null && unitData.size() > 0) {
            for (int k = 0; k < unitData.size(); k++) {
                if (unitData.get(k).id == unitId) {
                    index = k;
                    break;
                }
            }
        }
        return index;
    }

    @Override
    public void onClick(View v) {
        if (v == btnAddToCart)
            savetoCart();
    }

    private void savetoCart() {
        // thisqty is the new entry in the price unit as last set by updateRate; zero or less means
        // there is nothing to add, and the screen stays open.
        if (thisqty <= 0) {
            Toast.makeText(this, "Please enter valid Quantity", Toast.LENGTH_SHORT).show();
        } else {
            // For an existing row, the quantity columns are increased by the new entry, while
            // rate, tax and amount columns are overwritten. updateRate computes those on thisqty +
            // Qty, the stored quantity plus the new entry, so they already cover the whole line.
            if (DBUtils.isItemExistsinCart(dbr, data.id)) {
                String updqry = "UPDATE CartDetails SET quantity=quantity+" + thisqty + ",qtyMF=qtyMF+" + totalmainFQty + ",qtyMS=qtyMS+" + totalmainSQty +
                        ",qtyAF=qtyAF+" + totalaltFQty + ",qtyAS=qtyAS+" + totalaltSQty + "," +
                        "rate=" + rate + ",rateInc=" + rateInc + ",rateUnit=" + pricelistUnit + ",cgstAmt=" + totalCGST + ",sgstAmt=" + totalSGST +
                        ",cessAmt=" + totalCESS + ",kfcAmt=" + totalKFC + ",taxAmount=" + totalTax + ",totalAmount=" + totalAmount +
                        ",totalMainQty=totalMainQty+" + totalmainQty + ",totalAltQty=totalAltQty+" + totalAltQty + " WHERE itemId=" + data.id;
                dbw.execSQL(updqry);
                // The display strings go in a second update through ContentValues; qtyString
                // already includes the cart's earlier quantities.
                ContentValues values = new ContentValues();
                values.put("quantityString", qtyString);
                values.put("rateString", rateString);
                values.put("rateIncString", rateIncString);
                dbw.update("CartDetails", values, "itemId=?", new String[]{String.valueOf(data.id)});
                finish();
            } else {
                // A new row also records the selected unit in unit, which setQuantityFields later
                // reads back to lock the spinner.
                ContentValues values = new ContentValues();
                values.put("itemId", data.id);
                values.put("quantity", thisqty);
                values.put("unit", UnitId);
                values.put("qtyMF", totalmainFQty);
                values.put("qtyMS", totalmainSQty);
                values.put("qtyAF", totalaltFQty);
                values.put("qtyAS", totalaltSQty);
                values.put("rate", rate);
                values.put("rateInc", rateInc);
                values.put("rateUnit", pricelistUnit);
                values.put("cgstAmt", totalCGST);
                values.put("sgstAmt", totalSGST);
                values.put("cessAmt", totalCESS);
                values.put("kfcAmt", totalKFC);
                values.put("taxAmount", totalTax);
                values.put("totalAmount", totalAmount);
                values.put("totalMainQty", totalmainQty);
                values.put("totalAltQty", totalAltQty);
                values.put("quantityString", qtyString);
                values.put("rateString", rateString);
                values.put("rateIncString", rateIncString);
                dbw.insert("CartDetails", null, values);
                finish();
            }
        }
    }

    /**
     * Prices the whole cart line. It first reads the unit of the item's current price row: the row
     * with the latest AppDate not after today, taking the lowest _id on that date. The new entry
     * is then expressed in that unit as thisqty. Next it picks a rate: with nothing stored and
     * nothing entered, the current price row; otherwise the slab whose range holds thisqty + Qty.
     * Rates, taxes and the rounded grand total all follow from that combined quantity.
     */
    private void updateRate() {
        thisqty = 0;
        pricelistUnit = 0;
        Cursor curpriceunit = dbr.rawQuery("SELECT ip.unit From (Select i.itemId,e.unit from ItemMaster i left join " +
                "(SELECT t.ItemId,t.appDate,min(_ID) mid from (Select ItemID, Max(AppDate) appDate from ItemPrice where " +
                " date(AppDate) <= date('now') group by ItemID order by itemId, AppDate desc) t LEFT JOIN ItemPrice i " +
                "on i.ItemId=t.ItemId and date(i.appDate)=date(t.appDate) group By t.ItemId,t.appDate) r on i.itemId = r.itemId " +
                " LEFT join ItemPrice e on i.itemId = e.itemId and r.mid = e._id Left join UnitMaster ume on e.unit=ume.masterId) ip " +
                "WHERE ip.itemId=" + data.id, null);
        if (curpriceunit != null && curpriceunit.getCount() > 0) {
            curpriceunit.moveToFirst();
            pricelistUnit = curpriceunit.getInt(0);
        }
        curpriceunit.close();

        // With a price unit, the entry is taken from the side matching it: for a Simple main unit
        // equal to the price unit, the main total; for a Compound main unit whose second part is
        // the price unit, the main total, which is counted in second units.
        if (pricelistUnit != 0) {
            if (itemmainUnitType.equals("Simple")) {
                if (itemMainUnit == pricelistUnit)
                    thisqty = totalmainQty;
                else if (UnitId == itemMainUnit)
                    thisqty = totalAltQty;

            } else if (itemmainUnitType.equals("Compound")) {
                UnitDetails mainUnitDetails = getUnitDetails(itemMainUnit);
                if (mainUnitDetails.sUnit == pricelistUnit)
                    thisqty = totalmainQty;
            }
            // If the main side gave nothing, the alternate side is tried; a Compound alternate
            // unit always yields the alternate total here.
            if (thisqty == 0 && itemAltUnit != 0) {
                if (itemAltUnitType.equals("Simple")) {
                    if (itemAltUnit == pricelistUnit)
                        thisqty = totalAltQty;
                    else if (UnitId == itemAltUnit)
                        thisqty = totalmainQty;
                } else
                    thisqty = totalAltQty;
            }
        } else {
            // With no current price row, the entry is counted in whichever unit the spinner shows.
            if (itemMainUnit == UnitId)
                thisqty = totalmainQty;
            else
                thisqty = totalAltQty;
        }
        // The quantity text is built before pricing because it does not depend on the rate.
        setQuatityString();
        String qry = "";
        // With a combined quantity of zero, the current price row itself is used, so a rate can be
        // shown before anything is entered.
        if ((thisqty + Qty) == 0) {
            qry = "Select i.itemId,e.rate, ume.unitName from ItemMaster i left join " +
                    "(SELECT t.ItemId,t.appDate,min(_ID) mid from (Select ItemID, Max(AppDate) appDate from ItemPrice where " +
                    " date(AppDate) <= date('now') group by ItemID order by itemId, AppDate desc) t  LEFT JOIN ItemPrice i " +
                    "on i.ItemId=t.ItemId and date(i.appDate)=date(t.appDate) group By t.ItemId,t.appDate) r on i.itemId = r.itemId " +
                    " LEFT join ItemPrice e on i.itemId = e.itemId and r.mid = e._id Left join UnitMaster ume on e.unit=ume.masterId where i.itemId=?";
        } else {
            // A slab matches when fromQty is 0 or at most the quantity, and toQty is 0 or above
            // it; with slabs 0 to 10 and 10 to 0, a quantity of 10 falls in the second.
            qry = "SELECT ip.itemId,ip.rate,um.unitName From (select ip._id,ip.itemId,ip.fromQty,ip.toQty,ip.rate,ip.unit " +
                    "From ItemPrice ip,(Select ItemID, Max(AppDate) appDate from ItemPrice where " +
                    " date(AppDate) <= date('now') group by ItemID order by itemId, AppDate desc) r Where ip.itemId=r.itemId and date(ip.appDate)=date(r.appDate)) ip " +
                    "left join UnitMAster um ON um.masterId=ip.unit  WHERE (fromQty=0 or fromQty <=" + (thisqty + Qty) + ") And (toQty=0 Or toQty >" + (thisqty + Qty) + ") and ip.itemId=?";
        }
        Cursor curPrice = dbr.rawQuery(qry, new String[]{String.valueOf(data.id)});
        rate = 0;
        rateInc = 0;
        String priceunit = "";
        // pricelistUnit is reset to the selected side's unit, or to that unit's second part when
        // it is Compound; priceunit starts as that unit's name and is replaced by the price row's
        // unit name when a row is found.
        if (itemMainUnit == UnitId){
            if (itemmainUnitType.equals("Simple")) {
                priceunit = getUnitDetails(itemMainUnit).unitName;
                pricelistUnit = itemMainUnit;
            }else{
                priceunit = getUnitDetails(getUnitDetails(itemMainUnit).sUnit).unitName;
                pricelistUnit = getUnitDetails(itemMainUnit).sUnit;
            }
        }else{
            if (itemAltUnitType.equals("Simple")) {
                priceunit = getUnitDetails(itemAltUnit).unitName;
                pricelistUnit = itemAltUnit;
            }else{
                priceunit = getUnitDetails(getUnitDetails(itemAltUnit).sUnit).unitName;
                pricelistUnit = getUnitDetails(itemAltUnit).sUnit;
            }
        }

        if (curPrice != null && curPrice.getCount() > 0) {
            curPrice.moveToFirst();
            rate = curPrice.getDouble(1);
            priceunit = curPrice.getString(2);
            double tax = 0;
            double kfc = 0;
            // Tax and KFC rates apply only within the same country; KFC also needs both the
            // general and the party-level setting.
            if (isInSameCountry) {
                if (DBUtils.getGSTVAT(dbr).equals("GST"))
                    tax = IGST;
                else if (DBUtils.getGSTVAT(dbr).equals("VAT"))
                    tax = VAT;

                if (DBUtils.isKFCApplicable(dbr) && DBUtils.isKFCApplicableParty(dbr))
                    kfc = KFC;
            }
            if (DBUtils.getPriceListType(dbr).equals("Exclusive")) {
                rate = curPrice.getDouble(1);
                // Exclusive price lists store the net rate. For example, rate 100 with a rate sum
                // of 18 gives 100 + 100*18/100 = 118 at 2 decimals.
                rateInc = rate + (rate * (tax + kfc) / 100);
                rateInc = Math.round(rateInc * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal);

            } else {
                // Inclusive lists store the gross rate, and the net rate is taken out of it: 118
                // with tax 18 and kfc 0 gives 118 - 118 * 18 / 118 = 100. In this branch the tax
                // rate is set even outside the same country, while kfc stays 0 there.
                if (DBUtils.getGSTVAT(dbr).equals("GST"))
                    tax = IGST;
                else if (DBUtils.getGSTVAT(dbr).equals("VAT"))
                    tax = VAT;
                rateInc = curPrice.getDouble(1);
                rate = rate - (rate * (tax + kfc) / ((100 + tax) + kfc));
                rate = Math.round(rate * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal);
            }
        }
        curPrice.close();
        // Both strings are saved with the cart row; the label shows the net rate, or the gross
        // rate when tax is disabled, and keeps its old text when no rate was found.
        rateString = String.format("%." + MClientProAppliction.noDecimal + "f", rate) + "/" + priceunit;
        rateIncString = String.format("%." + MClientProAppliction.noDecimal + "f", rateInc) + "/" + priceunit;
        if (rate != 0) {
            tvRate.setText(rateString);
            if (!isTaxEnable)
                tvRate.setText(rateIncString);
        }

        tvTotUnitQty.setText(priceunit);
        tvToatalQty.setText(String.valueOf(thisqty));
        tvTotUnitQtyCart.setText(priceunit);
        tvTotalQtyCart.setText(String.valueOf(Qty));

        // Each amount below is computed on the combined cart quantity and rounded to noDecimal
        // places, which is why savetoCart can overwrite the stored amounts with them.
        totalCGST = totalSGST = totalCESS = totalKFC = totalTax = roundoff = 0;

        if (isInSameCountry) {
            double temp = (thisqty + Qty) * rate * CESS / 100;
            temp = (Math.round(temp * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal));
            totalCESS = temp;

            if (DBUtils.isKFCApplicable(dbr) && DBUtils.isKFCApplicableParty(dbr)) {
                temp = (thisqty + Qty) * rate * KFC / 100;
                temp = (Math.round(temp * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal));
                totalKFC = temp;
            }

            // Under GST, totalTax first holds the IGST amount; when IGST does not apply, it
            // becomes CGST plus SGST, each rounded on its own.
            if (DBUtils.getGSTVAT(dbr).equals("GST")) {
                temp = (thisqty + Qty) * rate * IGST / 100;
                temp = (Math.round(temp * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal));
                totalTax = temp;
                if (!DBUtils.isIGST(dbr)) {
                    temp = (thisqty + Qty) * rate * CGST / 100;
                    temp = (Math.round(temp * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal));
                    totalCGST = temp;

                    temp = (thisqty + Qty) * rate * SGST / 100;
                    temp = (Math.round(temp * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal));
                    totalSGST = temp;

                    totalTax = totalCGST + totalSGST;
                }

            } else if (DBUtils.getGSTVAT(dbr).equals("VAT")) {
                // The VAT amount is kept in totalTax.
                temp = (thisqty + Qty) * rate * VAT / 100;
                temp = (Math.round(temp * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal));
                totalTax = temp;
            }

        }
        // The net amount is left unrounded; only the grand total below is rounded.
        totalAmount = (thisqty + Qty) * rate;

        // Math.round brings the grand total to a whole number: a net amount of 100 with tax 18.4
        // gives 118, so roundoff is -0.4 and the total shown is 118.
        double grandTotal = Math.round(totalAmount + totalCESS + totalKFC + totalTax);
        roundoff = grandTotal - (totalAmount + totalCESS + totalKFC + totalTax);

        grandTotal = totalAmount + totalCESS + totalKFC + totalTax + roundoff;
        tvToatalAmount.setText(String.format("%." + MClientProAppliction.noDecimal + "f", grandTotal));
        // With tax disabled, the display is the combined quantity times the gross rate, with no
        // round-off.
        if (!isTaxEnable)
            tvToatalAmount.setText(String.format("%." + MClientProAppliction.noDecimal + "f", ((thisqty + Qty) * rateInc)));
    }

    /**
     * Holds one UnitMaster row as read by getUnitDetails: noDP and unitType describe the unit
     * itself, while fUnit and sUnit are the ids of a compound unit's parts, with fnoDP and snoDP
     * as their decimals.
     */
    private class UnitDetails {
        public int fUnit;
        public int sUnit;
        public int noDP;
        public int fnoDP;
        public int snoDP;
        public double conversion;
        public String unitType;
        public String funitType;
        public String sunitType;
        public String unitName;

    }

    /**
     * Builds the cart-wide quantity text, the new entry plus what is already in the cart. Each
     * part uses its unit's decimals, and both sides are joined by "=" when an alternate unit
     * exists.
     */
    private void setQuatityString() {
        qtyString = "";
        // Each number adds the new entry to the matching stored cart column, so the text always
        // describes the whole line; a Simple side shows one number and name, a Compound side shows
        // its two parts.
        if (itemmainUnitType.equals("Simple")) {
            if (itemAltUnit == 0) {
                // For example, a new main total of 5 with 3 already stored and 2 decimals gives
                // "8.00" followed by the main unit's name.
                qtyString = String.format("%." + getUnitDetails(itemMainUnit).noDP + "f", (totalmainQty + qtyMain)) + " " + getUnitDetails(itemMainUnit).unitName;
            } else {
                if (itemAltUnitType.equals("Simple"))
                    qtyString = String.format("%." + getUnitDetails(itemMainUnit).noDP + "f", (totalmainQty + qtyMain)) + " " +
                            getUnitDetails(itemMainUnit).unitName + "=" +
                            String.format("%." + getUnitDetails(itemAltUnit).noDP + "f", (totalAltQty + qtyAlt)) + " " + getUnitDetails(itemAltUnit).unitName;
                else
                    qtyString = String.format("%." + getUnitDetails(itemMainUnit).noDP + "f", (totalmainQty + qtyMain)) + " " + getUnitDetails(itemMainUnit).unitName + "=" +
                            String.format("%." + getUnitDetails(itemAltUnit).fnoDP + "f", (totalaltFQty + qtyAF)) + " " + getUnitDetails(getUnitDetails(itemAltUnit).fUnit).unitName +
                            " " + String.format("%." + getUnitDetails(itemAltUnit).snoDP + "f", (totalaltSQty + qtyAS)) + " " + getUnitDetails(getUnitDetails(itemAltUnit).sUnit).unitName;

            }

        } else {
            // A Compound main unit is shown as its first and second parts, using the F and S
            // totals plus qtyMF and qtyMS from the cart, each with the name of its own part unit.
            if (itemAltUnit == 0) {
                qtyString = String.format("%." + getUnitDetails(itemMainUnit).fnoDP + "f", (totalmainFQty + qtyMF)) + " " +
                        getUnitDetails(getUnitDetails(itemMainUnit).fUnit).unitName + " " +
                        String.format("%." + getUnitDetails(itemMainUnit).snoDP + "f", (totalmainSQty + qtyMS)) + " " + getUnitDetails(getUnitDetails(itemMainUnit).sUnit).unitName;
            } else {
                if (itemAltUnitType.equals("Simple")) {
                    qtyString = String.format("%." + getUnitDetails(itemMainUnit).fnoDP + "f", (totalmainFQty + qtyMF)) + " " + getUnitDetails(getUnitDetails(itemMainUnit).fUnit).unitName + " " +
                            String.format("%." + getUnitDetails(itemMainUnit).snoDP + "f", (totalmainSQty + qtyMS)) + " " + getUnitDetails(getUnitDetails(itemMainUnit).sUnit).unitName +
                            "=" + String.format("%." + getUnitDetails(itemAltUnit).noDP + "f", (totalAltQty + qtyAlt)) + " " + getUnitDetails(itemAltUnit).unitName;
                } else {
                    qtyString = String.format("%." + getUnitDetails(itemMainUnit).fnoDP + "f", (totalmainFQty + qtyMF)) + " " + getUnitDetails(getUnitDetails(itemMainUnit).fUnit).unitName + " " +
                            String.format("%." + getUnitDetails(itemMainUnit).snoDP + "f", (totalmainSQty + qtyMS)) + " " + getUnitDetails(getUnitDetails(itemMainUnit).sUnit).unitName +
                            "=" + String.format("%." + getUnitDetails(itemAltUnit).fnoDP + "f", (totalaltFQty + qtyAF)) + " " + getUnitDetails(getUnitDetails(itemAltUnit).fUnit).unitName +
                            " " + String.format("%." + getUnitDetails(itemAltUnit).snoDP + "f", (totalaltSQty + qtyAS)) + " " + getUnitDetails(getUnitDetails(itemAltUnit).sUnit).unitName;
                }
            }
        }
    }
}
