/*
 * Renders a chat-style message list from a cursor, where each row layout holds both an incoming
 * and an outgoing bubble. newView caches the six text views and the two bubble containers in a
 * ViewHolder. bindView picks one bubble from the direction in column 4, hides the other, and fills
 * that bubble's text, send time and read time. The row's id from column 1 is kept in a DataHolder
 * under the data_holder tag.
 */
package in.velletec.app.mclientpro.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import in.velletec.app.mclientpro.R;

public class MessageListAdapter extends CursorAdapter {
    public MessageListAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.single_row_messgae_list, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.tvMessageText = (TextView) view.findViewById(R.id.tvMessageText);
        holder.tvMessageText1 = (TextView) view.findViewById(R.id.tvMessageText1);
        holder.tvreadTime = (TextView) view.findViewById(R.id.tvreadTime);
        holder.tvreadTime1 = (TextView) view.findViewById(R.id.tvreadTime1);
        holder.tvsendTime = (TextView) view.findViewById(R.id.tvsendTime);
        holder.tvsendTime1 = (TextView) view.findViewById(R.id.tvsendTime1);
        holder.inMassage=view.findViewById(R.id.inMassage);
        holder.outMassage=view.findViewById(R.id.outMassage);
        view.setTag(R.id.adapter_holder, holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag(R.id.adapter_holder);
        DataHolder dataHolder = new DataHolder();
        dataHolder.ID = cursor.getInt(1);
        view.setTag(R.id.data_holder, dataHolder);
        //Order Id   SendTime   Text   Status   ReceivedTime
        if(cursor.getString(4).trim().equals("OUT")){
            // Both visibilities are set on every bind because rows are recycled; without this a
            // row that was outgoing would keep its old bubble showing.
            holder.inMassage.setVisibility(View.GONE);
            holder.outMassage.setVisibility(View.VISIBLE);
            holder.tvMessageText.setText(cursor.getString(3).trim());
            holder.tvsendTime.setText(cursor.getString(2).trim());
            holder.tvreadTime.setText(cursor.getString(5).trim());
        }else {
            holder.inMassage.setVisibility(View.VISIBLE);
            holder.outMassage.setVisibility(View.GONE);
            holder.tvMessageText1.setText(cursor.getString(3).trim());
            holder.tvsendTime1.setText(cursor.getString(2).trim());
            holder.tvreadTime1.setText(cursor.getString(5).trim());
        }
    }

    public class ViewHolder {
        TextView tvMessageText,tvsendTime,tvreadTime,tvMessageText1,tvsendTime1,tvreadTime1;
        View inMassage,outMassage;
    }
    public class DataHolder {
        public int ID;
    }
}
