/*
 * Binds each transaction record to one row of the order-query list, reusing row views through a
 * holder kept in the view's tag. getView inflates the row layout once, caches its text views and
 * its two info strips, and on later calls takes the cached holder back and fills every field from
 * the TransInfo at the given position. Empty text falls back to the placeholder from checkString
 * in BaseAdapter. Money is turned into text by StringUtil before it goes into string resources.
 * Only the first row can show one of the two info strips, picked by the order state and the row
 * count.
 */
package net.dortero.tsp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.StringUtil;
import net.dortero.tsp.pojo.TransInfo;

public class AdapterOrderQuery extends BaseAdapter<TransInfo> {

	public AdapterOrderQuery(Context mContext, List<TransInfo> listItems) {
		super(mContext, listItems);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means a fresh row must be inflated and its views looked up once;
		// otherwise the holder stored in the tag already points at the recycled row's views.
		OrderHolder holder;
		if (convertView == null) {
			holder = new OrderHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_order_query, null);
			holder.tv_parking_name = (TextView) convertView.findViewById(R.id.tv_parking_name);
			holder.tv_parking_add = (TextView) convertView.findViewById(R.id.tv_parking_add);
			holder.tv_order_charging = (TextView) convertView.findViewById(R.id.tv_order_charging);
			holder.tv_pay_cost_content =(TextView) convertView.findViewById(R.id.tv_pay_cost_content);
			holder.tv_plate_num = (TextView) convertView.findViewById(R.id.tv_plate_num);
			holder.tv_order_begin_time = (TextView) convertView.findViewById(R.id.tv_order_begin_time);
			holder.tv_order_end_time = (TextView) convertView.findViewById(R.id.tv_order_end_time);
			holder.tv_service_time = (TextView) convertView.findViewById(R.id.tv_service_time);
			holder.rl_show_infor_up = (RelativeLayout) convertView.findViewById(R.id.rl_show_infor_up);
			holder.rl_show_infor_down = (RelativeLayout) convertView.findViewById(R.id.rl_show_infor_down);
			holder.tv_card_content = (TextView) convertView.findViewById(R.id.tv_card_content);
			holder.tv_order_num = (TextView) convertView.findViewById(R.id.tv_order_num);
			convertView.setTag(holder);
		} else {
			holder = (OrderHolder) convertView.getTag();
		}

		// With a null or empty list getCount is 0, so the list view should not ask for rows; this
		// guard returns the row unfilled if it does.
		if (null != listItems && listItems.size() != 0) {

			TransInfo transInfo = listItems.get(position);

			holder.tv_parking_name.setText(checkString(transInfo.getPaName()));
			holder.tv_parking_add.setText(checkString(transInfo.getAddress()));
			// On the first row, state 3 shows the lower strip, and only if another row follows;
			// any other state shows the upper strip. The strip not shown is hidden, and every
			// other row hides both, because a recycled view may still have one visible.
			if (position == 0) {
				if (transInfo.getState()== 3) {
					CommonUtil.gone(holder.rl_show_infor_up);
					if (getCount()>1) {
						CommonUtil.visible(holder.rl_show_infor_down);
					} else {
						CommonUtil.gone(holder.rl_show_infor_down);
					}
				}else {
					CommonUtil.visible(holder.rl_show_infor_up);
					CommonUtil.gone(holder.rl_show_infor_down);
				}
			}else {
				CommonUtil.gone(holder.rl_show_infor_down);
				CommonUtil.gone(holder.rl_show_infor_up);
			}

			// Only the first entry of the array from judgeOrderState is read, and setText takes it
			// as a string resource id for the status label.
			int[] stateRes = CommonUtil.judgeOrderState(transInfo.getState());
			holder.tv_order_charging.setText(stateRes[0]);
			// The total cost goes through getDoubleMoney and is placed into the money string
			// resource.
			holder.tv_pay_cost_content.setText(StringUtil.formatString(mContext.getResources(), R.string.money, StringUtil.getDoubleMoney(transInfo.getTotalCost())));
			holder.tv_plate_num.setText(checkString(transInfo.getPlateNum()));
			holder.tv_order_begin_time.setText(checkString(transInfo.getBeginTime()));
			holder.tv_order_end_time.setText(checkString(transInfo.getEndTime()));
			holder.tv_service_time.setText(checkString(transInfo.getTotalTime()));
			// The card label has a fixed priority: a positive card cost wins, then card type 2,
			// then the no-card text. For example, cost 5.0 with type 2 shows order_card with the
			// amount, and cost 0 with type 2 shows order_month.
			String cardContent = mContext.getResources().getString(R.string.no_card_use);
			double cardCost = transInfo.getCardCost();
			if (cardCost > 0) {
				cardContent = formatString(R.string.order_card, StringUtil.getDoubleMoney(cardCost));
			} else if (transInfo.getCardType() == 2) {
				cardContent = mContext.getResources().getString(R.string.order_month);
			}
			holder.tv_card_content.setText(cardContent);
			// formatString passes the order number through checkString, so an empty order number
			// shows the placeholder inside the reserve_trade_no text.
			holder.tv_order_num.setText(formatString(R.string.reserve_trade_no, transInfo.getOrderNo()));
		}
		return convertView;
	}

	/**
	 * Built once for each inflated row and stored as its tag, so findViewById runs only on first
	 * inflation.
	 */
	private class OrderHolder {
		private TextView tv_parking_name,tv_parking_add,tv_order_charging,tv_pay_cost_content,tv_plate_num,tv_order_begin_time,
		tv_order_end_time,tv_service_time,tv_card_content,tv_order_num;
		
		private RelativeLayout rl_show_infor_up,rl_show_infor_down;

	}
}
