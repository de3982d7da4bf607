/*
 * Shows the name and address of each map point-of-interest search result, one row per PoiInfo.
 * refreshData swaps in a new result list and redraws, while getView reads the list by position
 * with a cached holder per row.
 */
package net.dortero.tsp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

import net.dortero.tsp.R;

/**
 * 显示搜索的结果
 */
public class SearchAdapter extends BaseAdapter<PoiInfo> {


    public SearchAdapter(Context context, List<PoiInfo> poiInfos) {
        super(context, poiInfos);

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.search_list_text, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_search_name);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_search_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The item is read by position without a null or bounds check, so the list must hold at
        // least position plus one entries.
        holder.tv_name.setText(listItems.get(position).name);
        holder.tv_address.setText(listItems.get(position).address);
        return convertView;
    }

    @Override
    public void refreshData(List<PoiInfo> datas) {
        // The caller's list is kept by reference, not copied, so later changes to it appear on the
        // next redraw.
        listItems = datas;
        notifyDataSetChanged();
    }

    /**
     * Holds the two cached text views for a row; only these fields are used.
     */
    static class ViewHolder extends PoiInfo {
        TextView tv_name;
        TextView tv_address;
    }
}
