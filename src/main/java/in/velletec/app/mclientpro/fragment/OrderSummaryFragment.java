/*
 * Lists orders stored in the local OrderMaster table, filtered by voucher number, and copies their
 * server-side state into the local database. onCreateView runs the first query and starts a sync.
 * Each search edit re-runs the query, and each swipe-to-refresh runs the sync again. A sync sends
 * the customer, the user and a last-sales-order marker to the server. On an HTTP success it
 * rewrites the returned orders with their detail and ledger lines, stores the highest server ID as
 * the new marker, and queries the list again. Tapping a row passes its order id to the host
 * activity, which must implement OnFragmentInteractionListener.
 */
package in.velletec.app.mclientpro.fragment;

import android.content.ContentValues;
import android.content.Context;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.adapter.OrderSummaryAdapter;
import in.velletec.app.mclientpro.datatypes.OrderSummaryDataHolder;
import in.velletec.app.mclientpro.helper.Utils;
import in.velletec.app.mclientpro.network.APIRequests;
import in.velletec.app.mclientpro.network.APIResponse;
import in.velletec.app.mclientpro.network.MClientProRestAdapter;
import in.velletec.app.teamaddonsdatabase.helper.DBUtils;
import in.velletec.app.teamaddonsdatabase.sharedprefdb.SPDBUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderSummaryFragment extends Fragment implements AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener{
    private SQLiteDatabase dbr,dbw;
    private ListView listView;
    private OrderSummaryAdapter adapter=null;
    private EditText etSearch;
    private Cursor dataCursor;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MClientProRestAdapter mRESTAdapter;


    private OrderSummaryFragment.OnFragmentInteractionListener mListener;

    public OrderSummaryFragment() {
        // Required empty public constructor
    }
    /**
     * The arguments are an empty Bundle, and nothing in this fragment reads them.
     */
    public static OrderSummaryFragment newInstance() {
        OrderSummaryFragment fragment = new OrderSummaryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database handles and the REST client are shared static fields of the application
        // class.
        dbr = MClientProAppliction.dbr;
        dbw = MClientProAppliction.dbw;
        mRESTAdapter = MClientProAppliction.mRESTAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_order_summary, container, false);
        listView = (ListView) v.findViewById(R.id.listView);
        etSearch = (EditText) v.findViewById(R.id.etSearch);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefresh);
        // A new view after the fragment's first one gets the adapter that already exists.
        if (adapter != null)
            listView.setAdapter(adapter);

        // Runs the first query with the current search text, quote-escaped in the same way as the
        // watcher below, then starts a server sync. Both happen every time a view is created.
        refreshOrderList(etSearch.getText().toString().trim().replace("'","''"));
        syncSalesOrders();

        listView.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        etSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                refreshOrderList(s.toString().trim().replace("'","''"));
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        return v;
    }
    private void refreshOrderList(String searchText){
        // searchText goes inside a quoted LIKE literal, so callers pass it with single quotes
        // already doubled; an empty string matches every order.
        String query = "Select _id,voucherNo,date(voucherDate),voucherValue,itemCount,serverStatus,status,deliveryAddress from OrderMaster WHERE voucherNo like '%"+searchText+"%' order by voucherNo desc";
        dataCursor = dbr.rawQuery(query, null);
        // The adapter is built once. Later calls only hand it the new cursor, so the list keeps
        // the same adapter across searches and syncs.
        if (adapter == null){
            adapter = new OrderSummaryAdapter(getActivity(),dataCursor);
            listView.setAdapter(adapter);
        }else {
            adapter.changeCursor(dataCursor);
            listView.invalidate();
        }
    }
    private void syncSalesOrders(){
        // The spinner is shown only when a request is actually sent; without a network the else
        // branch just clears it.
        if (Utils.isNetworkAvailable(getActivity())) {
            swipeRefreshLayout.setRefreshing(true);
            // Prints the stored last-sales-order marker and the highest server ID in the local
            // table to standard output.
            System.out.println("#### SP: "+SPDBUtils.getlastSalesOrder(getActivity()));
            System.out.println("#### DB: "+DBUtils.getMaxServerID(dbr));
            // The request carries the database access settings and the last-sales-order marker
            // from SPDBUtils, plus the customer and logged-in user ids read from the database.
            APIRequests.GetMasterData requestData = new APIRequests.GetMasterData(SPDBUtils.getDBAccess(getActivity()),    DBUtils.getCustId(dbr), SPDBUtils.getlastSalesOrder(getActivity()), DBUtils.getloguserId(dbr));
            mRESTAdapter.getSalesOrderStatus(requestData, new Callback<APIResponse.SyncSalesOrderStatus>() {
                @Override
                public void onResponse(Call<APIResponse.SyncSalesOrderStatus> call, Response<APIResponse.SyncSalesOrderStatus> serverUpdates) {
                    // The data writes also need the body's isSuccess flag. The marker update and
                    // list refresh below run for any HTTP success, even when that flag is false.
                    if(serverUpdates.isSuccessful()) {
                        if (serverUpdates.body().isSuccess()) {
                            if (serverUpdates.body().data != null && serverUpdates.body().data.size() > 0) {
                                for(int i=0;i<serverUpdates.body().data.size();i++){
                                    // Check & Delete Order
                                    if (DBUtils.isOrderExists(dbr,serverUpdates.body().data.get(i).ID)){
                                        dbw.delete("OrderDetails", "orderId=?" , new String[] {String.valueOf(DBUtils.getOrderIdOfServerID(dbr,serverUpdates.body().data.get(i).ID))});
                                        dbw.delete("OrderLedgerDetails", "orderId=?" , new String[] {String.valueOf(DBUtils.getOrderIdOfServerID(dbr,serverUpdates.body().data.get(i).ID))});
                                        // Matching on orderNo or _id removes both a row already
                                        // synced under this server ID and the row the device
                                        // created under MobileID. Example: ID 120 with MobileID 7
                                        // deletes the rows with orderNo 120 and the row with _id
                                        // 7, and the insert below recreates _id 7 with orderNo
                                        // 120.
                                        dbw.delete("OrderMaster", "orderNo=? OR _id=? " , new String[] {String.valueOf(serverUpdates.body().data.get(i).ID), String.valueOf(serverUpdates.body().data.get(i).MobileID)});
                                    }

                                    // Insert Order Master
                                    ContentValues cv = new ContentValues();
                                    cv.put("_id", serverUpdates.body().data.get(i).MobileID);
                                    cv.put("orderNo", serverUpdates.body().data.get(i).ID);
                                    cv.put("voucherNo", serverUpdates.body().data.get(i).VchNumber);
                                    cv.put("userId", DBUtils.getloguserId(dbr));
                                    cv.put("voucherDate", serverUpdates.body().data.get(i).VchDate);
                                    cv.put("voucherValue", serverUpdates.body().data.get(i).Amount);
                                    cv.put("narration", serverUpdates.body().data.get(i).Narration);
                                    cv.put("itemcount", serverUpdates.body().data.get(i).items);
                                    cv.put("deliveryAddress", serverUpdates.body().data.get(i).DeleveryAddress);
                                    cv.put("reasonForCancel", serverUpdates.body().data.get(i).ReasonForCancel);
                                    // Every row written by a sync gets local status 1, while
                                    // serverStatus takes the server's Status.
                                    cv.put("status", 1);
                                    cv.put("serverStatus", serverUpdates.body().data.get(i).Status);
                                    cv.put("paymentMode", serverUpdates.body().data.get(i).PaymentMode);
                                    cv.put("paymentRef", serverUpdates.body().data.get(i).PaymentRef);
                                    cv.put("serverUpdateTime", serverUpdates.body().data.get(i).UpdatedDate);
                                    dbw.insert("OrderMaster", null, cv);
                                }
                            }
                            //Insert OrderDetails
                            if (serverUpdates.body().data1 != null && serverUpdates.body().data1.size() > 0) {
                                for(int i=0;i<serverUpdates.body().data1.size();i++){
                                    ContentValues cv1 = new ContentValues();
                                    cv1.put("orderId", DBUtils.getOrderIdOfServerID(dbr,serverUpdates.body().data1.get(i).SOID));
                                    cv1.put("itemId", serverUpdates.body().data1.get(i).ItemID);
                                    cv1.put("itemName", serverUpdates.body().data1.get(i).ItemName);
                                    cv1.put("unit", serverUpdates.body().data1.get(i).QtyUnit);
                                    cv1.put("qtyMF", serverUpdates.body().data1.get(i).QtyMF);
                                    cv1.put("qtyMS", serverUpdates.body().data1.get(i).QtyMS);
                                    cv1.put("qtyAF", serverUpdates.body().data1.get(i).QtyAF);
                                    cv1.put("qtyAS", serverUpdates.body().data1.get(i).QtyAS);
                                    cv1.put("rate", serverUpdates.body().data1.get(i).Rate);
                                    cv1.put("rateInc", serverUpdates.body().data1.get(i).RateInc);
                                    cv1.put("cgstAmt", serverUpdates.body().data1.get(i).CGST);
                                    cv1.put("sgstAmt", serverUpdates.body().data1.get(i).SGST);
                                    cv1.put("cessAmt", serverUpdates.body().data1.get(i).CESS);
                                    cv1.put("kfcAmt", serverUpdates.body().data1.get(i).KFCESS);
                                    // One tax column holds IGST when it is positive and VAT
                                    // otherwise. For example, IGST 18.0 stores 18.0, while IGST 0
                                    // with VAT 5.0 stores 5.0.
                                    if (serverUpdates.body().data1.get(i).IGST > 0)
                                        cv1.put("taxAmount", serverUpdates.body().data1.get(i).IGST);
                                    else
                                        cv1.put("taxAmount", serverUpdates.body().data1.get(i).VAT);

                                    cv1.put("totalAmount", serverUpdates.body().data1.get(i).Amount);
                                    cv1.put("quantityString", serverUpdates.body().data1.get(i).QtyStr);
                                    cv1.put("rateString", serverUpdates.body().data1.get(i).RateStr);
                                    cv1.put("rateIncString", serverUpdates.body().data1.get(i).RateIncStr);
                                    dbw.insert("OrderDetails", null, cv1);
                                }
                            }

                            // Insert OrderLedgerDetails
                            if (serverUpdates.body().data2 != null && serverUpdates.body().data2.size() > 0) {
                                for (int i=0;i<serverUpdates.body().data2.size();i++){
                                    ContentValues cvLD = new ContentValues();
                                    cvLD.put("orderId", DBUtils.getOrderIdOfServerID(dbr,serverUpdates.body().data2.get(i).SOID));
                                    cvLD.put("ledgerName", serverUpdates.body().data2.get(i).LedgerName);
                                    cvLD.put("Amount", serverUpdates.body().data2.get(i).Amount);
                                    dbw.insert("OrderLedgerDetails", null, cvLD);
                                }
                            }
                        }

                        // The highest server ID now in the local table becomes the marker sent
                        // with the next sync request, stored as a string.
                        SPDBUtils.setlastSalesOrder(MClientProAppliction.mContext,
                                String.valueOf(DBUtils.getMaxServerID(dbr)));

                        // Re-runs the list query with the search box's current text so that newly
                        // synced orders appear.
                        refreshOrderList(etSearch.getText().toString().trim().replace("'","''"));

                    }
                    // Reached for every response, so the spinner stops even when the HTTP status
                    // or the body reports failure.
                    swipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailure(Call<APIResponse.SyncSalesOrderStatus> call, Throwable t) {
                    // Network or conversion failures stop the spinner and show a long toast,
                    // leaving stored orders and the marker unchanged.
                    swipeRefreshLayout.setRefreshing(false);
                    Utils.showToast("Server Error ", Toast.LENGTH_LONG);
                }
            });
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener interface fails here with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the current cursor from the adapter when the fragment is destroyed.
        if (adapter != null)
            adapter.changeCursor(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Expects each row view to carry its OrderSummaryDataHolder under the R.id.data_holder
        // tag; the holder's id goes to the host's onActionOrderDetails.
        OrderSummaryDataHolder data = (OrderSummaryDataHolder)view.getTag(R.id.data_holder);
        if (mListener != null) {
            mListener.onActionOrderDetails(data.id);
        }
    }

    @Override
    public void onRefresh() {
        // A swipe gesture runs the same sync, and syncSalesOrders clears the spinner on every
        // path.
        syncSalesOrders();
    }



    public interface OnFragmentInteractionListener {

        void onActionOrderDetails(int OrderId);
    }
}
