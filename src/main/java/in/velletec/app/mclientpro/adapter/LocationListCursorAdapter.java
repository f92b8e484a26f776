/*
 * Lists locations from a cursor, inflating a two-text row in newView and caching its views in a
 * ViewHolder. bindView tags the view with a DataHolder whose Id comes from column 1, so a click
 * handler can read it back from the data_holder tag, and fills the two texts.
 */
package in.velletec.app.mclientpro.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import in.velletec.app.mclientpro.R;

public class LocationListCursorAdapter extends CursorAdapter {
    public LocationListCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.single_row_location_item_list, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.tvDisplayName = (TextView) view.findViewById(R.id.tvDisplayName);
        holder.tvLocalName = (TextView) view.findViewById(R.id.tvLocalName);
        view.setTag(R.id.adapter_holder, holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag(R.id.adapter_holder);
        DataHolder dataHolder = new DataHolder();
        dataHolder.Id = cursor.getInt(1);
        view.setTag(R.id.data_holder, dataHolder);
        holder.tvDisplayName.setText(cursor.getString(2));
        // Columns 3 to 7 form a three-line block: 3 and 4 joined by a comma, then 5 and 6, then 7
        // alone; a null column is concatenated as the text "null".
        String title=cursor.getString(3)+","+cursor.getString(4)+"\n"+
                cursor.getString(5)+","+cursor.getString(6)+"\n"+cursor.getString(7);
        holder.tvLocalName.setText(title);
    }

    public class ViewHolder {
        TextView tvDisplayName,tvLocalName;
    }
    public class DataHolder {
        public int Id;
    }
}
