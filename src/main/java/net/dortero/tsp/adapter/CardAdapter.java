/*
 * Shows card renewal records as rows giving the record time, the months added, the cost and a
 * status, reusing row views through a holder stored in each view's tag. getView inflates the row
 * layout only for a new view and fills the cached text views from the CardRecordPojo at the given
 * position.
 */
package net.dortero.tsp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.TimeUtil;
import net.dortero.tsp.pojo.CardRecordPojo;

public class CardAdapter extends BaseAdapter<CardRecordPojo> {

	/**
	 * 构造函数
	 * 
	 */
	public CardAdapter(Context context, List<CardRecordPojo> listItems) {
		super(context, listItems);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CardHolder holder = null;
		if (convertView == null) {
			holder = new CardHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.part_card_record_item, null);
			holder.timeTV = (TextView) convertView.findViewById(R.id.review_time_text);
			holder.cycleTV = (TextView) convertView.findViewById(R.id.review_cycle_text);
			holder.costTV = (TextView) convertView.findViewById(R.id.review_cost_text);
			holder.stateTV = (TextView) convertView.findViewById(R.id.review_state_text);
			convertView.setTag(holder);
		} else {
			holder = (CardHolder) convertView.getTag();
		}

		// A null or empty list leaves the row unfilled.
		if (null != listItems && listItems.size() != 0) {
			CardRecordPojo record = listItems.get(position);

			holder.timeTV.setText(TimeUtil.getTypeYYYY(record.getCrtTime()));
			// The cycle is turned into text and placed into card_add_month_text; a cycle of 3
			// fills the slot with "3".
			holder.cycleTV.setText(String.format(mContext.getString(R.string.card_add_month_text), String.valueOf(record.getCycle())));
			// The cost is shown through String.valueOf, without the money formatting that
			// StringUtil gives the order list.
			holder.costTV.setText(String.format(mContext.getString(R.string.money), String.valueOf(record.getCost())));
			// Every record shows the renewal-success text; the record's own fields are not read
			// for this label.
			holder.stateTV.setText(mContext.getResources().getString(R.string.renew_success_text));
		}
		return convertView;
	}

	private class CardHolder {
		private TextView timeTV,// 时间
				cycleTV, // 时长
				costTV, // 费用
				stateTV; // 状态

	}
}
