/*
 * Lists saved plate numbers with their time in swipe-to-reveal rows and posts an EventPlateDelete
 * when a row's delete area is tapped. Every row's swipe delegate shares mOpenedSil with
 * closeOpenedSwipeItemLayoutWithAnim: starting to open a row closes all tracked rows, and a row
 * that finishes opening closes the others again before being recorded, so after each open only
 * that row is tracked.
 */
package net.dortero.tsp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.EventBusUtils;
import net.dortero.tsp.common.utils.TimeUtil;
import net.dortero.tsp.common.views.BGASwipeItemLayout;
import net.dortero.tsp.pojo.PlateNumberPojo;
import net.dortero.tsp.pojo.event.EventPlateDelete;

/**
 * 适配器
 */

public class PlateNumberAdapter extends BaseAdapter<PlateNumberPojo> {
    //用来存储打开的条目对象
    private List<BGASwipeItemLayout> mOpenedSil = new ArrayList<>();

    public PlateNumberAdapter(Context context, List<PlateNumberPojo> list) {
        super(context, list);
        this.listItems = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PlateHolder holder;
        if (null == convertView) {
            holder = new PlateHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_plate_number, null);
            holder.tv_plate_num = (TextView) convertView.findViewById(R.id.tv_plate_number);
            holder.tv_plate_time = (TextView) convertView.findViewById(R.id.tv_plate_time);
            holder.fl_delete = (FrameLayout) convertView.findViewById(R.id.fl_delete);
            holder.custom_bga_swipe = (BGASwipeItemLayout) convertView.findViewById(R.id.custom_bga_swipe_item);
            convertView.setTag(holder);
        } else {
            holder = (PlateHolder) convertView.getTag();
        }


        // A null or empty list leaves the row unbound, without a delegate or delete listener.
        if ((listItems != null) && (listItems.size() > 0)) {
            final PlateNumberPojo plate = listItems.get(position);
            holder.tv_plate_num.setText(plate.getpNum());
            holder.tv_plate_time.setText(String.format(mContext.getString(R.string.plate_time), TimeUtil.getTypeYYYYHH(plate.getpTime())));
            // A fresh delegate is installed on every bind; each callback only touches the shared
            // mOpenedSil, so reuse of a row does not leave stale row data in it.
            holder.custom_bga_swipe.setDelegate(new BGASwipeItemLayout.BGASwipeItemLayoutDelegate() {
                @Override
                public void onBGASwipeItemLayoutOpened(BGASwipeItemLayout swipeItemLayout) {
                    // Closing everything first also clears the list, so after the add it holds
                    // just this layout.
                    closeOpenedSwipeItemLayoutWithAnim();
                    mOpenedSil.add(swipeItemLayout);

                }

                @Override
                public void onBGASwipeItemLayoutClosed(BGASwipeItemLayout swipeItemLayout) {
                    // A closed row is dropped so a later close-all does not animate it again.
                    mOpenedSil.remove(swipeItemLayout);

                }

                @Override
                public void onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout swipeItemLayout) {
                    closeOpenedSwipeItemLayoutWithAnim();

                }
            });
            // The listener is rebuilt on every bind so its captured position and plate match the
            // row now shown; a recycled view posts the new row's index and plate id, not the old
            // one's.
            holder.fl_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //删除车牌号的时候发送消息
                    EventBusUtils.post(new EventPlateDelete(position, plate.getpId()));

                }
            });
        }

        return convertView;
    }

    //关闭所有打开的条目
    public void closeOpenedSwipeItemLayoutWithAnim() {
        // Each tracked row is animated closed, and only after the loop is the list emptied.
        for (BGASwipeItemLayout sil : mOpenedSil) {
            sil.closeWithAnim();
        }
        mOpenedSil.clear();
    }

    private class PlateHolder {
        TextView tv_plate_num;
        TextView tv_plate_time;
        FrameLayout fl_delete;
        BGASwipeItemLayout custom_bga_swipe;
    }
}
