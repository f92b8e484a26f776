/*
 * Shows one order stored on the device, chosen by the "OrderID" intent extra, and lets the user
 * upload it if it has not been sent yet. onCreate binds the views and calls setOrderForm, which
 * reads OrderMaster, OrderDetails, OrderLedgerDetails and DeliveryAddress through the shared read
 * database. From these it fills the status, payment, address, item list, sub-total and ledger
 * rows. The sync button calls synchTOServer, which rebuilds the same order as JSON and posts it
 * through the shared REST adapter. A successful reply is written back to OrderMaster through the
 * write database, the form is refreshed and the screen closes.
 */
package in.velletec.app.mclientpro.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;

import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.adapter.OrderDetailsCursorAdapter;
import in.velletec.app.mclientpro.datatypes.OrderTransactionData;
import in.velletec.app.mclientpro.helper.Utils;
import in.velletec.app.mclientpro.network.APIRequests;
import in.velletec.app.mclientpro.network.APIResponse;
import in.velletec.app.mclientpro.network.MClientProRestAdapter;
import in.velletec.app.teamaddonsdatabase.helper.DBUtils;
import in.velletec.app.teamaddonsdatabase.sharedprefdb.SPDBUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The database handles and the REST adapter come from static fields on the application class, so
 * this activity neither opens nor closes them.
 */
public class OrderSummaryActivity extends BaseActivity implements View.OnClickListener {

    private MClientProRestAdapter mRESTAdapter;
    private SQLiteDatabase dbr, dbw;
    private TextView tvOrderNo, tvOrderDate, tvItemCount, tvStatus, tvTotalAmount, tvReason, tvPayment, tvDeliveryDetails;
    private Cursor  master;
    private View btnSync;
    /**
     * Both methods below declare local cursors with these same names, so reads of details and
     * ledger inside them use the locals, not these fields.
     */
    private Cursor details, ledger;
    private LinearLayout taxLayout;
    /**
     * The tax and sub-total block stays visible only when both flags are true.
     */
    private boolean isTaxtEnable, isInSameCountry;
    private OrderDetailsCursorAdapter adapter;
    private View reasonField;
    private ListView listView;


