/*
 * Binds one parking record per row: parking name, a logo fetched from the file storage host, a
 * "begin - end" time span, and a state label with a matching background. The state's text and
 * background both come from the two-element resource array that CommonUtil.getRecordState returns
 * for the record's state.
 */
package net.dortero.tsp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.ImageUtil;
import net.dortero.tsp.common.utils.StringUtil;
import net.dortero.tsp.pojo.RecordPojo;

public class RecordAdapter extends BaseAdapter<RecordPojo> {

    public RecordAdapter(Context context, ImageLoader imageLoader, List<RecordPojo> records) {
        super(context, imageLoader, records);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordHolder holder;
        if (convertView == null) {
            holder = new RecordHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.part_record_item, null);
            holder.logoIV = ((ImageView) convertView.findViewById(R.id.pa_img));
            holder.paTV = ((TextView) convertView.findViewById(R.id.pa_name));
            holder.timeTV = ((TextView) convertView.findViewById(R.id.record_time));
            holder.stateTV = ((TextView) convertView.findViewById(R.id.stateTV));
            convertView.setTag(holder);
        } else {
            holder = (RecordHolder) convertView.getTag();
        }
        // A null or empty list returns the inflated row with no data bound.
        if ((listItems == null) || (listItems.size() == 0)) {

        } else {
            RecordPojo record = listItems.get(position);
            holder.paTV.setText(record.getPaName());
            // With a null logo path nothing is loaded or cleared, so a recycled row keeps the
            // image it showed before.
            if (record.getLogoPath() != null) {
                ImageUtil.displayImage(ImageLoader.getInstance(), holder.logoIV, "http://file-storage.example/" + record.getLogoPath());
            }
            String endTime = record.getEndTime();
            String contentEndTime = "";
            // An empty end time becomes an empty string, so an open record reads as the shortened
            // begin time followed by " - " and nothing after it.
            if (StringUtil.isEmpty(endTime)) {
                contentEndTime = "";
            } else {
                contentEndTime = CommonUtil.getSubString(record.getEndTime());
            }
            holder.timeTV.setText(CommonUtil.getSubString(record.getBeginTime()) + " - " + contentEndTime);
            // Index 0 is read as a string resource for the label and index 1 as a background
            // resource.
            int[] stateRes = CommonUtil.getRecordState(record.getState());
            holder.stateTV.setText(mContext.getResources().getString(stateRes[0]));
            holder.stateTV.setBackgroundResource(stateRes[1]);
        }
        return convertView;
    }


    private class RecordHolder {
        private ImageView logoIV;
        private TextView paTV, timeTV, stateTV;
    }
}
