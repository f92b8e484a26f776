/*
 * Lets the user add a narration, choose cash on delivery or UPI, see the cart total with its tax
 * ledger lines, and then turns the CartDetails rows into a stored order. onCreate shows the total
 * through setTotalField, and it shows the UPI option only when a bank-details row exists. onClick
 * either writes the order at once for COD, or starts a UPI payment chooser whose result arrives in
 * onActivityResult, which writes the order only on a "SUCCESS" status. placeOrder copies the cart
 * into OrderMaster, OrderDetails and OrderLedgerDetails and then finishes with an Intent carrying
 * "isSucess" and "ID". selectPaymentMode, tranxNo and orderId are shared across these callbacks
 * and decide what the caller receives on cancel or back.
 */
package in.velletec.app.mclientpro.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.helper.Utils;
import in.velletec.app.mclientpro.network.MClientProRestAdapter;
import in.velletec.app.teamaddonsdatabase.helper.DBUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlaceOrderNarrationActivity extends BaseActivity implements View.OnClickListener, RadioButton.OnCheckedChangeListener {

    /**
     * True only between onStart and onStop. It is static, so it can be read without an instance of
     * this screen.
     */
    public static boolean isRunning = false;
    private MClientProRestAdapter mRESTAdapter;
    private SQLiteDatabase dbr, dbw;
    /**
     * Matched in onActivityResult to recognise the result of the UPI payment chooser started from
     * onClick.
     */
    private static int DEBIT_REQUEST_CODE = 777;


    private EditText etNarration;
    private View btnCancel, btnPlaceOrder;
    private TextView tvTotal;
    private Calendar cal;
    private RadioGroup rgPayment;
    private RadioButton rbCOD, rbUPI;
    /**
     * Delivery location from the "locationID" extra, or 0 when the extra is absent; placeOrder
     * stores it as deliveryAddress.
     */
    private int locId = 0;
    /**
     * Stays 0 until placeOrder assigns the new order number; every result reports isSucess as
     * orderId > 0.
     */
    private long orderId = 0;
    /**
     * Tax and round-off amounts keyed by ledger name, rebuilt on each placeOrder call;
     * LinkedHashMap keeps them in insertion order when they are written.
     */
    private Map<String, Double> ledgers;
    private LinearLayout taxLayout;
    /**
     * Null when no bank-details row exists; the UPI radio button is hidden in that case, so the
     * UPI branch of onClick, which reads this object, cannot be chosen.
     */
    private CustomerBankData bankData;
    /**
     * Rounded grand total from setTotalField; it is sent as the UPI amount.
     */
    private double totalAmount = 0;
    /**
     * tranxNo is the payment app's transaction reference, and a non-blank value means the UPI
     * payment went through. selectPaymentMode is "COD" or "UPI".
     */
    private String tranxNo, selectPaymentMode;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == DEBIT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null && "SUCCESS".equals(bundle.getString("Status"))) {
                        tranxNo = bundle.getString("TrtxnRef");
                        Utils.showToast("Payment Success", Toast.LENGTH_LONG);
                        placeOrder();
                    } else {
                        Utils.showToast("Payment Failed", Toast.LENGTH_LONG);
                    }
                } else {
                    Utils.showToast("Payment Failed", Toast.LENGTH_LONG);
                }
            } else {
                Utils.showToast("Payment Cancel", Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (selectPaymentMode.equals("COD")) {
            Intent data = new Intent();
            data.putExtra("isSucess", false);
            setResult(RESULT_CANCELED, data);
            finish();

        } else if (selectPaymentMode.equals("UPI")) {
            if (tranxNo != null && tranxNo.trim().length() > 0) {
                Intent data = new Intent();
                data.putExtra("isSucess", true);
                data.putExtra("ID", orderId);
                setResult(RESULT_OK, data);
                finish();
            } else {
                Intent data = new Intent();
                data.putExtra("isSucess", false);
                setResult(RESULT_CANCELED, data);
                finish();
            }


        }

        // The default back handling also runs after the result has been set above.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_order_narration);
        mRESTAdapter = MClientProAppliction.mRESTAdapter;
        dbr = MClientProAppliction.dbr;
        dbw = MClientProAppliction.dbw;

        cal = Calendar.getInstance();
        etNarration = (EditText) findViewById(R.id.etNarration);
        btnCancel = findViewById(R.id.btnCancel);
        btnPlaceOrder = findViewById(R.id.btnPlaceOrder);
        tvTotal = (TextView) findViewById(R.id.tvTotalAmount);
        taxLayout = findViewById(R.id.taxtField);
        rbCOD = findViewById(R.id.rbCOD);
        rbUPI = findViewById(R.id.rbUPI);
        rgPayment = findViewById(R.id.rgPayment);

        locId = getIntent().getIntExtra("locationID", 0);
        // Must run after taxLayout and tvTotal are bound, because it fills both.
        setTotalField();
        // The listeners are not attached yet, so this does not fire onCheckedChanged; that is why
        // the mode is assigned directly on the next line.
        rbCOD.setChecked(true);
        selectPaymentMode = "COD";
        btnPlaceOrder.setEnabled(true);


        // Only the first row is read. Columns 1 to 9 map to the bank fields in order, and column 0
        // is not used.
        Cursor cursor = DBUtils.hasBankDetails(dbr);
        if (cursor != null && cursor.getCount() > 0) {
            rbUPI.setVisibility(View.VISIBLE);
            bankData = new CustomerBankData();
            cursor.moveToFirst();
            bankData.AccNo = cursor.getString(1);
            bankData.AccName = cursor.getString(2);
            bankData.IFSCCode = cursor.getString(3);
            bankData.BankName = cursor.getString(4);
            bankData.BranchName = cursor.getString(5);
            bankData.UPIAddress = cursor.getString(6);
            bankData.UPIName = cursor.getString(7);
            bankData.Code = cursor.getString(8);
            bankData.Currency = cursor.getString(9);
            cursor.close();

        } else {
            rbUPI.setVisibility(View.GONE);
            bankData = null;
            cursor.close();
        }

        // The listeners are registered last, so the setup changes above trigger no callbacks.
        btnCancel.setOnClickListener(this);
        btnPlaceOrder.setOnClickListener(this);
        rbUPI.setOnCheckedChangeListener(this);
        rbCOD.setOnCheckedChangeListener(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        isRunning = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isRunning = false;
    }


    /**
     * Sums the whole cart in one row. With tax enabled it starts from sum(totalAmount), then adds
     * VAT, or GST (CGST plus SGST, else IGST), then CESS, and KFC when applicable, and rounds to a
     * whole number. Example: 100 + 9 + 9 + 0.45 cess = 118.45, round-off -0.45, total 118. Each
     * non-zero entry becomes a row in taxLayout. Without tax, the total is sum(rateInc*quantity)
     * and no rows are shown.
     */
    private void setTotalField() {

        // Column order is 0 cgst, 1 sgst, 2 cess, 3 kfc, 4 taxAmount, 5 totalAmount, 6 inclusive
        // total. The getDouble indexes below depend on this order.
        String query = "select Sum(cgstAmt),sum(sgstAmt),sum(cessAmt),sum(kfcAmt),sum(taxAmount),sum(totalAmount),sum(rateInc*quantity) totAmtInc FROM CartDetails";
        Cursor taxCursor = dbr.rawQuery(query, null);
        taxLayout.removeAllViews();

        if (DBUtils.istaxEnabled(dbr)) {

            Map<String, Double> map = new LinkedHashMap<>();

            taxCursor.moveToFirst();
            totalAmount = taxCursor.getDouble(5);
            map.put("Total", totalAmount);


            if (DBUtils.getGSTVAT(dbr).equals("VAT")) {
                if (taxCursor.getDouble(4) > 0) {

                    map.put("VAT", taxCursor.getDouble(4));

                    totalAmount += taxCursor.getDouble(4);

                }
            } else if (DBUtils.getGSTVAT(dbr).equals("GST")) {
                // GST is split into CGST and SGST only when both are positive. Otherwise the whole
                // taxAmount is shown as IGST.
                if (taxCursor.getDouble(0) > 0 && taxCursor.getDouble(1) > 0) {


                    map.put("CGST", taxCursor.getDouble(0));


                    map.put("SGST", taxCursor.getDouble(1));

                    totalAmount += taxCursor.getDouble(0) + taxCursor.getDouble(1);

                } else if (taxCursor.getDouble(4) > 0) {

                    map.put("IGST", taxCursor.getDouble(4));

                    totalAmount += taxCursor.getDouble(4);

                }
            }

            if (taxCursor.getDouble(2) > 0) {
                totalAmount += taxCursor.getDouble(2);

                map.put("CESS", taxCursor.getDouble(2));
            }


            if (DBUtils.isKFCApplicable(dbr)) {
                if (taxCursor.getDouble(3) > 0) {
                    totalAmount += taxCursor.getDouble(3);

                    map.put("KFC", taxCursor.getDouble(3));

                }
            }


            // Math.round gives the nearest whole number, so 118.45 gives -0.45 and 118.50 gives
            // +0.50. The difference is kept as its own ledger line, so the rows add up to the
            // total.
            double roundOffAmount = Math.round(totalAmount) - totalAmount;

            totalAmount += roundOffAmount;
            if (roundOffAmount != 0)
                map.put("Roundoff", roundOffAmount);


            taxLayout.removeAllViews();

            for (Map.Entry<String, Double> entry : map.entrySet()) {

                String key = entry.getKey();
                Double value = entry.getValue();

                // Zero amounts get no row, including the "Total" row for a cart that sums to 0.
                if (value != 0) {
                    View row = LayoutInflater.from(this).inflate(R.layout.single_row_taxt, null, false);

                    TextView tvLedger = (TextView) row.findViewById(R.id.tvLedgerName);
                    TextView tvAmount = (TextView) row.findViewById(R.id.tvLedgerAmount);

                    tvLedger.setText(key.trim());
                    // MClientProAppliction.noDecimal sets the decimal places; with 2 the format
                    // becomes "%.2f".
                    tvAmount.setText(String.format("%." + MClientProAppliction.noDecimal + "f", value));

                    taxLayout.addView(row);
                }

            }
            tvTotal.setText(String.format("%." + MClientProAppliction.noDecimal + "f", totalAmount));
        } else {
            // With tax disabled the total comes from column 6, with no round-off and no breakdown
            // rows.
            if (taxCursor != null && taxCursor.getCount() > 0) {
                taxCursor.moveToFirst();
                totalAmount = taxCursor.getDouble(6);
                tvTotal.setText(String.format("%." + MClientProAppliction.noDecimal + "f", totalAmount));
            }
        }


    }

    /**
     * Recomputes the ledgers and rounded total with the same rules as setTotalField, but without
     * the istaxEnabled check. It then writes the order and finishes with RESULT_OK in both modes.
     * If the cart is empty nothing is written and orderId keeps its value, so isSucess is false on
     * a first attempt.
     */
    private void placeOrder() {
        double totalAmountorder;

        ledgers = new LinkedHashMap<>();


        // LEFT JOIN keeps cart rows that have no ItemMaster match, and their itemName is then
        // null. Columns 1 to 20 are copied into OrderDetails by position, and cd._id at column 0
        // is not copied.
        String query = "Select cd._id,cd.itemId,im.itemName,cd.quantity,cd.unit,cd.qtyMF,cd.qtyMS,cd.qtyAF,cd.qtyAS,cd.rate,cd.rateInc,cd.rateUnit,cd.cgstAmt,cd.sgstAmt,cd.cessAmt,cd.kfcAmt,cd.taxAmount,cd.totalAmount,cd.quantityString,cd.rateString,cd.rateIncString From CartDetails cd LEFT JOIN ItemMaster im ON cd.itemId=im.itemId ";

        Cursor cursor = dbr.rawQuery(query, null);

        // The same sums as setTotalField without the inclusive column, so indexes 0 to 5 line up
        // with the ones used there.
        String taxquery = "select Sum(cgstAmt),sum(sgstAmt),sum(cessAmt),sum(kfcAmt),sum(taxAmount),sum(totalAmount)  FROM CartDetails";


        Cursor taxCursor = dbr.rawQuery(taxquery, null);


        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // cal was created in onCreate, so voucherDate is the time the screen opened, not the time
        // the order was placed.
        String date = fmt.format(cal.getTime());

        if (cursor != null && cursor.getCount() > 0) {
            taxCursor.moveToFirst();


            totalAmountorder = taxCursor.getDouble(5);

            if (DBUtils.getGSTVAT(dbr).equals("VAT")) {
                if (taxCursor.getDouble(4) > 0) {

                    ledgers.put("VAT", taxCursor.getDouble(4));
                    totalAmountorder += taxCursor.getDouble(4);

                }
            } else if (DBUtils.getGSTVAT(dbr).equals("GST")) {
                if (taxCursor.getDouble(0) > 0 && taxCursor.getDouble(1) > 0) {


                    ledgers.put("CGST", taxCursor.getDouble(0));


                    ledgers.put("SGST", taxCursor.getDouble(1));
                    totalAmountorder += taxCursor.getDouble(0) + taxCursor.getDouble(1);


                } else if (taxCursor.getDouble(4) > 0) {

                    ledgers.put("IGST", taxCursor.getDouble(4));
                    totalAmountorder += taxCursor.getDouble(4);

                }
            }

            if (taxCursor.getDouble(2) > 0) {
                totalAmountorder += taxCursor.getDouble(2);

                ledgers.put("CESS", taxCursor.getDouble(2));
            }


            if (DBUtils.isKFCApplicable(dbr)) {
                if (taxCursor.getDouble(3) > 0) {
                    totalAmountorder += taxCursor.getDouble(3);

                    ledgers.put("KFC", taxCursor.getDouble(3));
                }


            }


            double roundOfAmount = Math.round(totalAmountorder) - totalAmountorder;

            totalAmountorder += roundOfAmount;
            if (roundOfAmount != 0)
                ledgers.put("Roundoff", roundOfAmount);

            // The new order number is one above the current maximum. OrderStartNo is incremented
            // only after all rows are inserted.
            orderId = DBUtils.getMaxSONo(dbr) + 1;

            ContentValues masterValues = new ContentValues();
            masterValues.put("_id", orderId);
            masterValues.put("userId", DBUtils.getloguserId(dbr));
            masterValues.put("voucherDate", date);
            masterValues.put("voucherValue", totalAmountorder);
            masterValues.put("narration", etNarration.getText().toString().trim());
            masterValues.put("itemcount", cursor.getCount());
            masterValues.put("deliveryAddress", locId);
            masterValues.put("paymentMode", selectPaymentMode);
            // tranxNo is set only by a successful UPI result, so it is null for COD orders.
            masterValues.put("paymentRef", tranxNo);


            dbw.insert("OrderMaster", null, masterValues);

            // One OrderDetails row per cart row, each linked to the master row through orderId.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                ContentValues detailValues = new ContentValues();

                detailValues.put("orderId", orderId);
                detailValues.put("itemId", cursor.getInt(1));
                detailValues.put("itemName", cursor.getString(2));
                detailValues.put("quantity", cursor.getDouble(3));
                detailValues.put("unit", cursor.getInt(4));
                detailValues.put("qtyMF", cursor.getDouble(5));
                detailValues.put("qtyMS", cursor.getDouble(6));
                detailValues.put("qtyAF", cursor.getDouble(7));
                detailValues.put("qtyAS", cursor.getDouble(8));
                detailValues.put("rate", cursor.getDouble(9));
                detailValues.put("rateInc", cursor.getDouble(10));
                detailValues.put("rateUnit", cursor.getInt(11));
                detailValues.put("cgstAmt", cursor.getDouble(12));
                detailValues.put("sgstAmt", cursor.getDouble(13));
                detailValues.put("cessAmt", cursor.getDouble(14));
                detailValues.put("kfcAmt", cursor.getDouble(15));
                detailValues.put("taxAmount", cursor.getDouble(16));
                detailValues.put("totalAmount",cursor.getDouble(17));
                detailValues.put("quantityString", cursor.getString(18));
                detailValues.put("rateString", cursor.getString(19));
                detailValues.put("rateIncString", cursor.getString(20));


                dbw.insert("OrderDetails", null, detailValues);

            }

            for (Map.Entry<String, Double> entry : ledgers.entrySet()) {

                String key = entry.getKey();
                Double value = entry.getValue();

                // Zero amounts are skipped. Round-off can be negative and is still stored.
                if (value != 0) {
                    ContentValues ledgerValues = new ContentValues();
                    ledgerValues.put("orderId", orderId);
                    ledgerValues.put("ledgerName", key);
                    ledgerValues.put("Amount", value);
                    dbw.insert("OrderLedgerDetails", null, ledgerValues);

                }
            }
            dbw.execSQL("Update OrderStartNo SET OrderNo=OrderNo+1");

        }

        // Both modes return the same result; any payment reference is already stored with the
        // order.
        if (selectPaymentMode.equals("COD")) {
            Intent data = new Intent();

            data.putExtra("isSucess", orderId > 0);
            data.putExtra("ID", orderId);
            setResult(RESULT_OK, data);
            finish();
        } else {
            Intent data = new Intent();
            data.putExtra("isSucess", orderId > 0);
            data.putExtra("ID", orderId);
            setResult(RESULT_OK, data);
            finish();

        }


    }

    @Override
    public void onClick(View v) {

        if (v == btnCancel) {

            if (selectPaymentMode.equals("COD")) {

                Intent data = new Intent();
                data.putExtra("isSucess", false);
                setResult(RESULT_CANCELED, data);
                finish();
            } else if (selectPaymentMode.equals("UPI")) {
                if (tranxNo != null && tranxNo.trim().length() > 0) {
                    Intent data = new Intent();
                    data.putExtra("isSucess", true);
                    data.putExtra("ID", orderId);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    Intent data = new Intent();
                    data.putExtra("isSucess", false);
                    setResult(RESULT_CANCELED, data);
                    finish();
                }


            }


        } else {

            if (selectPaymentMode.equals("COD")) {


                placeOrder();

            } else if (selectPaymentMode.equals("UPI")) {

                if (tranxNo == null || tranxNo.trim().length() <= 0) {

                    // tr, tn and url are sent empty. am is String.valueOf(totalAmount), so 118.0
                    // is sent as "118.0".
                    Uri uri = new Uri.Builder()
                            .scheme("upi")
                            .authority("pay")
                            .appendQueryParameter("pa", bankData.UPIAddress)
                            .appendQueryParameter("pn", bankData.UPIName)
                            .appendQueryParameter("mc", bankData.Code)
                            .appendQueryParameter("tr", "")
                            .appendQueryParameter("tn", "")
                            .appendQueryParameter("am", String.valueOf(totalAmount))
                            .appendQueryParameter("cu", bankData.Currency)
                            .appendQueryParameter("url", "")
                            .build();


                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    Intent chooser = Intent.createChooser(intent, "Payment");
                    // The chooser lets the user pick any app that handles the upi link; the
                    // outcome returns to onActivityResult under DEBIT_REQUEST_CODE.
                    startActivityForResult(chooser, DEBIT_REQUEST_CODE);

                } else {
                    Intent data = new Intent();
                    data.putExtra("isSucess", orderId > 0);
                    data.putExtra("ID", orderId);
                    setResult(RESULT_OK, data);
                    finish();

                }


            }

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton btn, boolean isChecked) {

        switch (btn.getId()) {

            case R.id.rbCOD:

                if (isChecked) {
                    selectPaymentMode = "COD";

                }

                break;
            case R.id.rbUPI:
                if (isChecked) {
                    selectPaymentMode = "UPI";
                }

                break;
        }


    }

    /**
     * Holds one bank-details row read in onCreate. Every field defaults to an empty string; the
     * UPI link uses UPIAddress, UPIName, Code and Currency.
     */
    private class CustomerBankData {
        public String AccNo = "";
        public String AccName = "";
        public String IFSCCode = "";
        public String BankName = "";
        public String BranchName = "";
        public String UPIAddress = "";
        public String UPIName = "";
        public String Code = "";
        public String Currency = "";

    }
}