    private ArrayList<OrderTransactionData> soSendData;
    /**
     * Local _id of the OrderMaster row on screen. It is 0 when the intent has no "OrderID" extra;
     * then the queries match nothing unless a row with _id 0 exists.
     */
    private int ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_summary);
        mRESTAdapter = MClientProAppliction.mRESTAdapter;
        dbr = MClientProAppliction.dbr;
        dbw = MClientProAppliction.dbw;
        ID = getIntent().getIntExtra("OrderID", 0);

        tvOrderNo = (TextView) findViewById(R.id.tvOrderNo);
        tvOrderDate = (TextView) findViewById(R.id.tvOrderDate);
        tvItemCount = (TextView) findViewById(R.id.tvItemCount);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvTotalAmount = (TextView) findViewById(R.id.tvTotalAmount);
        tvReason = (TextView) findViewById(R.id.tvReason);
        reasonField = findViewById(R.id.reasonField);
        listView = (ListView) findViewById(R.id.listView);
        btnSync = findViewById(R.id.btnSync);
        taxLayout = (LinearLayout) findViewById(R.id.taxtField);
        tvPayment = (TextView) findViewById(R.id.tvPayment);
        tvDeliveryDetails = (TextView) findViewById(R.id.tvDeliveryDetails);

        // setOrderForm runs before the tax flags are read, so it always fills taxLayout and the
        // check below can only hide it.
        setOrderForm();

        isTaxtEnable = DBUtils.istaxEnabled(dbr);
        isInSameCountry = DBUtils.isInSameCountry(dbr);

        // One false flag is enough to hide the block. For example, tax enabled but a different
        // country still hides it.
        if (!isTaxtEnable || !isInSameCountry) {
            taxLayout.setVisibility(View.GONE);
        }

        btnSync.setOnClickListener(this);

    }


    /**
     * Reloads every part of the form from the database. It is safe to call again, which the sync
     * callback does after writing the server reply.
     */
    private void setOrderForm() {
        // Columns are read by position below: 0 voucher number, 1 order date, 2 value, 3 item
        // count, 4 serverStatus, 5 status, 6 cancel reason, 7 payment mode, 8 payment reference, 9
        // delivery address id, 10 date of the last server update. Reordering this select list
        // means changing every index that follows.
        Cursor cursor = dbr.rawQuery("Select voucherNo,date(voucherDate),voucherValue,itemCount,serverStatus,status,reasonForCancel,paymentMode,paymentRef," +
                "deliveryAddress,date(serverUpdateTime) from OrderMaster WHERE _id=?", new String[]{String.valueOf(ID)});


        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Clears the rows added by an earlier call, because a second call would otherwise
            // append another Sub Total row and ledger set.
            taxLayout.removeAllViews();
            tvOrderNo.setText(cursor.getString(0));
            tvOrderDate.setText(cursor.getString(1));
            // The format string is built at run time. With 2 decimals it becomes "%.2f", so a
            // value of 12.5 shows as "12.50".
            tvTotalAmount.setText(String.format("%." + DBUtils.getNoOfDecimals(dbr) + "f", cursor.getDouble(2)));
            tvItemCount.setText(String.valueOf(cursor.getInt(3)));

            int serverStatus = cursor.getInt(4);
            String date = "";
            // The suffix becomes, for example, " on 2020-01-31" when an update date is stored, and
            // stays empty otherwise, so the status text never ends with a dangling " on".
            if (cursor.getString(10) != null && cursor.getString(10).trim().length() > 0) {
                date = " on " + cursor.getString(10);
            } else {
                date = "";
            }
            // A delivery address id of -1 means the order is collected by the customer. It changes
            // the status wording below and the address shown.
            int deliveryAddressId = cursor.getInt(9);

            // Status 1 means the order was already uploaded, so syncing is hidden and serverStatus
            // picks the label and color. Status 0 shows the sync button. Any other value leaves
            // both the button and the label as the layout set them.
            if (cursor.getInt(5) == 1) {
                btnSync.setVisibility(View.GONE);

                if (serverStatus == 0) {
                    tvStatus.setText("Pending");
                    // The two-argument getColor with a theme only exists from API 23, so older
                    // devices use the single-argument form. The same split repeats for every color
                    // below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        tvStatus.setTextColor(getResources().getColor(R.color.pending_blue, null));
                    } else {
                        tvStatus.setTextColor(getResources().getColor(R.color.pending_blue));
                    }

                } else if (serverStatus == 1) {
                    tvStatus.setText("Confirmed" + date);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        tvStatus.setTextColor(getResources().getColor(R.color.confirm_orange, null));
                    } else {
                        tvStatus.setTextColor(getResources().getColor(R.color.confirm_orange));
                    }
                } else if (serverStatus == 2) {
                    // With serverStatus 2 and address id -1 the label is "Ready for Pick Up", with
                    // no date. Any other address gives "Dispatch" plus the date suffix.
                    if (deliveryAddressId == -1) {
                        tvStatus.setText("Ready for Pick Up");
                    } else {
                        tvStatus.setText("Dispatch" + date);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        tvStatus.setTextColor(getResources().getColor(R.color.ready_to_pickup_dispach_violet, null));
                    } else {
                        tvStatus.setTextColor(getResources().getColor(R.color.ready_to_pickup_dispach_violet));
                    }

                } else if (serverStatus == 3) {
                    if (deliveryAddressId == -1) {
                        tvStatus.setText("Picked Up" + date);
                    } else {
                        tvStatus.setText("Order Delivered" + date);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        tvStatus.setTextColor(getResources().getColor(R.color.delivered_green, null));
                    } else {
                        tvStatus.setTextColor(getResources().getColor(R.color.delivered_green));
                    }

                } else if (serverStatus == -1) {
                    tvStatus.setText("Cancelled" + date);
                    // The reason row is shown only for a non-blank reason, so a cancelled order
                    // with no reason keeps the field as the layout left it.
                    if (cursor.getString(6) != null && cursor.getString(6).trim().length() > 0) {
                        reasonField.setVisibility(View.VISIBLE);
                        tvReason.setText(cursor.getString(6).trim());
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        tvStatus.setTextColor(getResources().getColor(R.color.cancel_red, null));
                        tvReason.setTextColor(getResources().getColor(R.color.cancel_red, null));
                    } else {
                        tvStatus.setTextColor(getResources().getColor(R.color.cancel_red));
                        tvReason.setTextColor(getResources().getColor(R.color.cancel_red));
                    }

                }


            } else if (cursor.getInt(5) == 0) {
                btnSync.setVisibility(View.VISIBLE);
                tvStatus.setText("Not Sync To Server");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tvStatus.setTextColor(getResources().getColor(R.color.gray_light, null));
                } else {
                    tvStatus.setTextColor(getResources().getColor(R.color.gray_light));
                }
            }

            //Payment Details

            String paymentMode = (cursor.getString(7) != null ? cursor.getString(7).trim() : "COD");
            String paymentRef = (cursor.getString(8) != null ? cursor.getString(8).trim() : "");

            // A null mode was already mapped to "COD" above, so null, blank and "COD" all show
            // cash. "UPI" shows the stored reference. Any other mode clears the icon and text.
            if (paymentMode.equals("COD") || paymentMode.equals("")) {
                tvPayment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cash, 0, 0, 0);
                tvPayment.setText("Cash On Delivery");
            } else if (paymentMode.equals("UPI")) {
                tvPayment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_upi, 0, 0, 0);
                tvPayment.setText(paymentRef);
            } else {
                tvPayment.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvPayment.setText("");
            }

            String address = "";
            if (deliveryAddressId == -1) {
                address = "Pick Up";
            } else {
                // A delivery order takes columns 3 to 7 of the first matching address row, joined
                // by commas. If no row matches, the address stays empty.
                Cursor addressCursor = dbr.rawQuery("SELECT * from DeliveryAddress WHERE masterId=" + deliveryAddressId, null);
                if (addressCursor != null && addressCursor.getCount() > 0) {
                    addressCursor.moveToFirst();
                    address = addressCursor.getString(3) + "," + addressCursor.getString(4) + "," + addressCursor.getString(5) + "," + addressCursor.getString(6) + "," + addressCursor.getString(7);
                }
                addressCursor.close();
            }


            tvDeliveryDetails.setText(address);


            // The _id alias gives the cursor adapter the row id column it reads. totInc adds tax,
            // cess and kfc to the line total. For example, 100 + 18 + 1 + 0 gives 119.
            Cursor details = dbr.rawQuery("Select od._id _id,od.itemName,quantityString,rateString,totalAmount,im.image,(totalAmount+taxAmount+cessAmt+kfcAmt) totInc," +
                    "rateIncString FROM OrderDetails od LEFT JOIN  ItemMaster im ON od.itemId=im.ItemId WHERE orderId=?", new String[]{String.valueOf(ID)});

            // The adapter is created once. Later calls, such as the refresh after a sync, only
            // swap in the new cursor.
            if (adapter == null) {
                adapter = new OrderDetailsCursorAdapter(this, details);
                listView.setAdapter(adapter);
            } else {
                adapter.changeCursor(details);
            }

            // The sub-total sums totalAmount alone, so it excludes the tax amounts that totInc
            // adds per line.
            Cursor c = dbr.rawQuery("Select SUM(totalAmount)FROM OrderDetails WHERE orderId=?", new String[]{String.valueOf(ID)});

            View child = LayoutInflater.from(OrderSummaryActivity.this).inflate(R.layout.single_row_taxt, null, false);

            TextView name = (TextView) child.findViewById(R.id.tvLedgerName);
            TextView amount = (TextView) child.findViewById(R.id.tvLedgerAmount);

            name.setText("Sub Total");

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                amount.setText(String.format("%." + MClientProAppliction.noDecimal + "f", c.getDouble(0)));
            } else {

                amount.setText(String.format("%." + MClientProAppliction.noDecimal + "f", 0));
            }
            c.close();
            taxLayout.addView(child);

            // Each ledger row takes its name from column 2 and its amount from column 4 of
            // OrderLedgerDetails, so these positions follow that table's column order.
            Cursor ledger = dbr.rawQuery("Select * FROM OrderLedgerDetails WHERE orderId=?", new String[]{String.valueOf(ID)});
            if (ledger != null && ledger.getCount() > 0) {
                for (int i = 0; i < ledger.getCount(); i++) {
                    ledger.moveToPosition(i);
                    View view = LayoutInflater.from(OrderSummaryActivity.this).inflate(R.layout.single_row_taxt, null, false);
                    TextView lname = (TextView) view.findViewById(R.id.tvLedgerName);
                    TextView lamount = (TextView) view.findViewById(R.id.tvLedgerAmount);
                    lname.setText(ledger.getString(2).trim());
                    lamount.setText(String.format("%." + MClientProAppliction.noDecimal + "f", ledger.getDouble(4)));
                    taxLayout.addView(view);
                }
            }
            ledger.close();
        }
        cursor.close();
    }

    /**
     * Packs the order into a list of OrderTransactionData, serialises it and posts it. Details and
     * ledger rows become string maps keyed by column name.
     */
    private void synchTOServer(int ID) {
        // The status=0 filter means an already uploaded order yields no row. In that case nothing
        // is built or sent, and no message is shown.
        master = dbr.query("OrderMaster", null, "_id=" + ID + " and status=0", null, null, null, null, "10");
        soSendData = new ArrayList<>();
        if (master != null && master.getCount() > 0) {
            for (int i = 0; i < master.getCount(); i++) {
                master.moveToPosition(i);
                OrderTransactionData order = new OrderTransactionData();
                order.MobileID = master.getInt(master.getColumnIndex("_id"));
                // Customer and party ids are stored as strings and must parse as integers.
                order.customerId = Integer.parseInt(DBUtils.getCustId(dbr));
                order.partyId = Integer.parseInt(DBUtils.getloguserId(dbr));
                order.voucherDate = master.getString(master.getColumnIndex("voucherDate"));
                order.amount = master.getDouble(master.getColumnIndex("voucherValue"));
                order.narration = master.getString(master.getColumnIndex("narration"));
                order.itemCount = master.getInt(master.getColumnIndex("itemcount"));
                order.deliveryAddress = master.getInt(master.getColumnIndex("deliveryAddress"));
                order.paymentMode = master.getString(master.getColumnIndex("paymentMode"));
                order.paymentRef = master.getString(master.getColumnIndex("paymentRef"));
                order.details = new ArrayList<>();
                order.ledger = new ArrayList<>();
                Cursor details = dbr.query("OrderDetails", null, "orderId=?", new String[]{String.valueOf(master.getInt(master.getColumnIndex("_id")))}, null, null, null);
                if (details != null && details.getCount() > 0) {
                    for (int j = 0; j < details.getCount(); j++) {
                        details.moveToPosition(j);
                        // LinkedHashMap keeps insertion order, so the JSON object keys come out in
                        // the order they are put here.
                        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
                        hashMap.put("itemId", details.getString(details.getColumnIndex("itemId")));
                        hashMap.put("itemName", details.getString(details.getColumnIndex("itemName")));
                        hashMap.put("quantity", details.getString(details.getColumnIndex("quantity")));
                        hashMap.put("unit", details.getString(details.getColumnIndex("unit")));
                        hashMap.put("qtyMF",details.getString(details.getColumnIndex("qtyMF")));
                        hashMap.put("qtyMS",details.getString(details.getColumnIndex("qtyMS")));
                        hashMap.put("qtyAF",details.getString(details.getColumnIndex("qtyAF")));
                        hashMap.put("qtyAS",details.getString(details.getColumnIndex("qtyAS")));
                        hashMap.put("rate", details.getString(details.getColumnIndex("rate")));
                        hashMap.put("rateInc", details.getString(details.getColumnIndex("rateInc")));
                        hashMap.put("rateUnit", details.getString(details.getColumnIndex("rateUnit")));
                        hashMap.put("cgstAmt", details.getString(details.getColumnIndex("cgstAmt")));
                        hashMap.put("sgstAmt", details.getString(details.getColumnIndex("sgstAmt")));
                        hashMap.put("cessAmt", details.getString(details.getColumnIndex("cessAmt")));
                        hashMap.put("kfcAmt", details.getString(details.getColumnIndex("kfcAmt")));
                        hashMap.put("taxAmount", details.getString(details.getColumnIndex("taxAmount")));
                        hashMap.put("totalAmount", details.getString(details.getColumnIndex("totalAmount")));
                        hashMap.put("quantityString", details.getString(details.getColumnIndex("quantityString")));
                        hashMap.put("rateString", details.getString(details.getColumnIndex("rateString")));
                        hashMap.put("rateIncString", details.getString(details.getColumnIndex("rateIncString")));
                        order.details.add(hashMap);
                    }
                }
                details.close();

                Cursor ledger = dbr.query("OrderLedgerDetails", null, "orderId=?", new String[]{String.valueOf(master.getInt(master.getColumnIndex("_id")))}, null, null, null);
                if (ledger != null && ledger.getCount() > 0) {
                    for (int j = 0; j < ledger.getCount(); j++) {
                        ledger.moveToPosition(j);
                        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
                        hashMap.put("ledgerName", ledger.getString(ledger.getColumnIndex("ledgerName")));
                        hashMap.put("rate", ledger.getString(ledger.getColumnIndex("rate")));
                        hashMap.put("Amount", ledger.getString(ledger.getColumnIndex("Amount")));
                        order.ledger.add(hashMap);
                    }
                } else {
                    LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
                    hashMap.put("ledgerName", "");
                    hashMap.put("rate", "0");
                    hashMap.put("Amount", "0");
                    order.ledger.add(hashMap);
                }
                ledger.close();
                soSendData.add(order);
            }


            // With HTML escaping disabled, characters such as < > & = stay literal in the JSON
            // instead of becoming unicode escapes.
            String json = new GsonBuilder().disableHtmlEscaping().create().toJson(soSendData);
            System.out.println("### SALES ORDER JSON : " + json);

            if (Utils.isNetworkAvailable(this)) {
                showProgressDialog();
                mRESTAdapter.syncSalesOrder(new APIRequests.SyncSalesOrder(SPDBUtils.getDBAccess(this), DBUtils.getCustId(dbr), json), new Callback<APIResponse.SyncSalesOrder>() {
                    @Override
                    public void onResponse(Call<APIResponse.SyncSalesOrder> call, Response<APIResponse.SyncSalesOrder> response) {
                        if (response.isSuccessful()) {
                            // Only an HTTP success whose body reports success writes the server id
                            // and voucher number back and sets status to 1. Without that, a later
                            // tap can send the order again.
                            if (response.body().isSuccess()) {
                                ContentValues cv = new ContentValues();
                                cv.put("orderNo", response.body().ID);
                                cv.put("voucherNo", response.body().Message);
                                cv.put("status", 1);
                                dbw.update("OrderMaster", cv, "_id=?", new String[]{String.valueOf(ID)});
                                setOrderForm();
                            }
                        }
                        hideProgressDialog();
                        // The screen closes after any HTTP response, successful or not, so the
                        // refreshed form is rarely seen.
                        finish();
                    }

                    @Override
                    public void onFailure(Call<APIResponse.SyncSalesOrder> call, Throwable t) {
                        // A transport failure only hides the dialog, leaving the screen open and
                        // the order unsynced for another attempt.
                        hideProgressDialog();
                    }
                });
            } else
                Utils.showNoNetWORKToast();
        }
    }



    @Override
    public void onClick(View view) {
        // The click listener is only attached to btnSync, and this check ignores any other view.
        if (view == btnSync)
            synchTOServer(ID);
    }
}
