package in.velletec.app.mclientpro.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.datatypes.ItemListDataHolder;
import in.velletec.app.teamaddonsdatabase.sharedprefdb.SPDBUtils;

/**
 * RecyclerView adapter that hands view creation and binding to an inner CursorAdapter, while the
 * RecyclerView does the recycling.
 */
public class ItemListRecycleAdapter extends RecyclerView.Adapter<ItemListRecycleAdapter.ViewHolder>
        implements View.OnClickListener{

    CursorAdapter mCursorAdapter;

    Context mContext;
    public OnCartDetailsListner mListener;

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            ItemListDataHolder dh = (ItemListDataHolder) v.getTag(R.id.data_holder);
            mListener.onItemClickLisner(dh);
        }
    }

    public interface OnCartDetailsListner {
        void onItemClickLisner(ItemListDataHolder dh);
        void onAddCart(ItemListDataHolder dh);
        void onSubCart(ItemListDataHolder dh);
        void onRateChart(ItemListDataHolder dh);
    }
    private float width;

    public void setOnCartDetailsListner(OnCartDetailsListner listner){
        mListener=listner;
    }

    public ItemListRecycleAdapter(Context context, Cursor cursor) {
        mContext=context;
        // Width is sampled once, and image sizes do not follow later changes.
        width = context.getResources().getDisplayMetrics().widthPixels;

        // The wrapped CursorAdapter creates and binds the row views for the RecyclerView
        mCursorAdapter=new CursorAdapter(mContext,cursor,0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                int layout=R.layout.single_row_item_listview;
                // The layout is picked from the stored list or grid mode each time a view is
                // created. All rows share one view type, so holders already built keep the layout
                // they were made with. Both layouts must contain every id looked up in ViewHolder,
                // because bindView uses them all without checks.
                boolean isGrid=SPDBUtils.getItemListModeIsGrid(context);
                if(isGrid){
                    layout=R.layout.single_row_item_gridview;
                }
                return LayoutInflater.from(context).inflate(layout,parent,false);
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // The holder tag is set in onCreateViewHolder, not in newView. bindView therefore
                // only works on views created through that method.
                ViewHolder holder=(ViewHolder)view.getTag(R.id.adapter_holder);

                final ItemListDataHolder dh = new ItemListDataHolder();
                dh.id = cursor.getInt(1);
                dh.DisplayName = cursor.getString(2);
                dh.LocalName = cursor.getString(3);
                dh.parent = cursor.getInt(4);
                dh.isGrp = cursor.getString(5);
                dh.itemCount = cursor.getInt(6);
                dh.imageUrl = cursor.getString(7);
                dh.stockUpdated = cursor.getString(8);
                dh.rate = cursor.getDouble(9);
                dh.unit = cursor.getString(10);
                dh.unitId = cursor.getInt(11);
                dh.rateCount = cursor.getInt(12);
                dh.qty = cursor.getDouble(13);
                dh.qtyUnitId = cursor.getInt(14);

                // Square image side with the cast truncating. A 1080 px screen gives (int)(1080 ×
                // 0.9 / 2.8) = 347.
                int imageWidth = (int) (width * 0.9 / 2.8);

                view.setTag(R.id.data_holder, dh);

                holder.tvDisplayNameItem.setText(dh.DisplayName);

                holder.tvLocalNameItem.setText(dh.LocalName);

                if (dh.qty > 0) {
                    holder.btnAddCart.setVisibility(View.INVISIBLE);
                    holder.cartField.setVisibility(View.VISIBLE);
                    holder.etQty.setText(String.valueOf(dh.qty));

                } else {
                    holder.cartField.setVisibility(View.INVISIBLE);
                    holder.btnAddCart.setVisibility(View.VISIBLE);
                }

                if (dh.rate > 0) {
                    holder.tvRate.setText(String.format("%." + MClientProAppliction.noDecimal + "f", dh.rate) + "/" + dh.unit);
                } else {
                    holder.tvRate.setText("");
                }
                // The rate chart button shows only when the item has more than one rate. INVISIBLE
                // keeps its space in the row.
                if (dh.rateCount > 1) {
                    holder.btnRateChart.setVisibility(View.VISIBLE);
                } else {
                    holder.btnRateChart.setVisibility(View.INVISIBLE);
                }

                String imageurl = context.getString(R.string.AppimageUrl) + dh.imageUrl;

                Picasso.get()
                        .load(imageurl)
                        .placeholder(R.drawable.ic_default_img)
                        .resize(imageWidth, imageWidth)
                        .into(holder.ItemImage);


                // This runs after the quantity block so an item not marked "Yes" hides the cart
                // controls even with a quantity already set.
                if (dh.stockUpdated.equals("Yes")) {
                    holder.ivoos.setVisibility(View.GONE);
                } else {
                    holder.ivoos.setVisibility(View.VISIBLE);

                    Picasso.get()
                            .load(R.drawable.img_outofstock)
                            .resize(imageWidth, imageWidth)
                            .into(holder.ivoos);

                    holder.btnAddCart.setVisibility(View.INVISIBLE);
                    holder.cartField.setVisibility(View.INVISIBLE);
                }

                holder.btnAddCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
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

                holder.btnRateChart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onRateChart(dh);
                        }
                    }
                });
            }
        };
    }
    /**
     * The inner adapter closes the old cursor. notifyDataSetChanged is needed because the
     * RecyclerView does not watch the inner adapter.
     */
    public void changeCursor(Cursor cursor){
        mCursorAdapter.changeCursor(cursor);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=mCursorAdapter.newView(mContext,mCursorAdapter.getCursor(),parent);
        ViewHolder holder=new ViewHolder(view);
        // This tag must be set before any bind, since the inner bindView reads the holder back
        // from it.
        view.setTag(R.id.adapter_holder,holder);
        view.setOnClickListener(this);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // bindView reads the current cursor row, so the cursor is moved to this position first.
        mCursorAdapter.getCursor().moveToPosition(position);
        mCursorAdapter.bindView(holder.itemView,mContext,mCursorAdapter.getCursor());
    }

    @Override
    public int getItemCount() {
        // The count is 0 when there is no cursor, so no bind is attempted.
        return mCursorAdapter.getCount();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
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
        View btnRateChart;

        public ViewHolder(View view) {
            super(view);
            this.tvDisplayNameItem =  view.findViewById(R.id.tvDisplayNameItem);
            this.tvLocalNameItem =  view.findViewById(R.id.tvLocalNameItem);

            this.linearView = view.findViewById(R.id.linearView);
            this.ItemImage = (ImageView) view.findViewById(R.id.ItemImage);
            this.ivoos =  view.findViewById(R.id.ivoos);
            this.tvRate =  view.findViewById(R.id.tvRate);

            this.btnAddCart =  view.findViewById(R.id.btnAddCart);
            this.btnAdd =  view.findViewById(R.id.btnAdd);
            this.btnMinus =  view.findViewById(R.id.btnMinus);
            this.cartField =  view.findViewById(R.id.cartField);
            this.etQty =  view.findViewById(R.id.etQty);
            this.btnRateChart =  view.findViewById(R.id.btnRateChart);


        }
    }

}
