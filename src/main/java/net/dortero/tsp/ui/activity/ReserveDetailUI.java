/*
 * Shows one reservation record, taken from the launching intent's "record" extra, with a time bar
 * that runs from its begin time to its end time, and lets the user cancel it or take the car.
 * TimeRunnable is started on every window focus change and runs on a background thread. It posts
 * message 110006 to mHandler, and MyCallback answers on the handler's thread by calling initBar,
 * which computes a percent for setProcess. The shared flag isTimeThreadFinished stops that loop.
 * Cancel and take-car requests go out through ApiUtil with MyResponseLis, whose replies come back
 * through mHandler to resultCancelReserveTran or resultTakeCar. switchState redraws the screen
 * from the record's state.
 */
package net.dortero.tsp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.List;
import java.util.TimerTask;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.ApiUtil;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.ImageUtil;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.common.utils.TimeUtil;
import net.dortero.tsp.common.views.CircleImageView;
import net.dortero.tsp.common.views.CircleProgressBar;
import net.dortero.tsp.common.views.LoadingDialog;
import net.dortero.tsp.pojo.RecordPojo;
import net.dortero.tsp.pojo.json.JsonDataPojo;
import net.dortero.tsp.ui.base.MyBaseActivity;

/**
 * 订单详情
 */
public class ReserveDetailUI extends MyBaseActivity implements LoadingDialog.DialogListener
{
	/**
	 * Network replies and timer ticks are all posted here so that MyCallback makes every UI change
	 * on the thread that built the activity.
	 */
	private final Handler mHandler = new Handler(new MyCallback());
	
	@InjectView(id = R.id.top_btn_right,click = "manageAllClickEvents")
	private TextView rightBtn;
	@InjectView(id = R.id.open_btn,click = "manageAllClickEvents")
	private CircleProgressBar openBtn;
	
	/**
	 * Read from the intent in init and later replaced by a server reply or an MQTT record; its
	 * state may also be set to 2 locally once time runs out.
	 */
	private RecordPojo mRecord;
	
	@InjectView(id = R.id.pa_name)
	private TextView paTV;
	@InjectView(id = R.id.ps_name)
	private TextView psTV;
	@InjectView(id = R.id.ps_level)
	private TextView levelTV;
	@InjectView(id = R.id.logo)
	private CircleImageView head_view;
	@InjectView(id = R.id.ps_type)
	private TextView typeTV;
	@InjectView(id = R.id.tv_tradeNo)
	private TextView tv_tradeNo;
	
	@InjectView(id = R.id.pay_sum)
	private TextView sumTV;
	@InjectView(id = R.id.pay_type)
	private TextView payTV;
	@InjectView(id = R.id.coupon_cost)
	private TextView couponTV;
	@InjectView(id = R.id.begin_time)
	private TextView beginTimeTV;
	@InjectView(id = R.id.begin_date)
	private TextView beginDateTV;
	@InjectView(id = R.id.end_time)
	private TextView endTimeTV;
	@InjectView(id = R.id.end_date)
	private TextView endDateTV;
	@InjectView(id = R.id.pay_fact)
	private TextView factTV;
	@InjectView(id = R.id.record_state)
	private TextView stateTV;
	@InjectView(id = R.id.payed_cost)
	private TextView payed_cost;
	@InjectView(id = R.id.pay_fact_little)
	private TextView pay_fact_little;
	
	@InjectView(id = R.id.time_bar)
	private ProgressBar timeBar;
	@InjectView(id = R.id.img_time)
	private ImageView pointIV;
	@InjectView(id = R.id.time_remain_layout)
	private LinearLayout remainLayout;
	@InjectView(id = R.id.time_hint_left)
	private TextView leftRemainTV;
	@InjectView(id = R.id.time_hint_right)
	private TextView rightRemainTV;
	@InjectView(id = R.id.layout_open)
	private LinearLayout openLayout;
	@InjectView(id = R.id.payed_layout)
	private LinearLayout payedLayout;
	@InjectView(id = R.id.pay_return_text)
	private TextView pay_return_text;
	@InjectView(id = R.id.pay_return)
	private TextView pay_return;
	
