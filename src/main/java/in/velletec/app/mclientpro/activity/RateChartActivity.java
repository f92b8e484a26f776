/*
 * Shows the price slabs of the item passed as "itemSelected": its display name, its local name,
 * and a list of quantity ranges with rates and units. The list comes from one query, and its
 * cursor stays open for the adapter until onDestroy closes it.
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
import in.velletec.app.mclientpro.adapter.ItemRateChartAdapter;
import in.velletec.app.mclientpro.datatypes.ItemListDataHolder;
import in.velletec.app.mclientpro.network.MClientProRestAdapter;

public class RateChartActivity extends AppCompatActivity {

    private MClientProRestAdapter mRESTAdapter;
    private SQLiteDatabase dbr, dbw;

    private TextView tvItemName, tvLocalName;
    private ListView listView;
    private ItemListDataHolder data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_chart);

        mRESTAdapter = MClientProAppliction.mRESTAdapter;
        dbr = MClientProAppliction.dbr;
        dbw = MClientProAppliction.dbw;

        // Without this extra the screen finishes before any view is bound.
        data = (ItemListDataHolder) getIntent().getSerializableExtra("itemSelected");

        if (data == null) {
            finish();
            return;
        }

        tvItemName = (TextView) findViewById(R.id.tvItemName);
        tvLocalName = (TextView) findViewById(R.id.tvLocalName);
        listView = (ListView) findViewById(R.id.listView);

        tvItemName.setText(data.DisplayName);
        tvLocalName.setText(data.LocalName);

        // For each item, the subquery finds the latest AppDate on or before today. The outer query
        // then keeps only this item's price rows on that date, joined to UnitMaster for the unit
        // name and decimal places. With one past date and one future date, only the past date's
        // slabs are listed.
        String query = "Select ip._id,ip.itemId,fromQty,toQty,rate,unit,um.unitName,um.noDP from ItemPrice ip LEFT join (Select ItemID, Max(AppDate) appDate,min(_ID) mid from ItemPrice where  date(AppDate) <= date('now') group by ItemID order by itemId, AppDate desc ) r ON ip.itemId=r.ItemID LEFT JOIN UnitMaster um on ip.unit=um.masterId WHERE date(ip.appDate)=date(r.appDate) and ip.itemId=?";
        // The item id is bound as a query parameter.
        Cursor cursorRate = dbw.rawQuery(query, new String[]{String.valueOf(data.id)});


        if (cursorRate != null && cursorRate.getCount() > 0) {

            // The cursor is left open because the adapter reads from it while the list is shown.
            listView.setAdapter(new ItemRateChartAdapter(this, cursorRate));

        } else {
            listView.setAdapter(null);
            cursorRate.close();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // listView is still null when the screen finished early for a missing item, and the
        // adapter is null when no rows were found. Otherwise the adapter's cursor is closed here.
        if (listView != null && listView.getAdapter() != null)
            ((ItemRateChartAdapter) listView.getAdapter()).getCursor().close();
    }
}
