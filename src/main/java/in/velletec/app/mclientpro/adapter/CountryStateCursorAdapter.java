package in.velletec.app.mclientpro.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import in.velletec.app.mclientpro.R;

/**
 * Single-text rows for a country or state list. The id and name are tagged on each row under
 * data_holder for click handlers to read.
 */
public class CountryStateCursorAdapter extends CursorAdapter {
    public CountryStateCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor,0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view= LayoutInflater.from(context).inflate(R.layout.single_row_textview,parent,false);
        //Holder
        ViewHolder holder=new ViewHolder();

        holder.tvDisplayName =  view.findViewById(R.id.tvDisplayName);
        view.setTag(R.id.adapter_holder,holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder=(ViewHolder)view.getTag(R.id.adapter_holder);

        // The id comes from column 1 and the name from column 2. Column 0 is skipped.
        DataHolder dh=new DataHolder();
        dh.Id= cursor.getInt(1);
        dh.Name=cursor.getString(2);

        view.setTag(R.id.data_holder,dh);

        holder.tvDisplayName.setText(dh.Name);

    }

    public class ViewHolder{
        TextView tvDisplayName;
    }
    public class DataHolder{
        public int Id;
        public String Name;
    }
}