	/**
	 * Layout params of remainLayout, assigned at the end of init; setProcess changes its margins
	 * and gravity and then applies them again.
	 */
	private LinearLayout.LayoutParams lp;
	
	/**
	 * Times in milliseconds parsed from the record; reserveTime is filled only by reserveState and
	 * lastTime only by TimeRunnable.
	 */
	private long beginTime;
	private long endTime;
	private long lastTime;
	private long reserveTime;
	/**
	 * Width of the bar, measured on focus change; it stays 0 until then, so the hint margins come
	 * out as 0.
	 */
	private int barWidth;
	private String beginTimeStr;
	private String endTimeStr;
	
	/**
	 * True while the last request was a cancel; onMqttEvent then only closes the dialog and
	 * re-enables the buttons.
	 */
	private boolean isReserveBycancle;
	private boolean isCancleSuccess;
	/**
	 * TimeRunnable loops while this is false; it is set when the order closes, when the bar passes
	 * 100%, when the end time passes, or in onStop.
	 */
	private boolean isTimeThreadFinished;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_reserve_detail);
		
		init();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		if (isCancleSuccess)
		{
			isCancleSuccess = false;
		}
	}
	@Override
	protected void onStop()
	{
		// Stops the timing loop while the screen is hidden. onRestart lets it run again and redraws
		// the bar once (which stops it again for a closed order), and the next focus change starts
		// a new loop.
		isTimeThreadFinished = true;
		super.onStop();
	}
	@Override
	protected void onRestart()
	{
		super.onRestart();
		isTimeThreadFinished = false;
		initBar();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		// The width is read here because it is known only after layout.
		barWidth = timeBar.getWidth();
		
		// A new loop starts on each focus change, whether gained or lost; it exits at once if the
		// flag is already true.
		new Thread(new TimeRunnable()).start();
	}
	@Override
	public void onConfirm(boolean isCancel)
	{
		super.onConfirm(isCancel);
		// requestCancelReserveTran treats true as cancel and false as take car.
		requestCancelReserveTran(isCancel);
	}
	@Override
	protected void onSpecialEvent(Activity act)
	{
		Intent intent = new Intent(this, MainUI.class);
		// Goes to MainUI only when the intent's "pay_to" extra is true and
		// CommonUtil.getReserveState() returns true; otherwise the screen just closes. The intent
		// must carry extras.
		if (getIntent().getExtras().getBoolean("pay_to") && CommonUtil.getReserveState())
		{
			startActivity(intent);
			finish();
		}
		else
		{
			finish();
		}
	}
	
	/**
	 * 处理全部点击事件
	 */
	@Override
	public void manageAllClickEvents(View v)
	{
		// A click is handled only when CommonUtil.isFastDoubleClick() returns true.
		if (v != null && CommonUtil.isFastDoubleClick())
		{
			switch (v.getId())
			{
	    		case R.id.top_btn_right:
	    			// Both buttons open the hint dialog only when isActive() is false; the boolean
	    			// picks the action later passed back to onConfirm.
	    			if (!isActive())
	    			{
	    				showHintDL(this, true);
	    			}
	    			break;
	    		case R.id.open_btn:
	    			if (!isActive())
	    			{
	    				showHintDL(this, false);
	    			}
	    			break;
	    		default:
	    			break;
			}
		}
	}
	
	/**
	 * 请求取消预约订单或出车
	 */
	private void requestCancelReserveTran(boolean isCancel)
	{
		// Both buttons stay disabled until a failed reply or any MQTT event enables them again.
		openBtn.setClickable(false);
		rightBtn.setClickable(false);
		if (isCancel)
		{
			isReserveBycancle = true;
			String token = mACache.getAsString("token");
			ApiUtil.cmtCancelReserveTran(new MyResponseLis(), token, String.valueOf(mRecord.getId()));
		}
		else
		{
			isReserveBycancle = false;
			CommonUtil.switchUI(this, openBtn);
			String token = mACache.getAsString("token");
			ApiUtil.cmtTakeCarTran(new MyResponseLis(), token, String.valueOf(mRecord.getId()), " ");
		}
		
	}
	
	/**
	 * 结果取消预约订单
	 */
	private void resultCancelReserveTran(String json)
	{
		dismissLoadingDL();
		if (JsonUtil.checkSuccess(json, JsonDataPojo.class))
		{
			List<RecordPojo> reservelist = JsonUtil.getDatas(json, RecordPojo.class);
			// Only the first record of the reply is used; an empty or missing list leaves mRecord
			// as it was.
			RecordPojo entity = (reservelist != null && reservelist.size() > 0) ? reservelist.get(0) : null;
			if (entity != null)
			{
				// A returned record stops the timer loop and replaces mRecord; switchState(false)
				// then redraws the screen and runs initBar.
				isTimeThreadFinished = true;
				//设置订单状态
				CommonUtil.setReserveState(true);
				this.mRecord = entity;
			}
			switchState(false);
		}
		else
		{
			openBtn.setClickable(true);
			rightBtn.setClickable(true);
			errorCue(JsonUtil.getDesc(json, JsonDataPojo.class));
		}
	}
	
	/**
	 * 出车结果
	 */
	private void resultTakeCar(String json)
	{
		String code = JsonUtil.getCode(json, JsonDataPojo.class);
		// On success the loading dialog stays up and nothing is redrawn here; the screen changes
		// only when onMqttEvent gets the record.
		if (code.equals("0000"))
		{
			//设置订单状态
			CommonUtil.setReserveState(true);
			ReceiveMqttMessage();
		}
		else
		{
			dismissLoadingDL();
			openBtn.setClickable(true);
			rightBtn.setClickable(true);
			errorCue(JsonUtil.getDesc(json, JsonDataPojo.class));
		}
	}
	
	/**
	 * 接收订单
	 */
	@Override
	public void onMqttEvent(RecordPojo record, int type)
	{
		super.onMqttEvent(record, type);
		// Every MQTT event closes the dialog and enables the buttons again.
		dismissLoadingDL();
		
		openBtn.setClickable(true);
		rightBtn.setClickable(true);
		// Only a type 6 event with a record, after a take-car request, cancels the pending
		// MQTT_TIMEOUT message and redraws.
		if (!isReserveBycancle && record != null && type == 6)
		{
			baseHanler.removeMessages(MQTT_TIMEOUT);
			mRecord = record;
			isCancleSuccess = true;
			switchState(false);
			
		}
	}
	
	private void init()
	{
		setTitle(baseLayout,topTV,returnBtn,this, mResources.getString(R.string.reserve_detail_text));
		returnBtn.setImageResource(R.drawable.title_close_img);
		// The intent must carry a "record" extra, or the lines below fail on a null record.
		mRecord = (RecordPojo) getIntent().getExtras().get("record");
		
		topTV.setText(mResources.getString(R.string.reserve_detail_text));
		paTV.setText(mRecord.getPaName());
		psTV.setText(mRecord.getPsName());
		levelTV.setText(mRecord.getPlName());
		typeTV.setText(mRecord.getPsTypeName());
		if (mRecord.getTrade_no()!=null) {
			tv_tradeNo.setText(mRecord.getTrade_no());
		}
		String logoPath = mRecord.getLogoPath();
		String url = "http://image-store.example/"+logoPath;
		ImageLoader imageLoader = ImageLoader.getInstance();
		ImageUtil.displayImage(imageLoader, head_view, url);
		sumTV.setText(String.format(mResources.getString(R.string.money),String.valueOf(mRecord.getTotalCost())));
		
		// A result of 0 means no string resource exists for this pay style, so payTV keeps the
		// text from the layout.
		int paytype = CommonUtil.getPayStyleString(mRecord.getPayStyle());
		if (paytype != 0)
		{
			payTV.setText(mResources.getString(paytype));
		}
		
		beginTimeStr = mRecord.getBeginTime();
		endTimeStr = mRecord.getEndTime();
		beginTimeTV.setText(TimeUtil.getTimeFromStr(beginTimeStr));
		beginDateTV.setText(TimeUtil.getDateFromStr(beginTimeStr));
		
		endTimeTV.setText(TimeUtil.getTimeFromStr(endTimeStr));
		endDateTV.setText(TimeUtil.getDateFromStr(endTimeStr));
		
		factTV.setText(String.valueOf(mRecord.getPayCost()));
		double cardAmount = mRecord.getCardAmount();
		couponTV.setText((cardAmount == 0) ? mResources.getString(R.string.money_null) : String.format(mResources.getString(R.string._money),
				String.valueOf(cardAmount)));
		
		beginTime = TimeUtil.formatTime2Long(beginTimeStr);
		endTime = TimeUtil.formatTime2Long(endTimeStr);
		// An active order (state 1) whose end time has passed is marked 2 before the first draw,
		// so it opens in the closed layout.
		if (mRecord.getState() == 1 && endTime < System.currentTimeMillis())
		{
			mRecord.setState(2);
		}
		
		// initBar is skipped here because setProcess needs lp, assigned on the next line, and
		// barWidth, known only after focus.
		switchState(true);
		
		lp = (LinearLayout.LayoutParams) remainLayout.getLayoutParams();
		
	}
	
	/**
	 * 初始化进度条
	 */
	private void initBar()
	{
		int percent = 0;
		boolean isFinished = false;
		// For states 2, 5 and 4 the bar stops at the reserve time and the timer is stopped.
		// Example: begin 10:00, end 12:00, reserve 11:00 gives 60/120*100 = 50.
		if (mRecord.getState() == 2 || mRecord.getState() == 5 || mRecord.getState() == 4)
		{
			isTimeThreadFinished = true;
			percent = (int) (((float) (reserveTime - beginTime) / (float) (endTime - beginTime)) * 100);
			isFinished = true;
		}
		else
		{
			// For other states this is the elapsed share. Example: begin 10:00, end 12:00, now
			// 10:30 gives 25. The int cast truncates, so isFinished is set only at exactly 100;
			// values above 100 are handled in setProcess.
			percent = (int) (((float) (System.currentTimeMillis() - beginTime) / (endTime - beginTime)) * 100);
			if (percent == 100)
			{
				isFinished = true;
			}
		}
		setProcess(percent, isFinished);
	}
	
	/**
	 * 根据订单状态更新UI
	 */
	private void  switchState(boolean skipInitBar)
	{
		// State 1 shows the cancel button, 2 shows a gray label, 4 and 5 show a red label, and any
		// other state changes nothing.
		switch (mRecord.getState())
		{
			case 1:
				rightBtn.setVisibility(View.VISIBLE);
				rightBtn.setText(mResources.getString(R.string.reserve_cancel_text));
				break;
			case 2:
				reserveState(skipInitBar, true);
				break;
			case 4://系统取消
			case 5://用户取消
				reserveState(skipInitBar, false);
				break;
			default:
				break;
		}
	}
	
	private void reserveState(boolean skipInitBar, boolean isReserved)
	{
		rightBtn.setVisibility(View.GONE);
		int text = R.string.reserved_text;
		int background = R.drawable.label_gray;
		if (!isReserved)
		{
			text = R.string.reserve_false;
			background = R.drawable.label_red;
		}
		stateTV.setText(mResources.getString(text));
		stateTV.setBackgroundResource(background);
		timeBar.setProgressDrawable(mResources.getDrawable(R.drawable.shape_progressbar_gray));
		timeBar.setBackgroundResource(R.drawable.bg_progress_horizontal_gray);
		pointIV.setImageResource(R.drawable.triangle_gray);
		openLayout.setVisibility(View.GONE);
		payedLayout.setVisibility(View.VISIBLE);
		
		// Parsed from the record's reserve time so that initBar's closed branch can measure up to
		// it.
		reserveTime = TimeUtil.formatTime2Long(mRecord.getReserveTime());
		if (!skipInitBar)
		{
			initBar();
		}
		double refundCost = mRecord.getRefundCost();
		int stateType = mRecord.getRefundState();
		// The refund row appears only when the refund is positive, and the success text only when
		// the refund state is 2. A refund of 0 or less counts as 0 in the net cost.
		if (refundCost > 0)
		{
			pay_return_text.setVisibility(View.VISIBLE);
			if (stateType == 2)
			{
				pay_return_text.setText(mResources.getString(R.string.refund_state_success));
			}
			pay_return.setText(String.format(mResources.getString(R.string.reserve_coupon_cost),String.valueOf(refundCost)));
		}
		else
		{
			refundCost = 0;
			pay_return.setText(mResources.getString(R.string.money_null));
		}
		double payCost = mRecord.getPayCost();
		pay_fact_little.setText(mResources.getString(R.string.record_sum_text));
		// When payCost is 0, factTV shows "0.0" and payed_cost is left as it was.
		if (0 == payCost)
		{
			factTV.setText(String.valueOf(payCost));
		}
		else
		{
			payed_cost.setText(String.format(mResources.getString(R.string.money), String.valueOf(payCost)));
			String cost = String.valueOf(mRecord.getPayCost()- refundCost);
			//截取到小数点后两位
			if (cost.contains("."))
			{
				int weizhi = cost.lastIndexOf(".");
				if (cost.length() -1- weizhi > 2 )
				{
					cost = cost.substring(0, weizhi + 3);
				}
			}
			factTV.setText(cost);
		}
	}
	
	/**
	 * 改变进度条和剩余时间提示的状态
	 *
	 */
	private void setProcess(int percent, boolean isFinished)
	{
		long currentTime = System.currentTimeMillis();
		// Past 100% the timer stops and any state other than 2 becomes 2. The finish hint is
		// pinned to the right end and the bar is set to a full 100.
		if (percent > 100)
		{
			//计时线程结束监听
			isTimeThreadFinished = true;
			if (mRecord.getState() != 2)
			{
				mRecord.setState(2);
				
				CommonUtil.setReserveState(true);
				reserveState(true, true);
			}
			lp.gravity = Gravity.END;
			rightRemainTV.setVisibility(View.GONE);
			leftRemainTV.setVisibility(View.VISIBLE);
			remainLayout.setLayoutParams(lp);
			leftRemainTV.setText(String.format(mResources.getString(R.string.reserve_finish_hint),
				TimeUtil.getTimeFromStr(mRecord.getReserveTime())));
			percent = 100;
		}
		else
		{
			// Up to 50%, the hint is placed by a left margin at the marker minus dp_3 when that
			// stays positive. Example: width 600 at 25% gives 150 - dp_3.
			int dp_3 = (int) mResources.getDimension(R.dimen.dp_3);
			int markerOffset = (int) (barWidth * (percent / 100f));
			int shiftedOffset = markerOffset - dp_3;
			TextView progressTV;
			if (percent <= 50)
			{
				if (shiftedOffset > 0)
				{
					lp.leftMargin = shiftedOffset;
				}
				else
				{
					lp.leftMargin = markerOffset;
				}
				progressTV = rightRemainTV;
			}
			else
			{
				// Above 50%, the hint is measured from the right end instead and the left text is
				// shown. Example: width 600 at 75% gives a right margin of 150 - dp_3.
				markerOffset = barWidth - (int) (barWidth * (percent / 100f));
				shiftedOffset = markerOffset - dp_3;
				lp.leftMargin = 0;
				lp.gravity = Gravity.END;
				if (shiftedOffset > 0)
				{
					lp.rightMargin = shiftedOffset;
				}
				else
				{
					lp.rightMargin = markerOffset;
				}
				rightRemainTV.setVisibility(View.GONE);
				leftRemainTV.setVisibility(View.VISIBLE);
				progressTV = leftRemainTV;
			}
			remainLayout.setLayoutParams(lp);
			if (isFinished)
			{
				progressTV.setText(String.format(mResources.getString(R.string.reserve_finish_hint),
					TimeUtil.getTimeFromStr(mRecord.getReserveTime())));
				// Only an active order ends here; a cancelled one keeps its label.
				if (mRecord.getState() == 1)
				{
					mRecord.setState(2);
					CommonUtil.setReserveState(true);
					reserveState(true, true);
				}
			}
			else
			{
				// 剩余分钟数，向上取整
				progressTV.setText(String.format(mResources.getString(R.string.time_remain),
					Integer.valueOf((int) Math.ceil((endTime - currentTime) / 60000.0))));
			}
		}
		
		timeBar.setProgress(percent);
	}
	
	/**
	 * 结果回调
	 */
	public class MyResponseLis extends MyBaseActivity.BaseResponseListener
	{
		public MyResponseLis()
		{
			super();
		}
		
		@Override
		public void onStart(int what)
		{
			super.onStart(what);
			// The loading dialog is shown only for the two request codes that MyCallback routes to
			// the cancel and take-car results.
			switch (what)
			{
				case 11112:
				case 10000005:
					showLoadingDL(R.string.lock_to_down_hint, true);
					break;
				default:
					break;
			}
		}
		
		@Override
		public void onSucceed(int what, Response<String> response)
		{
			// Passes the raw body and the request code to mHandler, where MyCallback picks the
			// result method.
			HandleUtil.sendMessage(mHandler, response.get(), what);
		}
		
		@Override
		public void onFinish(int what)
		{
			
		}
	}
	
	private class MyCallback implements Handler.Callback
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 110006:
					initBar();
					break;
				case 11112:
					resultCancelReserveTran(msg.obj.toString());
					break;
				case 10000005:
					resultTakeCar(msg.obj.toString());
					break;
				default:
					break;
			}
			// Returning true marks every message as handled, known or not.
			return true;
		}
	}
	
	/**
	 * 进度条时间显示线程
	 */
	private class TimeRunnable implements Runnable
	{
		@Override
		public void run()
		{
			while (!isTimeThreadFinished)
			{
				long currentTime = System.currentTimeMillis();
				// The bar is refreshed only if more than 5 s have passed since the last pass. The
				// first pass always refreshes, since lastTime starts at 0.
				if (currentTime - lastTime > 5000L)
				{
					mHandler.sendEmptyMessage(110006);
				}
				lastTime = currentTime;
				if (endTime > currentTime)
				{
					try
					{
						// Sleeps until the end time, but never for more than a minute, so the bar
						// moves at least once a minute.
						Thread.sleep(Math.min(endTime - currentTime, 60000L));
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					
					isTimeThreadFinished = true;
					// After the end time, reserveTime is set to the end time, so the closed-state
					// bar measures up to the end, and the bar is refreshed once more to show it.
					mRecord.setReserveTime(mRecord.getEndTime());
					mHandler.sendEmptyMessage(110006);
				}
			}
		}
	}
	
	/**
	 * Posts the same bar-refresh message as TimeRunnable.
	 */
	private TimerTask task = new TimerTask()
	{
		@Override
		public void run()
		{
			mHandler.sendEmptyMessage(110006);
		}
	};
}
