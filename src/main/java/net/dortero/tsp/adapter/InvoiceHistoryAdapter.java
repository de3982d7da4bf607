/*
 * Shows invoice history rows with a parking logo, name, time, price, pickup type and a state
 * label. Row views are reused through a holder stored in each view's tag. getView fills them from
 * the InVoiceHistoryPojo at the given position and loads the logo through the image loader given
 * at construction. Price text is built in two formatting steps, and the state and type fields each
 * map a numeric code to a string resource.
 */
package net.dortero.tsp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.ImageUtil;
import net.dortero.tsp.common.utils.StringUtil;
import net.dortero.tsp.common.views.CircleImageView;
import net.dortero.tsp.pojo.InVoiceHistoryPojo;

public class InvoiceHistoryAdapter extends BaseAdapter<InVoiceHistoryPojo> {

	/**
	 * The image loader is needed both to load logos and to cancel loads for rows without one.
	 */
	public InvoiceHistoryAdapter(Context mContext, ImageLoader mImageLoader, List<InVoiceHistoryPojo> listItems) {
		super(mContext, mImageLoader, listItems);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordHolder holder = null;
		if (convertView == null) {
			holder = new RecordHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_invoice_history, null);
			holder.pa_img = (CircleImageView) convertView.findViewById(R.id.pa_img);
			holder.pa_name = (TextView) convertView.findViewById(R.id.pa_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			convertView.setTag(holder);
		} else {
			holder = (RecordHolder) convertView.getTag();
		}

		if (null != listItems && listItems.size() != 0) {
			InVoiceHistoryPojo record = listItems.get(position);
			// A null entry is skipped, leaving the row's views as they were.
			if (record != null) {
				holder.pa_name.setText(record.getPaName());
				String logo = record.getLogoPath();
				// The logo loads only when a path is present; otherwise the default image shows,
				// and a load still running for a recycled row is cancelled.
				if (!StringUtil.isEmpty(logo)) {
					ImageUtil.displayImage(mImageLoader, holder.pa_img, "http://files.example/" + logo);
				} else {
					mImageLoader.cancelDisplayTask(holder.pa_img);
					holder.pa_img.setImageResource(R.drawable.head_img_default);
				}
				holder.tv_time.setText(record.getTime());
				// The price is first formatted by format_price, then placed into yuan_content.
				holder.tv_price.setText(String.format(mContext.getResources().getString(R.string.yuan_content),
						String.format(mContext.getResources().getString(R.string.format_price), record.getPrice())));
				// State 0 sets the un_get label and the green background; any other state shows
				// the ing_get label on gray.
				if (record.getState() == 0) {
					holder.tv_state.setText(R.string.un_get);
					holder.tv_state.setBackground(mContext.getResources().getDrawable(R.drawable.shap_green_4));
				} else {
					holder.tv_state.setText(R.string.ing_get);
					holder.tv_state.setBackground(mContext.getResources().getDrawable(R.drawable.label_gray));
				}
				// Type 0 shows locale_get; any other value shows email_get.
				holder.tv_type.setText(record.getType() == 0 ? R.string.locale_get : R.string.email_get);
			}
		}
		return convertView;
	}

	/**
	 * Cached per inflated row so each view is found once.
	 */
	private class RecordHolder {
		private TextView pa_name, tv_time, tv_price, tv_type, tv_state;
		private CircleImageView pa_img;
	}
}
