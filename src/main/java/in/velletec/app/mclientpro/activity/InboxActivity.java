/*
 * Shows the messages stored in the local Master_MessageDetails table, pulls server messages at
 * start when a network is available, and sends new message text. The local list is shown first, so
 * it appears even without a network. Both server calls store each returned row in that table and
 * then call refreshList, which queries the whole table again and passes the new cursor to the
 * single adapter. The send reply's rows are stored the same way as fetched ones, and failed calls
 * leave the list unchanged.
 */
package in.velletec.app.mclientpro.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.adapter.MessageListAdapter;
import in.velletec.app.mclientpro.helper.Utils;
import in.velletec.app.mclientpro.network.APIRequests;
import in.velletec.app.mclientpro.network.APIResponse;
import in.velletec.app.mclientpro.network.MClientProRestAdapter;
import in.velletec.app.teamaddonsdatabase.helper.DBUtils;
import in.velletec.app.teamaddonsdatabase.sharedprefdb.SPDBUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InboxActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Queries run on dbr and inserts on dbw, and both handles are shared from the application
     * class.
     */
    private SQLiteDatabase dbr, dbw;
    private MClientProRestAdapter mRESTAdapter;
    /**
     * Latest cursor from refreshList, which the adapter then holds; onDestroy closes whichever
     * cursor the adapter has at that time.
     */
    private Cursor crData;
    private ListView listView;
    private MessageListAdapter adapter;
    private EditText etMessageText;
    private View btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);
        mRESTAdapter = MClientProAppliction.mRESTAdapter;
        dbr = MClientProAppliction.dbr;
        dbw = MClientProAppliction.dbw;
        initComponents();
        // Local rows are shown before any network call, and the sync refreshes the list again only
        // if it stores rows.
        refreshList();
        if (Utils.isNetworkAvailable())
            synchMessageFromServer();

        btnSend.setOnClickListener(this);
    }

    private void initComponents() {
        listView = (ListView) findViewById(R.id.listView);
        etMessageText = (EditText) findViewById(R.id.etmessageText);
        btnSend = findViewById(R.id.btnSend);
    }

    private void synchMessageFromServer() {
        // The request carries the access value from shared preferences, the customer id,
        // getMaxSMessageID turned into a string, and the logged-in user id.
        mRESTAdapter.getMessageDetails(new APIRequests.GetMasterData(SPDBUtils.getDBAccess(this),
                        DBUtils.getCustId(dbr), DBUtils.getMaxSMessageID(dbr) + "",
                        DBUtils.getloguserId(dbr)),
                new Callback<APIResponse.GetMessageDetails>() {
                    @Override
                    public void onResponse(Call<APIResponse.GetMessageDetails> call, Response<APIResponse.GetMessageDetails> response) {
                        // Rows are stored only when the HTTP call succeeded, the body reports
                        // success and data is not empty; any other result changes nothing.
                        if (response.isSuccessful()) {
                            if (response.body().isSuccess()) {
                                if (response.body().data != null && response.body().data.size() > 0) {

                                    // Adds one row per returned message, with the server ID stored
                                    // as masterId.
                                    for (int i = 0; i < response.body().data.size(); i++) {
                                        ContentValues cv = new ContentValues();
                                        cv.put("masterId", response.body().data.get(i).ID);
                                        cv.put("MsgDate", response.body().data.get(i).MsgDate);
                                        cv.put("Message", response.body().data.get(i).Message);
                                        cv.put("mType", response.body().data.get(i).mType);
                                        cv.put("ReadDate", response.body().data.get(i).ReadDate);
                                        cv.put("ReadStatus", response.body().data.get(i).ReadStatus);
                                        dbw.insert("Master_MessageDetails", null, cv);
                                    }
                                    // Queried once after all inserts, so the list updates a single
                                    // time per reply.
                                    refreshList();

                                }
                            }
                        }
                    }

                    // A network or parse failure leaves the local rows and the list as they were.
                    @Override
                    public void onFailure(Call<APIResponse.GetMessageDetails> call, Throwable t) {

                    }
                });
    }


    private void refreshList() {
        // Reads every row without a filter or ORDER BY, so the display order is whatever SQLite
        // returns.
        crData = dbr.rawQuery("SELECT * FROM Master_MessageDetails", null);
        // The first call creates the adapter; later calls pass the new cursor to the existing one.
        if (adapter == null) {
            adapter = new MessageListAdapter(this, crData);
            listView.setAdapter(adapter);
        } else {
            adapter.changeCursor(crData);
            listView.invalidate();
        }
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) adapter.getCursor().close();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == btnSend) {
            // Text that is only whitespace counts as empty: the field is flagged with an empty
            // error message and nothing is sent.
            if (etMessageText.getText().toString().trim().length() <= 0) {
                etMessageText.setError("");
                return;
            }
            // With no network the tap has no effect, because this check has no else branch.
            if (Utils.isNetworkAvailable()) {
                // Uses the same GetMasterData request, but passes getMaxSMessageID without the
                // string conversion used by the fetch and adds the trimmed text as a fifth
                // argument.
                mRESTAdapter.sendMessageDetails(new APIRequests.GetMasterData(SPDBUtils.getDBAccess(this),
                                DBUtils.getCustId(dbr), DBUtils.getMaxSMessageID(dbr),
                                DBUtils.getloguserId(dbr), etMessageText.getText().toString().trim()),
                        new Callback<APIResponse.GetMessageDetails>() {
                            @Override
                            public void onResponse(Call<APIResponse.GetMessageDetails> call, Response<APIResponse.GetMessageDetails> response) {
                                if (response.isSuccessful()) {
                                    if (response.body().isSuccess()) {
                                        if (response.body().data != null && response.body().data.size() > 0) {
                                            for (int i = 0; i < response.body().data.size(); i++) {
                                                ContentValues cv = new ContentValues();
                                                cv.put("masterId", response.body().data.get(i).ID);
                                                cv.put("MsgDate", response.body().data.get(i).MsgDate);
                                                cv.put("Message", response.body().data.get(i).Message);
                                                cv.put("mType", response.body().data.get(i).mType);
                                                cv.put("ReadDate", response.body().data.get(i).ReadDate);
                                                cv.put("ReadStatus", response.body().data.get(i).ReadStatus);
                                                dbw.insert("Master_MessageDetails", null, cv);
                                            }
                                            // The input box is cleared only when the reply
                                            // included rows; a success with no rows leaves the
                                            // typed text in place.
                                            etMessageText.setText("");
                                            refreshList();
                                        }
                                        // The server's message is shown on success whether or not
                                        // rows came back, and also when the body reports failure.
                                        Utils.showToast(response.body().message, Toast.LENGTH_LONG);
                                    } else Utils.showToast(response.body().message, Toast.LENGTH_LONG);
                                }
                            }

                            @Override
                            public void onFailure(Call<APIResponse.GetMessageDetails> call, Throwable t) {

                            }
                        });

            }
        }
    }
}
