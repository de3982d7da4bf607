/*
 * Shows the detail lines of an invoice, each with an end time, a service type and a price. Row
 * views are reused through a holder stored in each view's tag, and getView fills them from the
 * InvoiceHistoryDetailPojo at the given position; null entries are skipped.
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
import net.dortero.tsp.pojo.InvoiceHistoryDetailPojo;

public class InvoiceHistoryDetailAdapter extends BaseAdapter<InvoiceHistoryDetailPojo> {

	/**
	 * The image loader is passed to the base but not read in this adapter.
	 */
	public InvoiceHistoryDetailAdapter(Context mContext, ImageLoader mImageLoader, List<InvoiceHistoryDetailPojo> listItems) {
		super(mContext, mImageLoader, listItems);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordHolder holder = null;
		if (convertView == null) {
			holder = new RecordHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_invoice_history_detail, null);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (RecordHolder) convertView.getTag();
		}

		if (null != listItems && listItems.size() != 0) {
			InvoiceHistoryDetailPojo record = listItems.get(position);
			if (record != null) {
				// The price is formatted by format_price, then placed into yuan_content, as in the
				// history list.
				holder.tv_price.setText(String.format(mContext.getResources().getString(R.string.yuan_content),
						String.format(mContext.getResources().getString(R.string.format_price), record.getPrice())));
				// The row time shows the record's end time.
				holder.tv_time.setText(record.getEndTime());
				// Type 1 shows service_reserve; any other value shows service_parking.
				holder.tv_type.setText(record.getType() == 1 ? R.string.service_reserve : R.string.service_parking);
			}
		}
		return convertView;
	}

	private class RecordHolder {
		private TextView tv_time, tv_price, tv_type;
	}
}
