/*
 * Lists coupons in either a history mode or a current mode, switched by setOld, and keeps the pick
 * icon of a selected coupon for callers. Row views are reused through a holder in each view's tag.
 * Each binding first restores the love icon and money flag to the plain layout, then a branch on
 * isOld and isLove sets the icon, colors and date text. isOld applies to all rows at once.
 */
package net.dortero.tsp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.pojo.CouponPojo;

/**
 * 停车APP 优惠券列表adapter
 * 
 */
public class CouponAdapter extends BaseAdapter<CouponPojo> {
	/**
	 * False by default; true switches every row to the gray history look with state text in place
	 * of the due date.
	 */
	private boolean isOld;
	/**
	 * Set in getView and read through getSelectedPickIcon; null until a selected row has been
	 * bound.
	 */
	private ImageView selectedPickIV;

	/**
	 * 构造函数
	 */
	public CouponAdapter(Context context, List<CouponPojo> listItems) {
		super(context, listItems);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CouponHolder holder = null;
		if (convertView == null) {
			holder = new CouponHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.part_coupon_item, null);
			holder.nameTV = (TextView) convertView.findViewById(R.id.pa_name);
			holder.timeTV = (TextView) convertView.findViewById(R.id.valid_date);
			holder.amountTV = (TextView) convertView.findViewById(R.id.amount_text);
			holder.typeIV = (ImageView) convertView.findViewById(R.id.coupon_img);
			holder.pickIV = (ImageView) convertView.findViewById(R.id.pick_flag);
			holder.moneyFlag = (TextView) convertView.findViewById(R.id.amount_flag);
			convertView.setTag(holder);
		} else {
			holder = (CouponHolder) convertView.getTag();
		}

		if (null != listItems && listItems.size() != 0) {
			CouponPojo coupon = listItems.get(position);

			// The amount is set first; the love branch below overwrites it.
			holder.amountTV.setText(String.valueOf(coupon.getAmount()));
			// Only love coupons show the love icon instead of the money flag; a recycled love row
			// is put back first.
			convertView.findViewById(R.id.love_icon).setVisibility(View.GONE);
			holder.moneyFlag.setVisibility(View.VISIBLE);

			// 历史优惠券
			if (isOld) {
				holder.nameTV.setTextColor(mContext.getResources().getColor(R.color.gray));
				holder.amountTV.setTextColor(mContext.getResources().getColor(R.color.gray));
				holder.typeIV.setImageResource(R.drawable.coupon_money_gray);
				// In history mode the date field shows the coupon state text from CommonUtil
				// instead of a due date.
				holder.timeTV.setText(CommonUtil.getCouponState(mContext.getResources(), coupon.getState()));
				
			}else {
				
				if (coupon.isLove()) {
					holder.loveIV = (ImageView) convertView.findViewById(R.id.love_icon);
					holder.loveIV.setVisibility(View.VISIBLE);
					holder.moneyFlag.setVisibility(View.GONE);
					// A love coupon fills the money template with an empty string rather than an
					// amount.
					holder.amountTV.setText(String.format(mContext.getString(R.string.money), ""));
					holder.typeIV.setImageResource(R.drawable.coupon_free);
					// Love coupons show time_forever inside the card_valid_date text instead of a
					// due time.
					holder.timeTV.setText(String.format(mContext.getString(R.string.card_valid_date), mContext.getString(R.string.time_forever)));
					
				} else {
					holder.typeIV.setImageResource(R.drawable.coupon_money);
					// Plain current coupons show their due time inside the card_valid_date text.
					holder.timeTV.setText(String.format(mContext.getString(R.string.card_valid_date), coupon.getDueTime()));
				}
			}
			holder.nameTV.setText(coupon.getName());
			

			// If several coupons are selected, selectedPickIV ends up holding the icon of whichever
			// selected row was bound last.
			if (coupon.isSelect) {
				// Records the icon of this row so a caller can reach the current pick mark.
				selectedPickIV = holder.pickIV;
				holder.pickIV.setVisibility(View.VISIBLE);
			} else {
				holder.pickIV.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	/**
	 * Reflects only rows bound so far; before any selected row is drawn it returns null.
	 */
	public ImageView getSelectedPickIcon(){
		return selectedPickIV;
	}

	/**
	 * @param isOld the isOld to set
	 */
	public void setOld(boolean isOld) {
		// Does not call notifyDataSetChanged, so rows already on screen keep their look until they
		// are bound again.
		this.isOld = isOld;
	}

	private class CouponHolder {
		private TextView nameTV, // 标题
				timeTV, // 到期时间
				amountTV, // 优惠金额
				moneyFlag; // 优惠标记
		private ImageView typeIV, // 类型
				pickIV,//选中后的图标
				loveIV; 
	}
}
