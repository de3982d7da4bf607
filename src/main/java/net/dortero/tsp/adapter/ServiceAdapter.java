/*
 * Shows one title per content item, reusing each row's cached holder so the title view is looked
 * up only when the row is first inflated.
 */
package net.dortero.tsp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.dortero.tsp.R;
import net.dortero.tsp.pojo.ContentPojo;

public class ServiceAdapter extends BaseAdapter<ContentPojo> {

    public ServiceAdapter(Context context, List<ContentPojo> contents) {
        super(context, contents);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceHolder holder;
        if (convertView == null) {
            holder = new ServiceHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.part_service_item, null);
            holder.titleTV = ((TextView) convertView.findViewById(R.id.service_title));
            convertView.setTag(holder);
        } else {
            holder = (ServiceHolder) convertView.getTag();
        }
        // With a null or empty list the row keeps whatever title it last showed, or none if it was
        // just inflated.
        if ((listItems != null) && (listItems.size() != 0)) {
            holder.titleTV.setText(listItems.get(position).getTitle());
        }
        return convertView;
    }

    private class ServiceHolder {
        private TextView titleTV;
    }
}
