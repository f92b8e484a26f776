/*
 * Lets the user set the quantity of one cart item in the item's main or alternate unit, then saves
 * it to CartDetails. onCreate loads the item, and setQuantityFields loads its units, tax rates and
 * any existing cart row. Picking a unit in the spinner runs setUnitSelection and refills the
 * quantity fields. Edits to either quantity field lead to udpateTotal, which works out main-unit
 * and alternate-unit totals and then calls updateRate to find the price slab, the exclusive and
 * inclusive rates, the taxes and the rounded total. The button writes these shared fields into a
 * new or existing cart row and closes the screen.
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
 * Handles its own clicks, but only the add-to-cart button is registered, so onClick reacts only to
 * that view.
 */
public class EditCartItemQuantityActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read and write handles come from the application object; this activity does not open or
     * close them.
     */
    private SQLiteDatabase dbw,dbr;

    /**
     * UnitId is the unit picked in the spinner. itemMainUnit and itemAltUnit are the item's own
     * units, and itemAltUnit is 0 when the item has none. QtyUnit is the unit stored in the cart
     * row. pricelistUnit is the unit the rate is quoted in, and it is saved with the row.
     */
    private int sItemId,UnitId, itemMainUnit,itemAltUnit,QtyUnit,pricelistUnit,secNoDP;
    /**
     * Unit types are compared with the literals "Simple" and "Compound". The rate and quantity
     * strings are built in updateRate and setQuatityString and saved as text columns of the cart
     * row.
     */
    private String UnitName,UnitType,itemmainUnitType,itemAltUnitType,rateString,rateIncString,FUnit,SUnit,qtyString;
    private boolean isMainUnit,isInSameCountry,isTaxEnable;
    private ItemListDataHolder data;

    private TextView tvItemName,tvLocalName,tvRate,tvFirstUnit,tvSecondUnit,tvTotUnitQty,tvTotalQty,tvTotalAmount,btnAddToCart,tvTotUnitQtyCart,tvTotalQtyCart,tvTax;
    private View viewFUnit,viewSUnit, taxtField;
    private EditText etFQty, etSQty;
    private Spinner spinnerUnit;
    /**
     * Totals rebuilt by udpateTotal. Each F/S pair holds the first and second parts of a compound
     * unit. totalmainQty and totalAltQty are whole amounts, counted in second units for a compound
     * unit. thisqty is the amount in the price unit, and it drives pricing and saving. qtyMain and
     * qtyAlt hold the cart row's stored totals.
     */
    private double thisqty, totalmainFQty,totalmainSQty,totalaltFQty,totalaltSQty,totalQty,totalAltQty,qtyMain,qtyAlt,itemdenom,itemconversion;
    /**
     * Money values computed in updateRate; rate excludes tax and rateInc includes it.
     */
    private double totalKFC,totalCGST,totalSGST,totalTax,totalCESS,totalAmount,rate,rateInc,roundoff,totalmainQty;
    /**
     * Tax percentages of the item and the quantity fields of the cart row, loaded once in
     * setQuantityFields.
     */
    private double VAT,CGST,SGST,IGST,CESS,KFC,Qty,qtyMF,qtyMS,qtyAF,qtyAS;
    /**
     * Decimal places and first-to-second conversion of the selected unit, set in setUnitSelection.
     */
    private int UnitNoDp;
    private double UnitConversion;
    /**
     * Spinner entries: the main unit first, then the alternate unit if the item has one. Stays
     * null until setQuantityFields finds the item.
     */
    private ArrayList<ItemUnitData> unitData;



    /**
     * True between onStart and onStop, so other code can tell whether this screen is in the
     * foreground.
     */
    public static boolean isRunning=false;
    @Override
    protected void onStart() {
        super.onStart();
        isRunning=true;
    }
    @Override
    protected void onStop() {
        super.onStop();
        isRunning=false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_quantity);
        dbr= MClientProAppliction.dbr;
        dbw= MClientProAppliction.dbw;


        //***** Get Item Id */
        sItemId = getIntent().getIntExtra("itemID",0);


        // Filled from ItemMaster only when a non-zero item id was passed in the intent.
        data=new ItemListDataHolder();
        if (sItemId!=0){

            // Only columns 1 to 7 are read; isGrp and itemCount are constants in the query.
            Cursor cursor = dbr.rawQuery("SELECT _id,itemId,itemName,localName,groupId,'No' as isGrp,0 as itemCount,image " +
                    "FROM ItemMaster " +
                    "WHERE itemId=?",new String []{String.valueOf(sItemId)});
            if (cursor!=null && cursor.getCount()>0){
                cursor.moveToFirst();

                data.id = cursor.getInt(1);
                data.DisplayName = cursor.getString(2);
                data.LocalName = cursor.getString(3);
                data.parent = cursor.getInt(4);
                data.isGrp = cursor.getString(5);
                data.itemCount = cursor.getInt(6);
                data.imageUrl = cursor.getString(7);

            }
        }else{
            finish();
        }

        tvItemName = (TextView)findViewById(R.id.tvItemName);
        tvLocalName = (TextView)findViewById(R.id.tvLocalName);
        tvFirstUnit = (TextView)findViewById(R.id.tvFirstUnit);
        tvSecondUnit = (TextView)findViewById(R.id.tvSecondUnit);
        tvRate = (TextView)findViewById(R.id.tvRate);

        etFQty = (EditText)findViewById(R.id.etFQty);
        etSQty = (EditText)findViewById(R.id.etSQty);

        spinnerUnit = (Spinner)findViewById(R.id.spinnerUnit);

        viewFUnit = findViewById(R.id.viewFUnit);
        viewSUnit = findViewById(R.id.viewSUnit);
        tvTax = (TextView)findViewById(R.id.tvTax);

        tvTotUnitQty = (TextView)findViewById(R.id.tvTotUnitQty);
        tvTotalQty = (TextView)findViewById(R.id.tvToatalQty);
        tvTotalAmount = (TextView)findViewById(R.id.tvToatalAmount);
        btnAddToCart = (TextView)findViewById(R.id.btnAddToCart);

        tvTotUnitQtyCart = (TextView)findViewById(R.id.tvTotUnitQtyCart);
        tvTotalQtyCart = (TextView)findViewById(R.id.tvToatalQtyCart);

        taxtField=findViewById(R.id.taxtField);

        // The local name is set only when present; otherwise the layout's own text stays.
        tvItemName.setText(data.DisplayName);
        if (data.LocalName!=null)
            tvLocalName.setText(data.LocalName);

        isTaxEnable= DBUtils.istaxEnabled(dbr);
        isInSameCountry = DBUtils.isInSameCountry(dbr);

        // The tax row is shown only when both DBUtils checks pass. INVISIBLE keeps its space in
        // the layout.
        if (!isTaxEnable || !isInSameCountry)
            taxtField.setVisibility(View.INVISIBLE);

        btnAddToCart.setOnClickListener(this);

        // Picking a unit reloads its decimals and conversion. It then puts the cart's stored total
        // for that unit into the field where it is entered: the second-unit field for a compound
        // unit, whose total is in second units, or the first-unit field otherwise. Setting the
        // text fires that field's watcher, which recomputes everything.
        spinnerUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The unit comes from the adapter: view may be null before the spinner is laid out.
                setUnitSelection((ItemUnitData) parent.getItemAtPosition(position));
                // Errors here, such as a unit type not yet loaded, are printed, and the selection
                // still stands.
                try{
                    // QtyUnit reads 0 when the item has no cart row; then it matches neither unit
                    // and no field is filled.
                    if (QtyUnit==itemMainUnit){
                        if (itemmainUnitType.equals("Compound")){
                            etSQty.setText(String.valueOf(qtyMain));

                        }else {
                            etFQty.setText(String.valueOf(qtyMain));
                        }
                    }else if (itemAltUnit!=0 && QtyUnit==itemAltUnit ){
                        if (itemAltUnitType.equals("Compound")){
                            etSQty.setText(String.valueOf(qtyAlt));
                        }else {
                            etFQty.setText(String.valueOf(qtyAlt));
                        }
                    }
                }catch (Exception er){
                    System.out.println("###" +" error :"+er.toString());
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to the main unit at position 0 once the list exists.
                if (unitData!=null)
                spinnerUnit.setSelection(0);
            }
        });

        // Any change to the first-unit field recomputes all totals and prices.
        etFQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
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

                // Carry whole first units out of the second-unit field into the first-unit field
                String sec=!s.toString().trim().equals("") && !s.toString().trim().equals(".")?
                s.toString().trim():"";
                // Example with UnitConversion 12, first 1 and second 30: the first field becomes
                // (int)(30/12)+1 = 3 and the second 30 % 12 = 6. Both setText calls fire the
                // watchers again. The second field then holds 6, which is below 12, so that pass
                // only calls udpateTotal. A remainder of 0 clears the field.
                if (sec.trim().length()>0 && Double.parseDouble(sec)>=UnitConversion){
                    double fpart =0;
                    fpart=!etFQty.getText().toString().trim().equals("") && !etFQty.getText().toString().trim().equals(".")?
                            Double.parseDouble(etFQty.getText().toString().trim()):0;
                    double spart=0;
                    spart=!etSQty.getText().toString().trim().equals("") && !etSQty.getText().toString().trim().equals(".")?
                            Double.parseDouble(etSQty.getText().toString().trim()):0;
                    double fquantity = (int)(spart/UnitConversion)+fpart;
                    // Each part is rounded to its own unit's decimal places: the first part to
                    // UnitNoDp, the remainder to secNoDP.
                    fquantity = Math.round(fquantity*Math.pow(10,UnitNoDp))/Math.pow(10,UnitNoDp);
                    double squantity = spart%UnitConversion;
                    squantity = Math.round(squantity*Math.pow(10,secNoDP))/Math.pow(10,secNoDP);
                    etFQty.setText(String.valueOf(fquantity));
                    if(squantity>0) {
                        etSQty.setText(String.valueOf(squantity));
                    }else{
                        etSQty.setText("");
                    }

                }else{
                    udpateTotal();
                }
            }

        });

        setQuantityFields();

    }

    /**
     * Rebuilds every quantity total from the two fields and the selected unit. It fills both the
     * main-unit and alternate-unit sides, whichever unit was entered, then prices the result
     * through updateRate. All totals are reset first, so values from an earlier unit do not carry
     * over.
     */
    private void udpateTotal() {

        totalmainFQty =0;totalmainSQty=0;totalaltFQty=0;totalaltSQty=0;totalQty=0;totalAltQty=0;totalmainQty=0;

        double fqty = 0;
        // A blank field or a lone "." counts as 0, so parseDouble never sees them.
        fqty = !etFQty.getText().toString().trim().equals("") && !etFQty.getText().toString().trim().equals(".")?
                Double.parseDouble(etFQty.getText().toString().trim()):0;
        double sqty =0;
        sqty = !etSQty.getText().toString().trim().equals("") && !etSQty.getText().toString().trim().equals(".")?
        Double.parseDouble(etSQty.getText().toString().trim()):0;

        if (UnitId==itemMainUnit){

            // A compound entry is split the same way the second-field watcher does it, and its
            // total is kept in second units. With conversion 12, first 2 and second 5, the total
            // is 2*12+5 = 29.
            if(UnitType.equals("Simple")){

                totalmainFQty=Utils.round(fqty,UnitNoDp);
                totalmainQty=totalmainFQty;
            }else{

                totalmainFQty=Utils.round((int)(sqty/UnitConversion)+fqty,UnitNoDp);
                totalmainSQty=Utils.round(sqty%UnitConversion,secNoDP);
                totalmainQty=totalmainFQty*UnitConversion+totalmainSQty;
            }

            if(itemAltUnit!=0){

                // The other unit's details give the decimals and conversion used to express the
                // converted amount; getUnitDetails gives null when no unit row matches.
                UnitDetails otherUnitDetails=getUnitDetails(itemAltUnit);

                // Main-to-alternate conversion is main times itemconversion divided by itemdenom.
                // With denom 1 and conversion 12, a main total of 2 becomes 24. A Simple alternate
                // rounds to its own places, and a compound one to its second unit's places,
                // because its total is in second units.
                double convertedQty=totalmainQty*itemconversion/itemdenom;

                if (otherUnitDetails.unitType.equals("Simple")){
                    totalAltQty=Utils.round(convertedQty,otherUnitDetails.noDP);
                }else{
                    totalAltQty=Utils.round(convertedQty,otherUnitDetails.snoDP);
                }

                // A compound alternate unit splits its second-unit total back into parts. With
                // conversion 10 and total 25, first is 2 and second is 25 - 2*10 = 5.
                if(itemAltUnitType.equals("Simple")){
                    totalaltFQty=totalAltQty;
                    totalaltSQty=0;
                }else{

                    totalaltFQty= Utils.round((int)(totalAltQty/otherUnitDetails.conversion),otherUnitDetails.noDP);
                    totalaltSQty=Utils.round(totalAltQty-totalaltFQty*otherUnitDetails.conversion,otherUnitDetails.snoDP);

                }
            }

        }else{

            // With the alternate unit selected, the entry is worked out on the alternate side and
            // the main side is derived from it.
            if(UnitType.equals("Simple")){
                totalaltFQty=Utils.round(fqty,UnitNoDp);
                totalAltQty=totalaltFQty;
            }else{
                totalaltFQty=Utils.round((int)(sqty/UnitConversion)+fqty,UnitNoDp);
                totalaltSQty=Utils.round(sqty%UnitConversion,secNoDP);
                totalAltQty=totalaltFQty*UnitConversion+totalaltSQty;
            }



            if(itemAltUnit!=0){

                UnitDetails otherUnitDetails=getUnitDetails(itemMainUnit);

                // Inverse of the main-to-alternate step: alternate 24 with denom 1 and conversion
                // 12 gives main 2.
                double convertedQty=totalAltQty*itemdenom/itemconversion;

                if (otherUnitDetails.unitType.equals("Simple")){
                    totalmainQty=Utils.round(convertedQty,otherUnitDetails.noDP);
                }else {
                    totalmainQty = Utils.round(convertedQty, otherUnitDetails.snoDP);
                }

                // The main side is split only when it is compound. Total 29 with conversion 12
                // gives first 2 and second 5, each rounded to its unit's decimals.
                if(itemmainUnitType.equals("Simple")){
                    totalmainFQty=totalmainQty;
                    totalmainSQty=0;
                }else{

                    convertedQty = totalmainQty/otherUnitDetails.conversion;
                    totalmainFQty= Utils.round((int)(convertedQty),otherUnitDetails.noDP);

                    convertedQty = totalmainQty-otherUnitDetails.conversion*totalmainFQty;
                    convertedQty=Math.round(convertedQty*Math.pow(10,otherUnitDetails.snoDP))/Math.pow(10,otherUnitDetails.snoDP);

                    totalmainSQty=convertedQty;
                    totalmainSQty=Utils.round(totalmainQty-otherUnitDetails.conversion*totalmainFQty,otherUnitDetails.snoDP);
                }
            }

        }

       totalQty = totalmainQty;

        // Pricing reads the totals just set, so it has to run last.
        updateRate();
    }

    /**
     * Copies the chosen unit into the selected-unit fields and loads its decimal places,
     * conversion and component names from UnitMaster. For a Simple unit the left joins leave the
     * component names null. udpateTotal and the second-field watcher rely on the fields set here.
     * If no row matches, the previous unit's numbers stay.
     */
    private void setUnitSelection(ItemUnitData selUnit){

        UnitId=selUnit.id;
        UnitName=selUnit.unitName;
        UnitType=selUnit.unitType;
        isMainUnit=selUnit.isMainUnit;
        String SQl = "SELECT a.NoDP,b.unitName firstUnit,a.conversion,c.unitName secondUnit,c.NoDp secNoDP " +
                "From UnitMaster a " +
                "left join UnitMaster b on a.firstUnit=b.masterId " +
                "left join UnitMaster c on a.secondUnit=c.masterId WHERE a.masterId="+selUnit.id;
        Cursor cursor= dbr.rawQuery(SQl,null);
        if (cursor!=null && cursor.getCount()>0){
            cursor.moveToFirst();
            UnitNoDp=cursor.getInt(0);
            FUnit = cursor.getString(1);
            SUnit = cursor.getString(3);
            secNoDP = cursor.getInt(4);
            UnitConversion = cursor.getDouble(2);

        }
        cursor.close();

        tvFirstUnit.setText(FUnit);
        tvSecondUnit.setText(SUnit);
        // The second field is shown only for compound units; a Simple unit uses the first field
        // alone.
        if (selUnit.unitType.equals("Compound")){
            viewSUnit.setVisibility(View.VISIBLE);
        }else{
            viewSUnit.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the item's units, conversion factors, tax percentages and any cart row in one query.
     * The cart columns come from a left join and read as 0 when the item is not in the cart. It
     * then fills the spinner, whose selection listener reads the unit fields set here.
     */
    private void setQuantityFields() {

        String SQL = "Select i._id,i.itemId,itemName,localName,mainUnit,u.unitName mUnit,u.unitType mUT,altUnit,u2.unitName aUnit,u2.unitType aUT," +
                "i.denom,i.conversion,i.VAT,i.CGST,i.SGST,i.IGST,i.CESS,i.kfc," +
                "c.quantity,c.unit,c.qtyMF,c.qtyMS,c.qtyAF,c.qtyAS,c.rate,c.rateInc,c.rateUnit,c.totalMainQty,c.totalAltQty " +
                "FROM ItemMaster i " +
                "LEFT JOIN UnitMaster u ON i.mainUnit=u.masterId " +
                "LEFT JOIN UnitMaster u2 ON i.altUnit=u2.masterId " +
                "LEFT JOIN CartDetails c ON i.itemId=c.ItemId " +
                "WHERE i.ItemId="+data.id;
        Cursor cursor= dbr.rawQuery(SQL,null);
        if (cursor!=null && cursor.getCount()>0){
            cursor.moveToFirst();

            unitData= new ArrayList<>();

            // First unit label; updateRate later replaces it with the price unit.
            tvTotUnitQty.setText(cursor.getString(5).trim());

            // The main unit is always added first, so spinner position 0 is the main unit.
            unitData.add(new ItemUnitData(cursor.getInt(4),cursor.getString(5),cursor.getString(6),true));
            if (cursor.getInt(7)!=0){
                unitData.add(new ItemUnitData(cursor.getInt(7),cursor.getString(8),cursor.getString(9),false));
            }

            spinnerUnit.setAdapter(new UnitSpinnerAdapter(this,unitData));

            itemMainUnit=cursor.getInt(4);
            itemmainUnitType=cursor.getString(6);
            itemAltUnit=cursor.getInt(7);
            itemAltUnitType=cursor.getString(9);
            itemdenom=cursor.getDouble(10);
            itemconversion=cursor.getDouble(11);
            VAT=cursor.getDouble(12);
            CGST=cursor.getDouble(13);
            SGST=cursor.getDouble(14);
            IGST=cursor.getDouble(15);
            CESS=cursor.getDouble(16);
            KFC=cursor.getDouble(17);
            Qty=cursor.getDouble(18);
            QtyUnit=cursor.getInt(19);
            qtyMF=cursor.getDouble(20);
            qtyMS=cursor.getDouble(21);
            qtyAF=cursor.getDouble(22);
            qtyAS=cursor.getDouble(23);
            rate=cursor.getDouble(24);
            rateInc=cursor.getDouble(25);
            qtyMain= cursor.getDouble(27);
            qtyAlt=cursor.getDouble(28);

            // When the cart already holds a quantity, the spinner is fixed to the saved unit so
            // edits stay in that unit. Otherwise it starts on the main unit and can be changed.
            if (Qty!=0){
                spinnerUnit.setSelection(getPositionUnit(QtyUnit));
                spinnerUnit.setEnabled(false);
            }else {
                spinnerUnit.setSelection(0);
                spinnerUnit.setEnabled(true);
            }

            // The label shows the VAT percent, the IGST percent under GST, or 0% for any other
            // setting.
            if (DBUtils.getGSTVAT(dbr).equals("VAT")){
                tvTax.setText(MClientProAppliction.format.format(VAT)+"%");
            }else
            if (DBUtils.getGSTVAT(dbr).equals("GST")){
                tvTax.setText(MClientProAppliction.format.format(IGST)+"%");
            }else{
                tvTax.setText("0"+"%");
            }
        }
    }

    /**
     * Index of unitId in unitData. It gives 0, the main unit, when the id is not listed or the
     * list is empty.
     */
    private  int getPositionUnit( int unitId){
        int position=0;
        if (unitData!=null && unitData.size()>0){
            for (int i=0;i<unitData.size();i++){
                if (unitData.get(i).id==unitId){
                    position=i;
                    break;
                }
            }
        }

        return position;
    }

    @Override
    public void onClick(View v) {
        if (v==btnAddToCart){
            savetoCart();
        }
    }

    /**
     * Saves the current figures. A price-unit quantity of 0 or less is rejected with a message.
     * Otherwise it updates the item's existing cart row or inserts a new one, and closes the
     * screen in both cases. Every value comes from fields last set by udpateTotal and updateRate;
     * nothing is recomputed here.
     */
    private void savetoCart() {

        if (thisqty<=0){
            Toast.makeText(this,"Please enter valid Quantity",Toast.LENGTH_SHORT).show();
        }else{

                if (DBUtils.isItemExistsinCart(dbr,data.id)){

                    // The update leaves the unit column unchanged. The three text columns are
                    // written separately below through ContentValues.
                    String SQL = "UPDATE CartDetails SET quantity="+thisqty+",qtyMF="+totalmainFQty+",qtyMS="+totalmainSQty+",qtyAF="+totalaltFQty+
                    ",qtyAS="+totalaltSQty+",rate="+rate+",rateInc="+rateInc+",rateUnit="+pricelistUnit+","+"cgstAmt="+totalCGST+",sgstAmt="+totalSGST+","+
                    "cessAmt="+totalCESS+",kfcAmt="+totalKFC+",taxAmount="+totalTax+",totalAmount="+totalAmount+",totalMainQty="+totalmainQty+","+
                    "totalAltQty="+totalAltQty+" WHERE itemId="+data.id;

                    dbw.execSQL(SQL);

                    ContentValues values = new ContentValues();
                    values.put("quantityString",qtyString);
                    values.put("rateString",rateString);
                    values.put("rateIncString",rateIncString);

                    dbw.update("CartDetails",values,"itemId=?", new String[]{String.valueOf(data.id)});

                    finish();
                }else{

                // A new row also stores the selected unit, which setQuantityFields later reads
                // back as QtyUnit to fix the spinner.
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
                values.put("quantityString",qtyString);
                values.put("rateString",rateString);
                values.put("rateIncString",rateIncString);


                dbw.insert("CartDetails", null,values);

                finish();

                }
        }
    }

    /**
     * Holds one UnitMaster row: its own type, decimals and conversion, plus the ids, types and
     * decimals of its first and second component units.
     */
    private class UnitDetails {

        public String unitName;
        public int noDP;
        public int fnoDP;
        public int snoDP;
        public int fUnit;
        public int sUnit;
        public String sunitType;
        public String unitType;
        public String funitType;
        public double conversion;

    }

    /**
     * Reads one unit and its first and second components through left joins, and gives null when
     * the id matches no row. Each call runs a fresh query, so chained calls read the same row
     * again.
     */
    private UnitDetails getUnitDetails(int unitId) {
        UnitDetails uD = new UnitDetails();

        String SQl = "SELECT a.NoDP,a.unitType,b.unitType fUnitType,b.NoDp fnoDP,a.conversion,c.unitType sUnitType,c.NoDp secNoDP," +
                "a.firstUnit,a.secondUnit,a.unitName From UnitMaster a left join UnitMaster b on a.firstUnit=b.masterId " +
                "left join UnitMaster c on a.secondUnit=c.masterId WHERE a.masterId=" + unitId;
        Cursor cursor = dbr.rawQuery(SQl, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            uD.noDP = cursor.getInt(0);
            uD.unitType = cursor.getString(1);
            uD.fnoDP = cursor.getInt(3);
            uD.funitType = cursor.getString(2);
            uD.conversion = cursor.getDouble(4);
            uD.sunitType = cursor.getString(5);
            uD.snoDP = cursor.getInt(6);
            uD.fUnit = cursor.getInt(7);
            uD.sUnit = cursor.getInt(8);
            uD.unitName = cursor.getString(9);

        } else {
            uD = null;
        }
        cursor.close();
        return uD;
    }

    /**
     * Prices the current totals. It finds the unit of the latest price row dated today or earlier
     * and sets thisqty to the total in that unit. It then fetches the matching rate, derives the
     * exclusive and inclusive rates and computes the taxes. Last, it shows the grand total rounded
     * to a whole amount.
     */
    private void updateRate() {

        thisqty=0;
        pricelistUnit=0;

        // For each item, takes the latest AppDate not after today and, on that date, the row with
        // the smallest _id. Only that row's unit is read.
        String SQl = "SELECT ip.unit From (Select i.itemId,e.unit from ItemMaster i left join (SELECT t.ItemId,t.appDate,min(_ID) mid from (Select " +
                "ItemID, Max(AppDate) appDate from ItemPrice where  date(AppDate) <= date('now') " +
                "group by ItemID order by itemId, AppDate desc) t " +
                "LEFT JOIN ItemPrice i on i.ItemId=t.ItemId and date(i.appDate)=date(t.appDate) group By t.ItemId,t.appDate) r on " +
                "i.itemId = r.itemId  LEFT join ItemPrice e on i.itemId = e.itemId and r.mid = e._id Left join UnitMaster ume on " +
                "e.unit=ume.masterId) ip WHERE ip.itemId="+data.id;

        Cursor cursor = dbr.rawQuery(SQl,null);

        if (cursor!=null && cursor.getCount()>0){
            cursor.moveToFirst();
            pricelistUnit=cursor.getInt(0);
        }
        cursor.close();

        // A Simple main unit priced in itself uses the main total. A compound main unit priced in
        // its second unit also uses the main total, which is already counted in second units. If
        // neither applies, the alternate side is tried. With no price row, the total of the
        // selected unit's side is used.
        if (pricelistUnit!=0) {
            if (itemmainUnitType.equals("Simple")){
                if (itemMainUnit==pricelistUnit){
                    thisqty=totalmainQty;
                }else if (UnitId==itemMainUnit){
                    thisqty=totalAltQty;
                }

            }else if (itemmainUnitType.equals("Compound")){
                UnitDetails mainUnitDetails = getUnitDetails(itemMainUnit);
                if (mainUnitDetails.sUnit==pricelistUnit){
                    thisqty=totalmainQty;
                }
            }

            // Reached with effect only when the main-unit checks left thisqty at 0.
            if (thisqty==0 && itemAltUnit!=0){
                if (itemAltUnitType.equals("Simple")){
                    if (itemAltUnit==pricelistUnit){
                        thisqty=totalAltQty;
                    }else if (UnitId==itemAltUnit){
                        thisqty=totalmainQty;
                    }
                }else{
                    thisqty=totalAltQty;
                }
            }
        }else{
            if (itemMainUnit==UnitId){
                thisqty=totalmainQty;
            }else{
                thisqty=totalAltQty;
            }
        }

        // The quantity text is built before the rate, from the totals udpateTotal left.
        setQuatityString();

        String SQL="";
        // With no quantity, the latest price row is taken, as in the unit lookup. Otherwise the
        // query takes the slab whose range holds thisqty, where a fromQty or toQty of 0 means no
        // bound on that side. fromQty 10 and toQty 50 match from 10 up to, but not including, 50.
        if (thisqty==0) {
           SQL="Select i.itemId,e.rate, ume.unitName from ItemMaster i left join " +
                    "(SELECT t.ItemId,t.appDate,min(_ID) mid from (Select " +
                    "ItemID, Max(AppDate) appDate from ItemPrice where  date(AppDate) <= " +
                    "date('now') group by ItemID order by itemId, AppDate desc) t  " +
                    "LEFT JOIN ItemPrice i on i.ItemId=t.ItemId and date(i.appDate)=date(t.appDate) " +
                    "group By t.ItemId,t.appDate) r on i.itemId = r.itemId  " +
                    "LEFT join ItemPrice e on i.itemId = e.itemId and r.mid = e._id " +
                    "Left join UnitMaster ume on e.unit=ume.masterId where i.itemId=?";

        } else {
            SQL = "SELECT ip.itemId,ip.rate,um.unitName From (select ip._id,ip.itemId,ip.fromQty,ip.toQty,ip.rate,ip.unit " +
                    "From ItemPrice ip,(Select ItemID, Max(AppDate) appDate " +
                    "from ItemPrice where  date(AppDate) <= date('now') group by ItemID order by " +
                    "itemId, AppDate desc) r Where ip.itemId=r.itemId and date(ip.appDate)=date(r.appDate)) ip " +
                    "left join UnitMAster um ON um.masterId=ip.unit  " +
                    "WHERE (fromQty=0 or fromQty <=" + thisqty + ") " +
                    "And (toQty=0 Or toQty >" + thisqty + ") and ip.itemId=?";
        }

        Cursor curPrice = dbr.rawQuery(SQL,new String[]{String.valueOf(data.id)});

        // Both rates stay 0 when no price row matches.
        rate = 0;
        rateInc = 0;

        // The fallback unit label and pricelistUnit follow the selected unit, or its second unit
        // when compound. A matching price row replaces the label with that row's unit name.
        String unit="";
        //****Set the Prce unit here before select the data */

        if (itemMainUnit == UnitId) {
            if (itemmainUnitType.equals("Simple")){
                 unit = getUnitDetails(itemMainUnit).unitName;
                 pricelistUnit=itemMainUnit;
            }else{
                unit = getUnitDetails(getUnitDetails(itemMainUnit).sUnit).unitName;
                pricelistUnit=getUnitDetails(itemMainUnit).sUnit;
            }
        }else{
            if (itemAltUnitType.equals("Simple")){
                unit = getUnitDetails(itemAltUnit).unitName;
                pricelistUnit=itemAltUnit;
            }else{
                unit = getUnitDetails(getUnitDetails(itemAltUnit).sUnit).unitName;
                pricelistUnit=getUnitDetails(itemAltUnit).sUnit;
            }
        }

        if (curPrice!= null && curPrice.getCount()>0){
            curPrice.moveToFirst();

            rate = curPrice.getDouble(1);
            unit = curPrice.getString(2);

            double rateAdd =0;
            double kfcAdd =0;
            // Tax is added only within the same country: the IGST percent under GST or the VAT
            // percent under VAT, plus KFC when both KFC checks pass.
            if (isInSameCountry) {

                if (DBUtils.getGSTVAT(dbr).equals("GST")) {
                    rateAdd = IGST;
                } else if (DBUtils.getGSTVAT(dbr).equals("VAT")) {
                    rateAdd = VAT;
                }

                if (DBUtils.isKFCApplicable(dbr) && DBUtils.isKFCApplicableParty(dbr)) {
                    kfcAdd = KFC;
                }
            }

            // Any price-list type other than Exclusive treats the stored rate as including tax and
            // removes the tax: 118 with 18 percent gives 118 - 118*18/118 = 100. Here the GST or
            // VAT percent is taken without the same-country check, but KFC still depends on it.
            if (!DBUtils.getPriceListType(dbr).equals("Exclusive")){
                //Calculate the Exclusive price

                rateAdd = 0;
                if (DBUtils.getGSTVAT(dbr).equals("GST")) {
                    rateAdd = IGST;
                } else if (DBUtils.getGSTVAT(dbr).equals("VAT")) {
                    rateAdd = VAT;
                }
                rateAdd = rateAdd + kfcAdd;

                rateInc=curPrice.getDouble(1);
                rate = rate-(rate*rateAdd/(100+rateAdd));

                rate = Math.round(rate*Math.pow(10,MClientProAppliction.noDecimal))/Math.pow(10,MClientProAppliction.noDecimal);

            }else{
                // An Exclusive list stores the net rate, and the inclusive rate adds the tax: 100
                // with 18 percent gives 118.
                rate = curPrice.getDouble(1);
                rateAdd = rateAdd + kfcAdd;
                rateInc = rate+(rate*rateAdd/100);
                rateInc = Math.round(rateInc*Math.pow(10,MClientProAppliction.noDecimal))/Math.pow(10,MClientProAppliction.noDecimal);
            }

        }
        curPrice.close();

        rateString=String.format("%." + MClientProAppliction.noDecimal + "f", rate )+"/"+unit;
        rateIncString=String.format("%." + MClientProAppliction.noDecimal + "f", rateInc )+"/"+unit;

        // The rate label changes only when a rate was found. With tax disabled it shows the
        // inclusive rate instead.
        if (rate!=0){
            tvRate.setText(rateString);
            if (!isTaxEnable)
                tvRate.setText(rateIncString);
        }

        tvTotUnitQty.setText(unit);
        tvTotalQty.setText(String.valueOf(thisqty));
        tvTotUnitQtyCart.setText(unit);
        tvTotalQtyCart.setText(String.valueOf(0));

        // Tax amounts use thisqty times the exclusive rate, each rounded to
        // MClientProAppliction.noDecimal places. They stay 0 outside the same country.
        totalCESS=0;totalKFC=0;totalCGST=0;totalSGST=0;totalTax=0;

        if (isInSameCountry) {

            totalCESS = thisqty * rate * CESS / 100;
            totalCESS = Math.round(totalCESS * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal);

            if (DBUtils.isKFCApplicable(dbr) && DBUtils.isKFCApplicableParty(dbr)) {
                totalKFC = thisqty * rate * KFC / 100;
                totalKFC = Math.round(totalKFC * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal);
            }

            if (DBUtils.getGSTVAT(dbr).equals("GST")) {
                totalTax = thisqty * rate * IGST / 100;
                totalTax = Math.round(totalTax * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal);

                // Unless DBUtils.isIGST holds, the GST amount becomes the sum of the CGST and SGST
                // parts in place of the IGST amount.
                if (!DBUtils.isIGST(dbr)) {

                    totalCGST = thisqty * rate * CGST / 100;
                    totalCGST = Math.round(totalCGST * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal);

                    totalSGST = thisqty * rate * SGST / 100;
                    totalSGST = Math.round(totalSGST * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal);

                    totalTax = 0;
                    totalTax = totalCGST + totalSGST;

                }
            } else if (DBUtils.getGSTVAT(dbr).equals("VAT")) {

                totalTax = thisqty * rate * VAT / 100;
                totalTax = Math.round(totalTax * Math.pow(10, MClientProAppliction.noDecimal)) / Math.pow(10, MClientProAppliction.noDecimal);
            }
        }

        totalAmount = thisqty * rate;

        // Rounds the grand total to a whole amount and keeps the difference: 100 plus tax 18.4
        // rounds to 118, a roundoff of -0.4.
        roundoff = Math.round((totalAmount + totalCESS + totalKFC + totalTax));

        roundoff = roundoff-(totalAmount + totalCESS + totalKFC + totalTax);

        double grandTotal = totalAmount+totalCESS+totalKFC+totalTax+roundoff;

        tvTotalAmount.setText(String.format("%." + MClientProAppliction.noDecimal + "f", grandTotal));
        // With tax disabled, the total shown is quantity times the inclusive rate, without the
        // whole-amount rounding.
        if (!isTaxEnable)
            tvTotalAmount.setText(String.format("%." + MClientProAppliction.noDecimal + "f", thisqty*rateInc));

    }

    /**
     * Builds the stored quantity text: the main-unit amount, then "=" and the alternate amount
     * when the item has one. A compound unit shows its first and second parts, each with its own
     * decimals and unit name. For example, 2 of a Simple main unit with 0 decimals and 24 of a
     * Simple alternate gives "2 <main>=24 <alt>". Each getUnitDetails call queries UnitMaster
     * again.
     */
    private void setQuatityString() {

        qtyString="";

        if(itemmainUnitType.equals("Simple")){
            if (itemAltUnit==0) {

                qtyString = String.format("%." + getUnitDetails(itemMainUnit).noDP + "f", totalmainQty) + " " + getUnitDetails(itemMainUnit).unitName;

            }else{

                if (itemAltUnitType.equals("Simple")){
                    qtyString = String.format("%."+getUnitDetails(itemMainUnit).noDP + "f",totalmainQty) + " "+ getUnitDetails(itemMainUnit).unitName+ "="+
                            String.format("%." + getUnitDetails(itemAltUnit).noDP + "f",totalAltQty)+ " "+getUnitDetails(itemAltUnit).unitName;

                }else{

                    qtyString = String.format("%."+getUnitDetails(itemMainUnit).noDP +"f",totalmainQty)+" "+getUnitDetails(itemMainUnit).unitName+"="+
                            String.format("%." + getUnitDetails(itemAltUnit).fnoDP + "f",totalaltFQty)+ " " + getUnitDetails(getUnitDetails(itemAltUnit).fUnit).unitName + " "+
                            String.format("%." +getUnitDetails(itemAltUnit).snoDP + "f",totalaltSQty) +" "+getUnitDetails(getUnitDetails(itemAltUnit).sUnit).unitName;
                }
            }

        }else{

            if(itemAltUnit==0){

                qtyString = String.format("%."+getUnitDetails(itemMainUnit).fnoDP+"f",totalmainFQty)+" "+getUnitDetails(getUnitDetails(itemMainUnit).fUnit).unitName+
                        " "+String.format("%."+getUnitDetails(itemMainUnit).snoDP+"f",totalmainSQty)+ " " + getUnitDetails(getUnitDetails(itemMainUnit).sUnit).unitName;

            }else{

                if (itemAltUnitType.equals("Simple")){
                    qtyString = String.format("%."+getUnitDetails(itemMainUnit).fnoDP+"f",totalmainFQty)+" "+getUnitDetails(getUnitDetails(itemMainUnit).fUnit).unitName+
                            " "+String.format("%."+getUnitDetails(itemMainUnit).snoDP+"f",totalmainSQty)+" "+getUnitDetails(getUnitDetails(itemMainUnit).sUnit).unitName+
                            "="+String.format("%."+getUnitDetails(itemAltUnit).noDP+"f",totalAltQty)+" "+getUnitDetails(itemAltUnit).unitName;

                }else{
                    qtyString = String.format("%."+getUnitDetails(itemMainUnit).fnoDP+"f",totalmainFQty)+" "+getUnitDetails(getUnitDetails(itemMainUnit).fUnit).unitName+
                            " "+String.format("%."+getUnitDetails(itemMainUnit).snoDP+"f",totalmainSQty)+" "+getUnitDetails(getUnitDetails(itemMainUnit).sUnit).unitName+
                            "="+String.format("%."+getUnitDetails(itemAltUnit).fnoDP+"f",totalaltFQty)+" "+getUnitDetails(getUnitDetails(itemAltUnit).fUnit).unitName+
                            " "+String.format("%."+getUnitDetails(itemAltUnit).snoDP+"f",totalaltSQty)+" "+getUnitDetails(getUnitDetails(itemAltUnit).sUnit).unitName;
                }
            }
        }
    }
}
