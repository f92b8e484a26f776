/*
 * Shows each row of a quantity-range rate chart from a cursor. newView inflates the row once and
 * caches its three text views in a ViewHolder under the adapter_holder tag. bindView copies the
 * cursor's current row into a fresh DataHolder, stores it under the data_holder tag and fills the
 * text. Quantities use the row's own decimal count from column 7 with the unit from column 6
 * appended, while the rate uses the app-wide noDecimal setting.
 */
package in.velletec.app.mclientpro.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.R;

public class ItemRateChartAdapter extends CursorAdapter {
    public ItemRateChartAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.sinle_row_rate_chart, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.tvFromQty = (TextView) view.findViewById(R.id.tvFromQty);
        holder.tvToQty = (TextView) view.findViewById(R.id.tvToQty);
        holder.tvRate = (TextView) view.findViewById(R.id.tvRate);
        view.setTag(R.id.adapter_holder, holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag(R.id.adapter_holder);
        DataHolder dataHolder = new DataHolder();
        dataHolder.id = cursor.getInt(0);
        dataHolder.itemId = cursor.getInt(1);
        dataHolder.fromQty = cursor.getDouble(2);
        dataHolder.toQty = cursor.getDouble(3);
        dataHolder.rate = cursor.getDouble(4);
        dataHolder.unit = cursor.getString(6);
        dataHolder.noDp = cursor.getInt(7);
        view.setTag(R.id.data_holder, dataHolder);
        // The pattern is built from noDp, so with noDp 2, fromQty 5 and unit "kg" the text is
        // "5.00kg"; column 5 is not read at all.
        holder.tvFromQty.setText(String.format("%." + dataHolder.noDp + "f", dataHolder.fromQty)+dataHolder.unit);
        holder.tvToQty.setText(String.format("%." + dataHolder.noDp + "f", dataHolder.toQty)+dataHolder.unit);
        // A rate of zero or less shows blank text; the explicit empty set keeps a recycled row
        // from showing the previous row's rate.
        if(dataHolder.rate>0){
            holder.tvRate.setText(String.format("%." + MClientProAppliction.noDecimal + "f", dataHolder.rate));
        }else {
            holder.tvRate.setText("");
        }
    }

    public class ViewHolder {
        TextView tvFromQty, tvToQty, tvRate;
    }
    public class DataHolder {
        int id, itemId, noDp;
        double fromQty, toQty, rate;
        String unit;
    }
}
