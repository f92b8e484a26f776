/*
 * Shows the party's outstanding, overdue and on-account totals and lists each outstanding bill
 * with its age in days. All data comes from the shared read database in a single call made from
 * onCreate. The bills cursor stays open while the list uses it and is closed in onDestroy.
 */
package in.velletec.app.mclientpro.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.adapter.OutStandingCursorAdapter;
import in.velletec.app.mclientpro.network.MClientProRestAdapter;
import in.velletec.app.teamaddonsdatabase.helper.DBUtils;

public class OutStandingActivity extends AppCompatActivity {

    private MClientProRestAdapter mRESTAdapter;
    private SQLiteDatabase dbr, dbw;
    private TextView tvOutstanding, tvOverDue, tvOnAccount;
    private int noDp;
    private ListView listView;
    private OutStandingCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_standing);
        mRESTAdapter = MClientProAppliction.mRESTAdapter;
        dbr = MClientProAppliction.dbr;
        dbw = MClientProAppliction.dbw;
        noDp = DBUtils.getNoOfDecimals(dbr);
        tvOutstanding = (TextView) findViewById(R.id.tvOutstanding);
        tvOverDue = (TextView) findViewById(R.id.tvOverdue);
        tvOnAccount = (TextView) findViewById(R.id.tvOnAccount);
        listView = (ListView) findViewById(R.id.listView);
        setActivityDetails();
    }

    private void setActivityDetails() {
        // Only the first PartyMaster row is shown. Column 0 feeds the outstanding total, column 2
        // the overdue total and column 1 the on-account total.
        Cursor cBalance = dbr.rawQuery("select ClosingBalance,onAccount,overDue from PartyMaster", null);
        // Age is whole days since the due date: the seconds difference is divided by 86400 in
        // integer arithmetic. A bill due 10 days ago gives 864000 / 86400 = 10, and a future due
        // date gives a negative age.
        Cursor cBills = dbr.rawQuery("SELECT _id,billName,billDate,dueDate,(strftime('%s',date('now'))-strftime('%s',date(dueDate)))/86400 age," +
                "amount FROM OutStandingDetails", null);

        if (cBalance != null && cBalance.getCount() > 0) {
            cBalance.moveToFirst();
            tvOutstanding.setText(String.format("%." + noDp + "f", cBalance.getDouble(0)));
            tvOverDue.setText(String.format("%." + noDp + "f", cBalance.getDouble(2)));
            tvOnAccount.setText(String.format("%." + noDp + "f", cBalance.getDouble(1)));
        }
        if (cBalance != null) cBalance.close();

        // A non-empty cursor is handed to the adapter, which owns it until onDestroy. An empty one
        // is closed here and the list cleared.
        if (cBills != null && cBills.getCount() > 0) {
            adapter = new OutStandingCursorAdapter(OutStandingActivity.this, cBills);
            listView.setAdapter(adapter);
        } else {
            listView.setAdapter(null);
            if (cBills != null) cBills.close();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the bills cursor the adapter holds. When there were no bills, adapter stays null
        // and that cursor was already closed.
        if (adapter != null) adapter.getCursor().close();
        super.onDestroy();
    }
}
