/*
 * Shows one card per order from a cursor with the columns listed below plus a delivery-address
 * value in column 7. bindView copies the row into an OrderSummaryDataHolder, splits the order date
 * into day, month and year text, and tags the view with that holder under data_holder. It then
 * sets a status label and colour, chosen first by Status and then, for Status 1, by ServerStatus,
 * with the delivery-address value deciding between pickup and delivery wording.
 */
package in.velletec.app.mclientpro.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.datatypes.OrderSummaryDataHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderSummaryAdapter extends CursorAdapter {
    /*Id  VoucherNo  OrderDate	 OrderAmount	 ItemCount	 ServerStatus	 Status*/
    public OrderSummaryAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.single_row_order_summary_list, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.tvMonth = (TextView) view.findViewById(R.id.tvMonth);
        holder.tvDay = (TextView) view.findViewById(R.id.tvDay);
        holder.tvYear = (TextView) view.findViewById(R.id.tvYear);
        holder.tvVoucherNo = (TextView) view.findViewById(R.id.tvVoucherNo);
        holder.tvItemCount = (TextView) view.findViewById(R.id.tvItemCount);
        holder.tvAmount = (TextView) view.findViewById(R.id.tvAmount);
        holder.tvStatus = (TextView) view.findViewById(R.id.tvStatus);
        holder.cardView = view.findViewById(R.id.cardView);
        view.setTag(R.id.adapter_holder, holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag(R.id.adapter_holder);
        OrderSummaryDataHolder dataHolder = new OrderSummaryDataHolder();
        dataHolder.id=cursor.getInt(0);
        dataHolder.voucherNo=cursor.getString(1);
        dataHolder.itemCount=cursor.getInt(4);
        dataHolder.amount=cursor.getDouble(3);
        dataHolder.serverStatus=cursor.getInt(5);
        dataHolder.status=cursor.getInt(6);
        dataHolder.delvAdd=cursor.getInt(7);
        // If parsing fails orderDate stays null, and the three date fields become empty text so a
        // recycled card does not keep the previous dates; the ParseException is only printed.
        Date orderDate=null;
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range part such as month 13
            // rolls forward instead of failing.
            orderDate=new SimpleDateFormat("yyyy-MM-dd").parse(cursor.getString(2));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(orderDate!=null){
            dataHolder.day=new SimpleDateFormat("dd").format(orderDate);
            // "MMM" follows the device's default locale, so the abbreviation's language changes
            // with it, while day and year stay two and four digits.
            dataHolder.month=new SimpleDateFormat("MMM").format(orderDate);
            dataHolder.year=new SimpleDateFormat("yyyy").format(orderDate);
        }else {
            dataHolder.day="";
            dataHolder.month="";
            dataHolder.year="";
        }
        view.setTag(R.id.data_holder, dataHolder);
        holder.tvVoucherNo.setText(dataHolder.voucherNo);
        holder.tvItemCount.setText(""+dataHolder.itemCount);
        // The amount is always shown with two decimals here, not with noDecimal.
        holder.tvAmount.setText(String.format("%.2f", dataHolder.amount));
        holder.tvMonth.setText(dataHolder.month);
        holder.tvDay.setText(dataHolder.day);
        holder.tvYear.setText(dataHolder.year);
        // The colour is reset to gray_light first, so a recycled card gets no stale colour when no
        // branch below sets one, as for Status 0 or an unknown ServerStatus. The API check picks
        // the getColor overload with a theme argument from Android M on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            holder.tvStatus.setTextColor(context.getResources().getColor(R.color.gray_light, null));
        } else {
            holder.tvStatus.setTextColor(context.getResources().getColor(R.color.gray_light));
        }
        // Only Status 1 maps ServerStatus 0, 1, 2, 3 and -1 to a label. Any other ServerStatus, or
        // a Status other than 0 or 1, leaves the text from the recycled view.
        if(dataHolder.status==1) {
            if (dataHolder.serverStatus == 0) {
                holder.tvStatus.setText("Pending");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.tvStatus.setTextColor(context.getResources().getColor(R.color.pending_blue, null));
                } else {
                    holder.tvStatus.setTextColor(context.getResources().getColor(R.color.pending_blue));
                }
            } else if (dataHolder.serverStatus == 1) {
                holder.tvStatus.setText("Confirmed");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.tvStatus.setTextColor(context.getResources().getColor(R.color.confirm_orange, null));
                } else {
                    holder.tvStatus.setTextColor(context.getResources().getColor(R.color.confirm_orange));
                }
            } else if (dataHolder.serverStatus == 2) {
                // delvAdd -1 selects the pickup wording; any other value, including 0, selects
                // dispatch wording, and the same rule applies for ServerStatus 3.
                if (dataHolder.delvAdd == -1) {
                    holder.tvStatus.setText("Ready for Pickup");
                } else {
                    holder.tvStatus.setText("Dispatch");
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.tvStatus.setTextColor(context.getResources().getColor(R.color.ready_to_pickup_dispach_violet, null));
                } else {
                    holder.tvStatus.setTextColor(context.getResources().getColor(R.color.ready_to_pickup_dispach_violet));
                }
            } else if (dataHolder.serverStatus == 3) {
                if (dataHolder.delvAdd == -1) {
                    holder.tvStatus.setText("Picked up");
                } else {
                    holder.tvStatus.setText("Delivered");
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.tvStatus.setTextColor(context.getResources().getColor(R.color.delivered_green, null));
                } else {
                    holder.tvStatus.setTextColor(context.getResources().getColor(R.color.delivered_green));
                }
            } else if (dataHolder.serverStatus == -1) {
                holder.tvStatus.setText("Cancelled");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.tvStatus.setTextColor(context.getResources().getColor(R.color.cancel_red, null));
                } else {
                    holder.tvStatus.setTextColor(context.getResources().getColor(R.color.cancel_red));
                }
            }
        }else if(dataHolder.status==0) {
            holder.tvStatus.setText("Not Sync To Server");
        }
    }

    public class ViewHolder {
        TextView tvMonth, tvDay, tvYear, tvVoucherNo, tvItemCount, tvAmount, tvStatus;
        View cardView;
    }
}
