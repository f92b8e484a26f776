/*
 * Feeds a spinner from an in-memory list of ItemUnitData, showing each unit's unitName. The list
 * is kept by reference, not copied, so changes the caller makes to it show up here. getView reuses
 * convertView when given and tags the row with both its ViewHolder and the unit at that position,
 * so callers can read the chosen unit back from the data_holder tag.
 */
package in.velletec.app.mclientpro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.datatypes.ItemUnitData;

import java.util.ArrayList;

public class UnitSpinnerAdapter extends BaseAdapter {
  private Context mContext;
    private ArrayList<ItemUnitData> data;

    public UnitSpinnerAdapter(Context mContext, ArrayList<ItemUnitData> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public ItemUnitData getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id changes whenever items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            View view = LayoutInflater.from(this.mContext).inflate(R.layout.single_row_spinner_textview, null);
            holder.tvDisplayName= (TextView) view.findViewById(R.id.tvDisplayName);
            view.setTag(R.id.adapter_holder, holder);
            convertView=view;
        } else {
            holder= (ViewHolder) convertView.getTag(R.id.adapter_holder);
        }
        // The data tag is set on every call, outside the reuse branch, because a recycled view
        // still carries another position's unit.
        convertView.setTag(R.id.data_holder,this.data.get(position));
        holder.tvDisplayName.setText(this.data.get(position).unitName);
        return convertView;
    }

    public class ViewHolder {
        TextView tvDisplayName;
    }
}
