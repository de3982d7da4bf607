/*
 * Shows a parking lot's or seat's charging rules. On create it titles the screen and opens WebUI
 * with a rules URL built from the intent's paId or psId. A second path turns a JSON reply into
 * list rows. MyResponseListener forwards the reply body and request code to mHandler, and
 * MycallBack passes code 11109 replies to resultChargingStrategy. That method checks and orders
 * the strategies, and dealData renders them through getdataPer, getWeek and addCardsOrCoupon into
 * ChargingPojo rows for type_list.
 */
package net.dortero.tsp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.adapter.ChargingAdapter;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.pojo.CannotReservePojo;
import net.dortero.tsp.pojo.CardsPojo;
import net.dortero.tsp.pojo.ChargingStrategyPojo;
import net.dortero.tsp.pojo.PeriodsPojo;
import net.dortero.tsp.pojo.json.ChargingPojo;
import net.dortero.tsp.pojo.json.JsonDatasPojo;
import net.dortero.tsp.ui.base.MyBaseActivity;

public class ChargingRuleUI extends MyBaseActivity {
	@InjectView(id = R.id.type_list)
	private ListView type_list;
	@InjectView(id = R.id.no_yet)
	private LinearLayout no_yet;
	private Handler mHandler = new Handler(new MycallBack());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.parking_charging_rule);
		setTitle(baseLayout);
		initRes();

	}

	@Override
	public void manageAllClickEvents(View v) {
		// A click is acted on only when both checks pass; title_return closes the screen and any
		// other id is ignored.
		if (v != null && CommonUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.title_return:
				finish();
				break;
			default:
				break;
			}
		}
	}

	private void initRes() {
		topTV.setText(mResources.getString(R.string.parking_charging_rule));
		// The rules open in WebUI right away; this screen's own list is filled only when a code
		// 11109 reply reaches mHandler.
		requestChargingStrategy();
	}

	/**
	 * Without extras nothing opens. A paId opens the lot's rules (type 1), else the seat's (type 2).
	 */
	private void requestChargingStrategy() {
		if (getIntent().getExtras() != null) {
			// Bundle.getLong returns 0 for a missing key, so without paId the psId branch is
			// taken. For example, paId 42 gives id=42&type=1, while paId 0 with psId 7 gives
			// id=7&type=2.
			long paId = getIntent().getExtras().getLong("paId");
			long psId = getIntent().getExtras().getLong("psId");
			String url;
			if (paId > 0) {
				url = String.format(
						"http://m.parking.example//app/content/fChargeHtmlById.do?id=%s&type=%s",
						paId, 1);
			} else {
				url = String.format(
						"http://m.parking.example//app/content/fChargeHtmlById.do?id=%s&type=%s",
						psId, 2);
			}

			Intent intent = new Intent(this, WebUI.class);
			intent.putExtra("title",
					mResources.getString(R.string.parking_charging_rule));
			intent.putExtra("web_url", url);
			startActivity(intent);
		}

	}

	/**
	 * A failed success check shows no_yet, a null or empty list leaves the screen unchanged, and a
	 * single strategy goes straight to dealData.
	 */
	private void resultChargingStrategy(String json) {
		if (JsonUtil.checkSuccess(json, JsonDatasPojo.class)) {
			List<ChargingStrategyPojo> strategys = JsonUtil.getChargingStrategy(
					json, ChargingStrategyPojo.class);
			if (strategys != null && strategys.size() > 0) {
				// Only the first two entries are kept. When they arrive as type 1 then type 2 they
				// are swapped; any other order is rendered as it came.
				if (strategys.size() > 1) {

					// put the reserve strategy (type 2) before the charging one (type 1)
					ChargingStrategyPojo tempOne = strategys.get(0);
					ChargingStrategyPojo tempTwo = strategys.get(1);
					strategys.clear();
					// tempOne and tempTwo were read before the clear. For example, types 1, 2, 1
					// become 2, 1, and types 2, 1 stay as they are.
					if (tempOne != null && tempOne.getType() == 1 
							&& tempTwo != null && tempTwo.getType() == 2 ) {
						strategys.add(0, tempTwo);
						strategys.add(1, tempOne);
					} else {
						strategys.add(tempOne);
						strategys.add(tempTwo);
					}
					dealData(strategys);
					
				} else {
					dealData(strategys);
				}
			}
		} else {
			no_yet.setVisibility(View.VISIBLE);
			return;
		}

	}

	/**
	 * Adds a row for each type 2 strategy with text, and for type 1 a price row plus up to two
	 * card rows; other types add nothing. The adapter is set even when no row was built.
	 */
	private void dealData(
			List<ChargingStrategyPojo> strategys) {
		List<ChargingPojo> datas = new ArrayList<ChargingPojo>();
		for (ChargingStrategyPojo item : strategys) {
			if (item.getType() == 2) {
				ChargingPojo data = new ChargingPojo();
				data.setTag_pic(R.drawable.tag_money);
				data.setChargingType(mResources
						.getString(R.string.reserve_charging));

				StringBuffer sb = new StringBuffer();
				List<PeriodsPojo> pps = item.getPeriodsPojos();
				sb = getdataPer(pps, sb, true);

				List<CannotReservePojo> cps = item.getCannotReserves();
				long minTime = item.getMinTime();
				long maxTime = item.getMaxTime();
				// Minimum and maximum reserve times are written only when positive, each followed
				// by a newline.
				if (minTime > 0) {
					sb.append("\n"
							+ String.format(
									mResources
											.getString(R.string.parking_reserve_short),
									item.getMinTime()) + "\n");
				}
				if (maxTime > 0) {
					sb.append(String.format(
							mResources
									.getString(R.string.parking_reserve_long),
							item.getMaxTime()) + "\n");
				}
				
				if(cps != null && cps.size() > 0){
					sb.append(mResources
							.getString(R.string.parking_unable_reserve_time));
					// temp records whether a week entry has been written: the first gets the plain
					// week label, and each later one gets a fixed prefix before the label.
					int temp = 0;
					for (CannotReservePojo cannotRe : cps) {
						String begin = cannotRe.getBeginTime();
						String end = cannotRe.getEndTime();
						String week = cannotRe.getWeek();
						String weekString = "\u9286\ufffd\u9286\ufffd\u9286\ufffd\u9286\ufffd\u9286\ufffd\u9286\ufffd\u9286\ufffd"
								+ mResources.getString(R.string.week);
						// Week and time range are added independently, so an entry missing one
						// still prints the other.
						if (week != null) {
							if (temp == 0) {
								weekString = mResources
										.getString(R.string.week);
								temp++;
							}
							sb.append(weekString + getWeek(week) + "    ");
						}
						if (begin != null && end != null) {
							sb.append(cannotRe.getBeginTime() + " -- "
									+ cannotRe.getEndTime() + "\n");
						}
					}
				}
				String content = sb.toString();
				if (!content.isEmpty()) {
					// Drops a final newline, so the text does not end in one.
					data.setContent(content.endsWith("\n") ? content.substring(0,
							content.length() - 1) : content);
					datas.add(data);
				}
			} else if (item.getType() == 1) {

				ChargingPojo data = new ChargingPojo();
				data.setTag_pic(R.drawable.tag_money);
				data.setChargingType(mResources
						.getString(R.string.parking_charging));
				StringBuffer sb = new StringBuffer();
				if(item.getFreePeriod() > 0){
					sb.append(String.format(
							mResources
									.getString(R.string.parking_reserve_free),item.getFreePeriod())+"\n\n");
				}
				List<PeriodsPojo> pps = item.getPeriodsPojos();
				data.setContent(getdataPer(pps, sb, false).toString());
				// getdataPer fills and returns the same buffer, so the content is the free-period
				// line plus the periods. The row is skipped when both are absent.
				if (data.getContent() != null && !data.getContent().isEmpty()) {
					datas.add(data);
				}
				
				List<CardsPojo> ccs = item.getCards();
				if (ccs != null && ccs.size() > 0) {
					StringBuilder card = new StringBuilder();
					StringBuilder ticket = new StringBuilder();
					// Card type 1 goes to the ticket text and type 2 to the card text; other types
					// are skipped. The ticket row is added before the card row.
					for (CardsPojo cardsPojo : ccs) {
						if (cardsPojo.getType() == 1) {
							ticket.append(cardsPojo.getName()).append("\n")
									.append(cardsPojo.getHint()).append("\n");
						} else if (cardsPojo.getType() == 2) {
							card.append(cardsPojo.getName()).append("\n")
									.append(cardsPojo.getHint()).append("\n");
						}
					}
					addCardsOrCoupon(ticket, new ChargingPojo(),
							R.drawable.tag_quan, R.string.ticket_parking_text,
							datas);
					addCardsOrCoupon(card, new ChargingPojo(),
							R.drawable.tag_month, R.string.card_text, datas);
				}
				
				
			}

		}
		type_list.setAdapter(new ChargingAdapter(this, datas));
	}

	/**
	 * For example, "3" gives R.string.three, while any value outside 1 to 6, such as "7", keeps
	 * R.string.day. A non-numeric value makes Integer.parseInt throw NumberFormatException.
	 */
	private String getWeek(String week) {
		String weekString = mResources.getString(R.string.day);
		switch (Integer.parseInt(week)) {
		case 1:
			weekString = mResources.getString(R.string.one);
			break;
		case 2:
			weekString = mResources.getString(R.string.two);
			break;
		case 3:
			weekString = mResources.getString(R.string.three);
			break;
		case 4:
			weekString = mResources.getString(R.string.four);
			break;
		case 5:
			weekString = mResources.getString(R.string.five);
			break;
		case 6:
			weekString = mResources.getString(R.string.six);
			break;
		default:
			break;
		}
		return weekString;
	}

	/**
	 * The last character cut is the newline after the final hint, so the text ends with that hint.
	 * An empty builder adds no row.
	 */
	private void addCardsOrCoupon(StringBuilder card, ChargingPojo data,
			int tag_pic, int charging, List<ChargingPojo> datas) {
		String text = card.toString();
		if (!text.isEmpty()) {
			data.setTag_pic(tag_pic);
			data.setChargingType(mResources.getString(charging));
			data.setContent(text.substring(0, text.length() - 1));
			datas.add(data);
		}
	}

	/**
	 * Each period is written as begin -- end, spaces, price, the yuan label and the unit label.
	 * With resev true, single newlines separate periods. Otherwise each period gets a newline, a
	 * price-cap line when the cap is positive, and the up_limit_en text, with blank lines between
	 * periods.
	 */
	private StringBuffer getdataPer(List<PeriodsPojo> pps, StringBuffer sb,
			boolean resev) {
		if (pps != null && pps.size() > 0) {
			for (int i = 0; i < pps.size(); i++) {
				PeriodsPojo pp = pps.get(i);
				int unit = pp.getUnit();
				String un = CommonUtil.getUnit(unit, mResources);
				sb.append(pp.getBeginTime())
						.append(" -- ")
						.append(pp.getEndTime())
						.append("     ")
						.append(pp.getPrice())
						.append(mResources.getString(R.string.yuan))
						.append(un);

				if (resev) {
					if (i != pps.size() - 1) {
						sb.append("\n");
					}
				} else {
					sb.append("\n");
					double up = pp.getPriceCap();
					if (up > 0) {
						sb.append(
								String.format(
										mResources
												.getString(R.string.up_limit),
										String.valueOf(up))).append("\n");
					}
					String upper = mResources
							.getString(R.string.up_limit_en);
					// Units 1 and 3 get a leading "1" before the unit label in both placeholders;
					// other units pass the label unchanged.
					if(unit == 1 || unit == 3){
						sb.append(String.format(upper, "1"+un,"1"+un));
					}else{
						sb.append(String.format(upper, un,un));
					}
					
					if (i != pps.size() - 1) {
						sb.append("\n\n");
					}
				}
			}
		}
		return sb;
	}

	public class MycallBack implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			// Only code 11109 is handled, with msg.obj read as the reply text.
			switch (msg.what) {
			case 11109:
				resultChargingStrategy(msg.obj.toString());
				break;

			default:
				break;
			}
			return true;
		}

	}

	public class MyResponseListener extends BaseResponseListener {

		public MyResponseListener() {
			super();
		}

		@Override
		public void onSucceed(int what, Response<String> response) {
			HandleUtil.sendMessage(mHandler, response.get(), what);
		}

	}

}
