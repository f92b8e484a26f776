/*
 * Lists outstanding bills from a cursor, one row per bill with number, bill date, due date, age
 * and amount. newView caches the five text views in a ViewHolder; bindView fills them from columns
 * 1 to 5 and tags the view with a DataHolder holding the bill number under data_holder.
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

public class OutStandingCursorAdapter extends CursorAdapter {
    public OutStandingCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.single_row_oustatnding_bill_wise_list, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.tvBillNo = (TextView) view.findViewById(R.id.tvBillNo);
        holder.tvBillDate = (TextView) view.findViewById(R.id.tvBillDate);
        holder.tvDueDate = (TextView) view.findViewById(R.id.tvDueDate);
        holder.tvAge = (TextView) view.findViewById(R.id.tvAge);
        holder.tvAmount = (TextView) view.findViewById(R.id.tvAmount);
        view.setTag(R.id.adapter_holder, holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag(R.id.adapter_holder);
        DataHolder dataHolder = new DataHolder();
        dataHolder.billName = cursor.getString(1);
        view.setTag(R.id.data_holder, dataHolder);
        // The dates in columns 2 and 3 are shown exactly as stored, without parsing or
        // reformatting.
        holder.tvBillNo.setText(cursor.getString(1));
        holder.tvBillDate.setText(cursor.getString(2));
        holder.tvDueDate.setText(cursor.getString(3));
        // An age of zero or less shows blank text; the else branch keeps a recycled row from
        // showing the previous bill's age.
        if(cursor.getInt(4)>0){
            holder.tvAge.setText(String.valueOf(cursor.getInt(4)));
        }else {
            holder.tvAge.setText("");
        }
        // The amount uses the app-wide noDecimal count, so with noDecimal 2 a value of 1500 shows
        // as "1500.00".
        holder.tvAmount.setText(String.format("%." + MClientProAppliction.noDecimal + "f", cursor.getDouble(5)));
    }

    public class ViewHolder {
        TextView tvBillNo,tvBillDate,tvDueDate,tvAge,tvAmount;
    }
    public class DataHolder {
        public String billName;
    }
}
