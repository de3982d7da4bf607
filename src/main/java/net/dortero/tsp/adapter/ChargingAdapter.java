/*
 * Lists charging rule entries, each with an optional icon, a title and a content line. Row views
 * are reused through a holder in the view tag. The adapter is built on the raw BaseAdapter, so
 * getView casts each item to ChargingPojo.
 */
package net.dortero.tsp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.dortero.tsp.R;
import net.dortero.tsp.pojo.json.ChargingPojo;

@SuppressWarnings("rawtypes")
public class ChargingAdapter extends BaseAdapter {

	/**
	 * Every item must be a ChargingPojo, or the cast in getView throws ClassCastException.
	 */
	public ChargingAdapter(Context context, List items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChargingHolder holder = null;
		if (convertView == null) {
			holder = new ChargingHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.charging_list_item, null);
			holder.tv_pic = (ImageView) convertView.findViewById(R.id.tv_pic);
			holder.tv_kong = (TextView) convertView.findViewById(R.id.tv_kong);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.ll_title = (LinearLayout) convertView.findViewById(R.id.ll_title);
			convertView.setTag(holder);
		} else {
			holder = (ChargingHolder) convertView.getTag();
		}
		if (null != listItems && listItems.size() > 0) {
			ChargingPojo cp = (ChargingPojo) listItems.get(position);
			// A tag_pic of 0 means the row has no icon, so both the icon and its spacer are
			// hidden; any other value shows them.
			if (cp.getTag_pic() == 0) {
				holder.tv_kong.setVisibility(View.GONE);
				holder.tv_pic.setVisibility(View.GONE);
			} else {
				holder.tv_kong.setVisibility(View.VISIBLE);
				holder.tv_pic.setVisibility(View.VISIBLE);
			}
			// tag_pic is used as a drawable resource id; for 0, Android's setBackgroundResource
			// removes any background on the hidden icon.
			holder.tv_pic.setBackgroundResource(cp.getTag_pic());
			// Title and content are set directly from the pojo, without the checkString
			// placeholder.
			holder.tv_title.setText(cp.getChargingType());
			holder.tv_content.setText(cp.getContent());
		}

		return convertView;
	}

	/**
	 * Cached per inflated row so the views are found only once.
	 */
	private class ChargingHolder {
		TextView tv_title, tv_content, tv_kong;
		LinearLayout ll_title;
		ImageView tv_pic;
	}

}
