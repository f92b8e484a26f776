/*
 * Lets the user pick a country, or a state of a given country, from local tables and returns the
 * choice to the caller as an activity result. The FROM extra picks the table and also becomes the
 * screen title, and COUNTRYID limits which states are listed. Each change to the search box and
 * each resume runs the query again and passes the new cursor to one adapter, which is created only
 * when first needed. A tapped row returns its Id and Name with RESULT_OK, while Back returns
 * RESULT_CANCELED with Id 0.
 */
package in.velletec.app.mclientpro.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.adapter.CountryStateCursorAdapter;

public class CountryStateSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private SQLiteDatabase db,dbw;
    private CountryStateCursorAdapter adapter;
    private Cursor cursor;
    private ListView listView;
    private EditText etSearch;
    /**
     * From holds the FROM extra: "COUNTRY" selects the country table and any other value selects
     * the state table. It is also sent back as TO.
     */
    private String searchText, From;
    /**
     * Restricts the state query to one country, and is 0 when the extra is absent.
     */
    private int countryId;

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // A backed-out pick still returns an Id, fixed at 0, along with RESULT_CANCELED.
        data.putExtra("Id", 0);
        setResult(RESULT_CANCELED, data);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Runs after onCreate, so From and searchText are already set when the first query is
        // built.
        refreshListView();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countrystate_select);
        db = MClientProAppliction.dbr;
        dbw = MClientProAppliction.dbw;
        initComponents();
        From = getIntent().getStringExtra("FROM");
        countryId = getIntent().getIntExtra("COUNTRYID", 0);
        getSupportActionBar().setTitle(From);
        // Starts empty, so the pattern is '%%' and every non-null name matches until the user
        // types.
        searchText = "";

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // quotes are doubled because the text goes into a SQL literal
                searchText = s.toString().trim().replace("'", "''");
                // Each edit runs a fresh query; typing "ind" builds countryName LIKE '%ind%'.
                refreshListView();
            }
        });

        listView.setOnItemClickListener(this);
    }

    private void initComponents() {
        listView = findViewById(R.id.listView);
        etSearch = findViewById(R.id.etSearch);
    }

    private void refreshListView() {
        // The first argument true makes the query distinct, and the state branch also filters on
        // countryId.
        if (From.equals("COUNTRY"))
            cursor = db.query(true,"CountryListMaster",new String[]{"_id","countryId","countryName"},"countryName LIKE '%" + searchText + "%'",null,null,null,null,null);
        else
            cursor = db.query(true,"StateMaster",new String[]{"_id","stateId","stateName"},"stateName LIKE '%" + searchText + "%' and countryId="+countryId,null,null,null,null,null);
        // The adapter is created only once a query returns rows. After that every cursor, even an
        // empty one, goes to the adapter so the list can empty out. An empty first result is
        // closed, and the list has no adapter yet.
        if (cursor.getCount() > 0 || adapter != null) {
            if (adapter == null) {
                adapter = new CountryStateCursorAdapter(CountryStateSelectActivity.this, cursor);
                listView.setAdapter(adapter);
            } else
                adapter.changeCursor(cursor);
        } else
            cursor.close();
    }

    @Override
    protected void onDestroy() {
        // Closes whichever cursor the adapter holds at the end; cursors closed in refreshListView
        // never reach it.
        if (adapter != null) adapter.getCursor().close();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row data comes from the view tag stored under R.id.data_holder, not from position or id.
        CountryStateCursorAdapter.DataHolder h = (CountryStateCursorAdapter.DataHolder) view.getTag(R.id.data_holder);
        Intent data = new Intent();
        data.putExtra("Id",h.Id);
        data.putExtra("Name",h.Name);
        // Sends the FROM value back so the caller can see which kind of pick this result is.
        data.putExtra("TO",From);
        setResult(RESULT_OK,data);
        finish();
    }
}
