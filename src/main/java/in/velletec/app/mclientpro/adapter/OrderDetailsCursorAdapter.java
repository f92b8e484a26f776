/*
 * Shows the line items of an order from a cursor: name from column 1, quantity from column 2, a
 * rate and amount chosen by the tax setting, and an item image loaded through Picasso. newView
 * caches the four text views and the image view in a ViewHolder that bindView reads back. No data
 * object is tagged on the view here, so a click handler has only the cursor position to go by.
 */
package in.velletec.app.mclientpro.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.R;
import in.velletec.app.teamaddonsdatabase.helper.DBUtils;

public class OrderDetailsCursorAdapter extends CursorAdapter {
    public OrderDetailsCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.single_row_order_details_item_list, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.tvDisplayName = (TextView) view.findViewById(R.id.tvDisplayName);
        holder.tvQty = (TextView) view.findViewById(R.id.tvQty);
        holder.tvRate = (TextView) view.findViewById(R.id.tvRate);
        holder.tvAmount = (TextView) view.findViewById(R.id.tvAmount);
        holder.ItemImage = (ImageView) view.findViewById(R.id.ItemImage);
        view.setTag(R.id.adapter_holder, holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag(R.id.adapter_holder);
        holder.tvDisplayName.setText(cursor.getString(1));
        holder.tvQty.setText(cursor.getString(2));
        // The rate is shown as the stored text without formatting, while the amount is formatted
        // to MClientProAppliction.noDecimal places, so with noDecimal 2 an amount of 12.5 shows
        // "12.50".
        String rate=cursor.getString(3);
        double amount=cursor.getDouble(4);
        // With tax disabled, amount and rate switch from columns 4 and 3 to the tax-inclusive
        // columns 6 and 7. The setting is checked again for every row bound.
        if(!DBUtils.istaxEnabled(MClientProAppliction.dbr)){
            amount=cursor.getDouble(6);
            rate=cursor.getString(7);
        }
        holder.tvRate.setText(rate);
        holder.tvAmount.setText(String.format("%." + MClientProAppliction.noDecimal + "f", amount));
        // The image URL is the AppimageUrl string resource with the file name from column 5
        // appended; ic_default_img is shown until the load completes.
        String img = context.getString(R.string.AppimageUrl) + cursor.getString(5);
        Picasso.get().load(img)
                .placeholder(R.drawable.ic_default_img)
                .into(holder.ItemImage);
    }

    public class ViewHolder {
        TextView tvDisplayName,tvQty,tvRate,tvAmount;
        ImageView ItemImage;
    }
}
