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
import in.velletec.app.mclientpro.datatypes.ItemListDataHolder;

/**
 * Grid of items with image, rate and an inline cart stepper. Plus and minus taps pass the whole
 * row data to the listener.
 */
public class ItemGridAdapter extends CursorAdapter {
    public OnCartDetailsListner mListener;
    private float width;

    public interface OnCartDetailsListner {
        void onAddCart(ItemListDataHolder dh);
        void onSubCart(ItemListDataHolder dh);
    }

    public void setOnCartDetailsListner(OnCartDetailsListner listner){
        mListener=listner;
    }
    public ItemGridAdapter(Context context, Cursor cursor) {
        super(context, cursor,0);

        // Screen width is read once here, so every image is sized from the width at construction
        // time.
        width = context.getResources().getDisplayMetrics().widthPixels;


    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view= LayoutInflater.from(context).inflate(R.layout.single_row_item_gridview,parent,false);
        //Holder
        ViewHolder holder=new ViewHolder();

        holder.tvDisplayNameItem =  view.findViewById(R.id.tvDisplayNameItem);
        holder.tvLocalNameItem =  view.findViewById(R.id.tvLocalNameItem);

        holder.linearView = view.findViewById(R.id.linearView);
        holder.ItemImage = (ImageView) view.findViewById(R.id.ItemImage);
        holder.ivoos =  view.findViewById(R.id.ivoos);
        holder.tvRate =  view.findViewById(R.id.tvRate);

        holder.btnAddCart =  view.findViewById(R.id.btnAddCart);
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

        final ItemListDataHolder dh=new ItemListDataHolder();
        // Columns 1 to 14 must come in this order. Columns 11 to 14 hold the unit id, rate count,
        // cart quantity and its unit id.
        dh.id= cursor.getInt(1);
        dh.DisplayName=cursor.getString(2);
        dh.LocalName=cursor.getString(3);
        dh.parent=cursor.getInt(4);
        dh.isGrp=cursor.getString(5);
        dh.itemCount =cursor.getInt(6);
        dh.imageUrl=cursor.getString(7);
        dh.stockUpdated=cursor.getString(8);
        dh.rate=cursor.getDouble(9);
        dh.unit=cursor.getString(10);
        dh.unitId=cursor.getInt(11);
        dh.rateCount=cursor.getInt(12);
        dh.qty=cursor.getDouble(13);
        dh.qtyUnitId=cursor.getInt(14);

        // Square image side in pixels, and the cast truncates. A 1080 px screen gives 1080 × 0.9 /
        // 2.8 ≈ 347.
        int imageWidth=(int) (width*0.9/2.8);

        view.setTag(R.id.data_holder,dh);

        holder.tvDisplayNameItem.setText(dh.DisplayName);

        holder.tvLocalNameItem.setText(dh.LocalName);

        // A positive cart quantity swaps the add button for the stepper. Zero or less shows only
        // the add button.
        if (dh.qty > 0) {
            holder.btnAddCart.setVisibility(View.INVISIBLE);
            holder.cartField.setVisibility(View.VISIBLE);
            holder.etQty.setText(String.valueOf(dh.qty));

        } else {
            holder.cartField.setVisibility(View.INVISIBLE);
            holder.btnAddCart.setVisibility(View.VISIBLE);
        }

        if(dh.rate>0){
            // Decimal places come from noDecimal. With 2, rate 12.5 and unit kg this reads
            // "12.50/kg". A rate of zero or less shows nothing.
            holder.tvRate.setText(String.format("%."+ MClientProAppliction.noDecimal+"f",dh.rate)+"/"+dh.unit);
        }else{
            holder.tvRate.setText("");
        }



        String imageurl= context.getString(R.string.AppimageUrl)+dh.imageUrl;

        Picasso.get()
                .load(imageurl)
                .placeholder(R.drawable.ic_default_img)
                .resize(imageWidth,imageWidth)
                .into(holder.ItemImage);


        // This must run after the quantity block. An item not marked "Yes" hides both cart
        // controls even when it already has a quantity.
        if (dh.stockUpdated.equals("Yes")) {
            holder.ivoos.setVisibility(View.GONE);
        } else {
            holder.ivoos.setVisibility(View.VISIBLE);

            Picasso.get()
                    .load(R.drawable.img_outofstock)
                    .resize(imageWidth,imageWidth)
                    .into(holder.ivoos);

            holder.btnAddCart.setVisibility(View.INVISIBLE);
            holder.cartField.setVisibility(View.INVISIBLE);
        }

        holder.btnAddCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // btnAddCart and btnAdd both raise onAddCart, so the listener gets the same
                    // call for a first add and for an increment.
                    mListener.onAddCart(dh);
                }
            }
        });

        holder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAddCart(dh);
                }
            }
        });

        holder.btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSubCart(dh);
                }
            }
        });
    }

    public class ViewHolder{
        View linearView;
        ImageView ItemImage;
        ImageView ivoos;
        TextView tvRate;
        TextView tvDisplayNameItem;
        TextView tvLocalNameItem;
        View btnAddCart;
        View btnAdd;
        View btnMinus;
        View cartField;
        TextView etQty;
    }
}
