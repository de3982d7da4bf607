/*
 * Shows one row per service record with its end time, type, price and a check icon drawn from
 * isCheck. updataItem toggles one record's check flag and repaints only that row's icon in place,
 * without notifying the adapter, so the rest of the list is not rebound.
 */
package net.dortero.tsp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.dortero.tsp.R;
import net.dortero.tsp.pojo.InvoiceServicePojo;

public class InvoiceServiceAdapter extends BaseAdapter<InvoiceServicePojo> {

    public InvoiceServiceAdapter(Context context, ImageLoader imageLoader, List<InvoiceServicePojo> records) {
        super(context, imageLoader, records);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordHolder holder;
        if (convertView == null) {
            holder = new RecordHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_invoice_history_detail, null);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.iv_choice = (ImageView) convertView.findViewById(R.id.iv_choice);
            convertView.setTag(holder);
        } else {
            holder = (RecordHolder) convertView.getTag();
        }
        // With a null or empty list the inflated row is returned with nothing bound.
        if ((listItems == null) || (listItems.size() == 0)) {

        } else {
            InvoiceServicePojo record = listItems.get(position);
            if (record != null) {

                holder.iv_choice.setVisibility(View.VISIBLE);
                // The icon is set as the background and follows the record's current check flag.
                holder.iv_choice.setBackground(mContext.getResources().getDrawable(record.isCheck() ? R.drawable.icon_select_success : R.drawable.icon_choice_no));

                holder.tv_price.setText(String.format(mContext.getResources().getString(R.string.yuan_content), String.format(mContext.getResources().getString(R.string.format_price), record.getPrice())));
                holder.tv_time.setText(record.getEndTime());
                // Type 1 shows the reserve label; any other value shows the parking label.
                holder.tv_type.setText(record.getType() == 1 ? R.string.service_reserve : R.string.service_parking);


            }
        }
        return convertView;
    }


    private class RecordHolder {
        private TextView tv_time;
        private TextView tv_type;
        private TextView tv_price;
        private ImageView iv_choice;
    }

    /**
     * The toggle happens only when position is on screen: the child index is position minus the
     * first visible position, so with rows 5 to 9 visible, position 7 is child 2. For an
     * off-screen position neither the icon nor the record's flag changes.
     */
    public void updataItem(ListView listView, int position, InvoiceServicePojo record) {
        int firstvisible = listView.getFirstVisiblePosition();
        int lastvisibale = listView.getLastVisiblePosition();
        boolean check = record.isCheck();
        if (position >= firstvisible && position <= lastvisibale) {
            View itemView = listView.getChildAt(position - firstvisible);
            RecordHolder viewHolder = (RecordHolder) itemView.getTag();
            // The icon is chosen from the negated flag before setCheck runs, so it already shows
            // the new state.
            viewHolder.iv_choice.setBackground(mContext.getResources().getDrawable(!check ? R.drawable.icon_select_success : R.drawable.icon_choice_no));
            record.setCheck(!check);
            listItems.set(position, record);
        }
    }
}
