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
 * Mixed list of groups and items. Rows with isGrp "Yes" show the group card with an item count.
 * Other rows show the item line with rate, image and stock marker.
 */
public class ItemListAdapter extends CursorAdapter {

    public ItemListAdapter(Context context, Cursor cursor) {
        super(context, cursor,0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view= LayoutInflater.from(context).inflate(R.layout.single_row_group_item_list,parent,false);
        //Holder
        ViewHolder holder=new ViewHolder();

        holder.tvDisplayName =  view.findViewById(R.id.tvDisplayName);
        holder.tvLocalName =  view.findViewById(R.id.tvLocalName);
        holder.tvItemCount =  view.findViewById(R.id.tvItemCount);
        holder.tvDisplayNameItem =  view.findViewById(R.id.tvDisplayNameItem);
        holder.tvLocalNameItem =  view.findViewById(R.id.tvLocalNameItem);
        holder.cardView =  view.findViewById(R.id.cardView);
        holder.linearView =  view.findViewById(R.id.linearView);
        holder.ItemImage = (ImageView) view.findViewById(R.id.ItemImage);
        holder.ivoos =  view.findViewById(R.id.ivoos);
        holder.tvRate =  view.findViewById(R.id.tvRate);

        view.setTag(R.id.adapter_holder,holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder=(ViewHolder)view.getTag(R.id.adapter_holder);

        ItemListDataHolder dh=new ItemListDataHolder();
        // Only columns 1 to 10 are read here. Quantity and rate-count columns are not used by this
        // list.
        dh.id= cursor.getInt(1);
        dh.DisplayName=cursor.getString(2);
        dh.LocalName=cursor.getString(3);
        dh.parent=cursor.getInt(4);
        dh.isGrp=cursor.getString(5);
        dh.itemCount=cursor.getInt(6);
        dh.imageUrl=cursor.getString(7);
        dh.stockUpdated=cursor.getString(8);
        dh.rate=cursor.getDouble(9);
        dh.unit=cursor.getString(10);

        view.setTag(R.id.data_holder,dh);

        // Each branch hides the other container because the same row view is reused for both
        // groups and items.
        if(dh.isGrp.equals("Yes")){
            holder.linearView.setVisibility(View.GONE);
            holder.cardView.setVisibility(View.VISIBLE);
            holder.tvDisplayName.setText(dh.DisplayName);
            holder.tvLocalName.setText(dh.LocalName);
            holder.tvItemCount.setText(dh.itemCount+" items");
        }else{
            holder.cardView.setVisibility(View.GONE);
            holder.linearView.setVisibility(View.VISIBLE);
            holder.tvDisplayNameItem.setText(dh.DisplayName);
            holder.tvLocalNameItem.setText(dh.LocalName);

            // Same rate text as the grid: noDecimal places, then "/" and the unit. A rate of zero
            // or less leaves it blank.
            if(dh.rate>0){
                holder.tvRate.setText(String.format("%."+ MClientProAppliction.noDecimal+"f",dh.rate)+"/"+dh.unit);
            }else{
                holder.tvRate.setText("");
            }

            String imageurl= context.getString(R.string.AppimageUrl)+dh.imageUrl;

            Picasso.get()
                    .load(imageurl)
                    .placeholder(R.drawable.ic_default_img)
                    .into(holder.ItemImage);

            // Only the exact value "Yes" hides the out-of-stock marker.
            if (dh.stockUpdated.equals("Yes")) {
                holder.ivoos.setVisibility(View.GONE);
            } else {
                holder.ivoos.setVisibility(View.VISIBLE);
            }

        }

    }

    public class ViewHolder{
        TextView tvDisplayName;
        TextView tvLocalName;
        TextView tvItemCount;
        View linearView;
        ImageView ItemImage;
        ImageView ivoos;
        TextView tvRate;
        TextView tvDisplayNameItem;
        TextView tvLocalNameItem;
        View cardView;

    }
}
