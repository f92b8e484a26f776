/*
 * Shows one level of a group tree from the local SQLite database: the subgroups and active items
 * under a group id, filtered by a name search. newInstance stores the group id and search text as
 * arguments, and onCreate reads them back. onCreateView runs refreshList, then runs it again on
 * every edit of the search box. refreshList builds one UNION query and feeds the cursor to an
 * ItemListAdapter that is created once and then given each new cursor. A tapped row's data holder
 * and the current search text go to the host activity, which must implement
 * OnFragmentInteractionListener.
 */
package in.velletec.app.mclientpro.fragment;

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

import androidx.fragment.app.Fragment;

import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.adapter.ItemListAdapter;
import in.velletec.app.mclientpro.datatypes.ItemListDataHolder;

/**
 * HomeFragment.OnFragmentInteractionListener interface
 * to handle interaction events.
 */
public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener {
    private SQLiteDatabase dbr,dbw;
    private ListView listView;
    private ItemListAdapter adapter=null;
    private EditText etSearch;
    private Cursor crItems;

    /**
     * newInstance writes these Bundle keys and onCreate reads them, so both must use the same
     * constants.
     */
    private static final String ARG_GROUP_ID = "droupId";
    private static final String ARG_NAME_SEARCH = "nameSearch";


    private int groupId;
    private String  nameSearch;
    private HomeFragment.OnFragmentInteractionListener mListener;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param groupId Group id.
     * @param nameSearch Search text.
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance(int groupId, String  nameSearch) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_GROUP_ID, groupId);
        args.putString(ARG_NAME_SEARCH, nameSearch);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            groupId = getArguments().getInt(ARG_GROUP_ID);
            nameSearch = getArguments().getString(ARG_NAME_SEARCH);
        }
        // The read and write handles are static fields of the application class, shared with other
        // screens rather than opened here.
        dbr = MClientProAppliction.dbr;
        dbw = MClientProAppliction.dbw;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_home2, container, false);
        listView = (ListView) v.findViewById(R.id.listView);
        etSearch = (EditText) v.findViewById(R.id.etSearch);
        // A new view after the fragment's first one gets the adapter that already exists.
        if (adapter != null)
            listView.setAdapter(adapter);
        // Setting the text here, before the TextWatcher is added below, does not start a query;
        // refreshList on the next line runs the first one. nameSearch must be non-null at this
        // point, so the arguments need a non-null search string.
        if (!nameSearch.trim().equals("") && nameSearch.length() > 0){
            etSearch.setText(nameSearch);
        }
        refreshList();


        etSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Single quotes are doubled because the text is pasted inside a quoted LIKE
                // literal in refreshList, e.g. Kid's becomes Kid''s. This escaped form is also
                // what onItemClick passes to the listener.
                nameSearch = s.toString().trim().replace("'","''");
                refreshList();
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        listView.setOnItemClickListener(this);
        return v;
    }


    private void refreshList(){
        // Both SELECTs yield the same 15 columns for the UNION. Group rows carry isGrp 'Yes' and a
        // count of their items; testing im.active in WHERE keeps only groups with at least one
        // active item. An item's rate comes from its latest AppDate on or before today, using the
        // lowest _id on that date, and priceCount counts that date's rows. Example: prices
        // yesterday with _id 5 and 9 plus one tomorrow give row 5's rate and priceCount 2. Items
        // not in CartDetails get qty and qtyUnit 0.
        String query = "SELECT gm._id,masterId,groupName,gm.localName,parent,'Yes' as isGrp, COUNT (im.itemId) as itemCount,'','',0,'',0,0,0,0 FROM GroupMaster gm LEFT JOIN ItemMaster im on gm.masterId=im.groupId WHERE parent="+groupId+" and groupName LIKE '%"+nameSearch+"%' and im.active='Yes' GROUP BY im.groupId UNION " +
                "SELECT i._id,i.itemId,i.itemName,i.localName,i.groupId,'No' as isGrp,0 as itemCount,i.image,i.stockUpdated,e.rate,ume.unitName,e.unit,ec.priceCount,ifnull(cd.quantity,0) qty,ifnull(cd.unit,0) qtyUnit" +
                " FROM ItemMaster i "+
                "left join  (SELECT t.ItemId,t.appDate,min(_ID) mid from (Select ItemID, Max(AppDate) appDate from ItemPrice where  date(AppDate) <= date('now') group by ItemID order by itemId, AppDate desc) t  " +
                "LEFT JOIN ItemPrice i on i.ItemId=t.ItemId and date(i.appDate)=date(t.appDate) group By t.ItemId,t.appDate) r on i.itemId = r.itemId " +
                "LEFT join ItemPrice e on i.itemId = e.itemId and r.mid = e._id " +
                "LEFT Join UnitMaster ume on e.unit=ume.masterId "+
                "LEFT join " +
                "(select ip.itemId,Count(_id) priceCount From ItemPrice ip,(SELECT t.ItemId,t.appDate,min(_ID) mid from (Select ItemID, Max(AppDate) appDate from ItemPrice where  date(AppDate) <= date('now') group by ItemID order by itemId, AppDate desc) t " +
                "LEFT JOIN ItemPrice i on i.ItemId=t.ItemId and date(i.appDate)=date(t.appDate) group By t.ItemId,t.appDate) r Where ip.itemId=r.itemId and date(ip.appDate)=date(r.appDate) group by ip.itemId)  ec " +
                " on i.itemId=ec.itemId "+
                "LEFT JOIN (Select itemId,quantity,unit "+
                "From CartDetails "+
                ")cd ON i.itemId=cd.itemId "+
                "WHERE i.groupId="+groupId+" and i.active='Yes' and i.itemName LIKE '%"+nameSearch+"%'";
        crItems = dbr.rawQuery(query, null);
        // The adapter is built once from the first cursor. Later calls swap in the new cursor, so
        // the list stays bound to the same adapter.
        if (adapter == null){
            adapter = new ItemListAdapter(getActivity(),crItems);
            listView.setAdapter(adapter);
        }else {
            adapter.changeCursor(crItems);
            listView.invalidate();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface; any other host fails at once with a
        // RuntimeException.
        if (context instanceof HomeFragment.OnFragmentInteractionListener) {
            mListener = (HomeFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the last query's cursor from the adapter when the fragment is destroyed.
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
        // Expects each row view to carry its ItemListDataHolder under the R.id.data_holder tag.
        // Nothing is sent once onDetach has set mListener to null.
        ItemListDataHolder data = (ItemListDataHolder)view.getTag(R.id.data_holder);
        if (mListener != null) {
            mListener.onListViewFieldSelect(data,nameSearch);
        }
    }

    public interface OnFragmentInteractionListener {
        void onListViewFieldSelect(ItemListDataHolder dataHolder, String nameSearch);
    }
}
