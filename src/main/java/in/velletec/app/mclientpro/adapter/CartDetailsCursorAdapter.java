package in.velletec.app.mclientpro.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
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

/**
 * Cursor-backed cart rows. Each row shows the name, the quantity text, the line amount
 * and an image. Remove, plus and minus taps go to the listener with the item id.
 */
public class CartDetailsCursorAdapter extends CursorAdapter {
    public OnCartDetailsAdapterListner mListener;

    public interface OnCartDetailsAdapterListner {
        void onDeleteAction(int itemId);
        void onAddCart(int itemId);
        void onSubCart(int itemId);
    }

    public void setOnCartDetailsAdapterListner(OnCartDetailsAdapterListner listner){
        mListener=listner;
    }
    /**
     * Flag 0 means the adapter does not watch the cursor for changes, so new data appears only
     * when a new cursor is swapped in.
     */
    public CartDetailsCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor,0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view= LayoutInflater.from(context).inflate(R.layout.single_row_cart_item_list,parent,false);
        //Holder
        ViewHolder holder=new ViewHolder();

        holder.tvDisplayName = (TextView) view.findViewById(R.id.tvDisplayName);
        holder.tvLocalName = (TextView) view.findViewById(R.id.tvLocalName);
        holder.tvQty = (TextView) view.findViewById(R.id.tvQty);
        holder.tvAmount = (TextView) view.findViewById(R.id.tvAmount);
        holder.ItemImage = (ImageView) view.findViewById(R.id.ItemImage);

        holder.btnRemove =  view.findViewById(R.id.btnRemove);
        holder.ivoos =  view.findViewById(R.id.ivoos);
        holder.btnAdd =  view.findViewById(R.id.btnAdd);
        holder.btnMinus =  view.findViewById(R.id.btnMinus);
        holder.cartField =  view.findViewById(R.id.cartField);
        holder.etQty =  view.findViewById(R.id.etQty);

        view.setTag(R.id.adapter_holder,holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder=(ViewHolder)view.getTag(R.id.adapter_holder);

        DataHolder dh=new DataHolder();
        dh.itemId= cursor.getInt(1);
        dh.itemName=cursor.getString(2);
        dh.stockUpdated =cursor.getString(12);

        view.setTag(R.id.data_holder,dh);

        holder.tvDisplayName.setText(cursor.getString(2));
        holder.tvLocalName.setText(cursor.getString(3));
        // The line's own quantity text: quantity is counted in the price list's unit, and the
        // unit name of the cursor is the unit the line was entered in.
        holder.tvQty.setText(DatabaseUtils.stringForQuery(MClientProAppliction.dbr,
                "SELECT quantityString FROM CartDetails WHERE _id=?", new String[]{cursor.getString(0)}));
        holder.etQty.setText(String.valueOf(cursor.getDouble(6)));

        double amount= cursor.getDouble(8);  //amount with tax
        // With tax off, the taxed column is ignored and the amount is quantity times rate. For
        // example, 2.5 × 40 shows as 100.00.
        if(!DBUtils.istaxEnabled(MClientProAppliction.dbr)){
            amount=cursor.getDouble(6)*cursor.getDouble(13); //Amount without tax
        }
        holder.tvAmount.setText(String.format("%.2f",amount));


        String imageurl= context.getString(R.string.AppimageUrl)+cursor.getString(11);

        Picasso.get()
                .load(imageurl)
                .placeholder(R.drawable.ic_default_img)
                .into(holder.ItemImage);

        // Listeners are set again on every bind so a reused row reports the item it now shows.
        // With no listener set, the taps do nothing.
        holder.btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDeleteAction(dh.itemId);
                }
            }
        });

        holder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAddCart(dh.itemId);
                }
            }
        });

        holder.btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSubCart(dh.itemId);
                }
            }
        });

        // Only the exact value "Yes" hides the out-of-stock marker. Both branches set visibility
        // because rows are reused.
        if (cursor.getString(12).equals("Yes")) {
            holder.ivoos.setVisibility(View.GONE);

        } else {
            holder.ivoos.setVisibility(View.VISIBLE);

        }


    }

    public class ViewHolder{
        TextView tvDisplayName;
        TextView tvLocalName;
        TextView tvQty;
        TextView tvAmount;
        ImageView ItemImage;
        View btnRemove;
        View btnAdd;
        View btnMinus;
        ImageView ivoos;
        View cartField;
        TextView etQty;
    }
    public class DataHolder{
        public int itemId;
        public String itemName;
        public String stockUpdated;
    }
}
