/*
 * Shows a bottom dialog for one parking seat, finds when it can be reserved until, and quotes the
 * cost. Each show puts a gray counting placeholder on the fee texts, requests the end times,
 * auto-selects the first one, then requests the cost from clickTime to that end. The reply then
 * sets the fee texts and the reserve button by seat state. NoHttp replies go through
 * MyResponseListener, which posts the body to mHandle under the request code (11100 times, 11101
 * cost). The picker posts 10006 to restart or 10007 to re-cost. inputRes and inputListener must be
 * called before show, because the requests, the seat state and the callbacks read position and
 * parkingDetailSeat.
 */
package net.dortero.tsp.common.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.DialogUtil;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.HttpUtil;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.common.utils.LogUtil;
import net.dortero.tsp.common.utils.TimeUtil;
import net.dortero.tsp.pojo.ParkingPosition;
import net.dortero.tsp.pojo.ReserveCostPojo;
import net.dortero.tsp.pojo.ReserveTimePojo;
import net.dortero.tsp.pojo.json.JsonDataPojo;

public class ParkingDetailSeatDialog extends Dialog implements View.OnClickListener{
	
	private ParkingNameView nameView;
	private TextView tv_reserve_fee_change,tv_reserve_real_fee;
	private RelativeLayout rl_fee_change;
	private ParkingChoiceTime choiceTime;
	
	private Context mContext;
	private Resources resources;
	private ReserveOneButton oneButton;
	private Handler mHandle;
	/**
	 * Also the base of the one-minute age check in clickReserve, so it is reset on every restart.
	 */
	private long clickTime; //开始预定时间（当前时间）
	/**
	 * Built from the reply date and one time slot, sent as endTime in the cost request and handed
	 * to reserveTime.
	 */
	private String timeBack;//自第一次结束预定时间
	/**
	 * payCost and priceDrift are set only by a successful cost reply and are what reserveTime
	 * receives.
	 */
	private double payCost;//最终支付价格
	private double priceDrift;//浮动价格
	
	private int red,green; //颜色
	/**
	 * A priceState that equals this text turns the fee label green.
	 */
	private String normal;//正常计费
	
	private ParkingPosition position;
	private String parkLogo;
	private String year;
	/**
	 * Slots from the last time reply; the picker index in timeCallBack selects one of them.
	 */
	private String[] times;
	private OnBackParkingDetailSeat parkingDetailSeat;
	private String[] cards;
	
	/**
	 * Handler(Callback) binds to the looper of the constructing thread, so replies are handled on
	 * that thread.
	 */
	public ParkingDetailSeatDialog(Context context, int theme,String[] cards) {
		super(context, theme);
		mHandle= new Handler(new HandleCallBack());
		this.mContext = context;
		this.cards = cards;
	}
	
	public void inputRes(ParkingPosition position, String parkLogo){
		this.position = position;
		this.parkLogo = parkLogo;
	}
	
	public void inputListener(OnBackParkingDetailSeat parkingDetailSeat){
		this.parkingDetailSeat = parkingDetailSeat;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parking_map_seat);
		setCanceledOnTouchOutside(true);
		getWindow().setWindowAnimations(R.style.dialogWindowAnim_buttom_to_top);
		init();
	}
	
	/**
	 * Runs once from onCreate; the lookups need the content view to be set first.
	 */
	private void init(){
		resources = mContext.getResources();
		normal = resources.getString(R.string.reserve_fee_normal);
		red = resources.getColor(R.color.red);
		green = resources.getColor(R.color.green);
		
		nameView = (ParkingNameView) findViewById(R.id.custom_paking_name);
		nameView.inputLis(new ParkingNameListener());
		
		choiceTime = (ParkingChoiceTime) findViewById(R.id.custom_choice_time);
		choiceTime.inputTimeListener(new ChoiceTimeBack());
		
		tv_reserve_fee_change = (TextView) findViewById(R.id.tv_reserve_fee_change);
		rl_fee_change = (RelativeLayout) findViewById(R.id.rl_fee_change);
		rl_fee_change.setOnClickListener(this);
		
		tv_reserve_real_fee = (TextView) findViewById(R.id.tv_reserve_real_fee);
		oneButton = (ReserveOneButton) findViewById(R.id.custom_paking_reserve_button);
		oneButton.inputListener(new ClickReserveButton());
		flashView();
	}
	
	/**
	 * Called from init and again on every show, so a position passed by inputRes between shows
	 * refreshes the header; the cards are re-applied without the map-mode flag.
	 */
	private void flashView(){
		if(position!=null){
			nameView.parkingSeatSetRes(position,parkLogo);
		}
		nameView.addCardsInfor(cards, false);
	}
	
	/**
	 * super.show runs onCreate on the first show, so the views exist before flashView and initData
	 * touch them.
	 */
	public void show(){
		super.show();
		flashView();
		initData(true);
	}
	
	public void dismiss(){
		super.dismiss();
		parkingDetailSeat.dialogDismiss();
	}
	
	/**
	 * Both paths gray out the fees and disable the button until a reply arrives. restart resets
	 * clickTime and the picker and requests times (which chains to cost); otherwise the slots are
	 * kept, picker clicks are blocked and only the cost is requested.
	 */
	private void initData(boolean restart){
		String res = resources.getString(R.string.parking_counting);
		int color = resources.getColor(R.color.gray);
		tv_reserve_fee_change.setText(res);
		tv_reserve_fee_change.setTextColor(color);
		tv_reserve_real_fee.setText(res);
		tv_reserve_real_fee.setTextColor(color);
		oneButton.initSeatType(R.string.parking_counting, false);
		if(restart){
			clickTime =  System.currentTimeMillis();
			choiceTime.initResState();
			requestReserveTime();
		}else{
			choiceTime.isClick(false);
			requestReserveCost();
		}
	}
	
	private void requestReserveTime(){
		Request<String> request = NoHttp.createStringRequest(
				"https://api.parking-service.example/api/app/order/fReserveTime", RequestMethod.POST);
		request.add("psId", position.getId());
		// Same formatted start as the cost request, so the quoted window starts at clickTime.
		request.add("beginTime", TimeUtil.getTypeYYYYHH(clickTime));
		HttpUtil.sendRequest(mContext,request, new MyResponseListener(), 11100);
	}
	
	/**
	 * Success with at least one slot stores the date and slots, picks the first as the end, fills
	 * the picker and chains the cost request. Any other reply leaves the placeholder and sets the
	 * button to unable-to-reserve.
	 */
	private void ResultReserveTime(String string) {
		if (JsonUtil.checkSuccess(string, JsonDataPojo.class)) {
			ReserveTimePojo pojo = JsonUtil.getData(string, ReserveTimePojo.class);
			if(pojo!=null&&pojo.getTimes().length>0){
				year = pojo.getDate();
				times = pojo.getTimes();
				//自动选择
				timeBack = TimeUtil.getTypeYYYYHHmmss( year+" "+times[0]);
				choiceTime.setRes(times,year);
				requestReserveCost();
			}else{
				oneButton.initSeatType(R.string.parking_unable_reserve, false);
			}
		} else {
			oneButton.initSeatType(R.string.parking_unable_reserve, false);
		}
	}
	
	private void requestReserveCost(){
		Request<String> request = NoHttp.createStringRequest(
				"https://api.parking-service.example/api/app/order/fReserveCost", RequestMethod.POST);
		request.add("psId", position.getId());
		request.add("beginTime", TimeUtil.getTypeYYYYHH(clickTime));
		request.add("endTime", timeBack);
		// Code 11101 routes the reply to ResultReserveCost through the handler.
		HttpUtil.sendRequest(mContext,request, new MyResponseListener(), 11101);
	}
	
	/**
	 * A failure reply reports waitBack(false); a success with a null body leaves the placeholders
	 * and the disabled button.
	 */
	private void ResultReserveCost(String string) {
		if (JsonUtil.checkSuccess(string, JsonDataPojo.class)) {
			ReserveCostPojo pojo = JsonUtil.getData(string, ReserveCostPojo.class);
			if(pojo!=null){
				String priceState = pojo.getPriceState();
				payCost = pojo.getPayCost();
				priceDrift =pojo.getPriceDrift();
				showData(priceState);
			}
		} else {
			parkingDetailSeat.waitBack(false);
		}
	}
	
	private void showData(String priceState){
		tv_reserve_real_fee.setTextColor(red);
		// String.valueOf prints the double as Java formats it, so 5 becomes "5.0".
		tv_reserve_real_fee.setText(String.format(resources.getString(R.string.parking_lowest_cost),String.valueOf(payCost)));
		getParkingState();
		// An exact match with the normal-fee string shows green, any other text red. Null keeps
		// the gray placeholder.
		if(priceState!=null){
			tv_reserve_fee_change.setText(priceState);
			if(priceState.equals(normal)){
				showCharging(green);
			}else{
				showCharging(red);
			}
		}
	}
	
	/**
	 * State 1 enables the button and re-enables the picker blocked by initData(false). States 4
	 * and 5 show their reason with the button disabled. Any other state keeps the reserve label,
	 * disabled.
	 */
	private void getParkingState(){
		int res = R.string.parking_button_reserve;
		boolean reservable = false;
		switch (position.getState()) {
		case 1:
			res = R.string.parking_button_reserve;
			reservable = true;
			choiceTime.isClick(true);
			break;
		case 4:
			res = R.string.parking_unable_reservable;
			break;
		case 5:
			res = R.string.parking_unable_use;
			break;
		default:
			break;
		}
		oneButton.initSeatType(res,reservable);
	}
	
	private void showCharging(int color){
		tv_reserve_fee_change.setTextColor(color);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_fee_change://计费标准
			parkingDetailSeat.intentCostExplain();
		break;
		}
	}

	
	/**
	 * Returns true for every message, so Handler.handleMessage is never reached.
	 */
	public class HandleCallBack implements Handler.Callback{
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 11100:
				ResultReserveTime(msg.obj.toString());
				break;
			case 11101:
				ResultReserveCost(msg.obj.toString());
				break;
			case 10006:
				initData(true);
				break;
			case 10007:
				initData(false);
				break;
			}
			return true;
		}
	}
	
	public class MyResponseListener implements OnResponseListener<String>{
		@Override
		public void onStart(int what) {
		}

		@Override
		public void onSucceed(int what, Response<String> response) {
			// Posts the body under the request code, so parsing runs on the handler thread.
			HandleUtil.sendMessage(mHandle, response.get(), what);
		}

		@Override
		public void onFailed(int what, Response<String> response) {
			// Forwards only the cause of the exception, which may be null.
			parkingDetailSeat.errorBack(response.getException().getCause());
		}

		@Override
		public void onFinish(int what) {
		}
	}
	
	/**
	 * Only the picker is refreshed; the year and times used by timeCallBack keep the last reply's
	 * values.
	 */
	public void updateTime(String year,String[] times){
		choiceTime.setRes(times, year);
	}
	
	public void updateTimeCharge(){
		
	}
	
	
	//预约选择时间回调
	public class ChoiceTimeBack implements ParkingChoiceTime.OnParkingReserveTimeBack{

		/**
		 * 10006 runs a full restart: new start time, reset picker, new time request.
		 */
		@Override
		public void updataRes() {
			HandleUtil.sendEmptyMessage(mHandle, 10006);
		}
		@Override
		public void timeCallBack(int i) {
			LogUtil.e("\u9365\u70b6\u769f\u95ab\u590b\u5ae8\u9428\u52ec\u6902\u95c2\ufffd", i+"     ");
			timeBack = TimeUtil.getTypeYYYYHHmmss( year+" "+times[i]);
			HandleUtil.sendEmptyMessage(mHandle, 10007);
		}
	}
	
	public interface OnBackParkingDetailSeat{
		public void IntentParkingChargingRule();
		public void errorBack(Throwable e);
		public void intentCostExplain();
		public void dialogDismiss();
		public void waitBack(boolean bln);
		public void reserveTime(String start ,String end,double priceCost,double priceDrift);
	}
	
	
	/**
	 * 点击预定按钮事件
	 */
	public class ClickReserveButton implements ReserveOneButton.OnReserveBtnListener{
		@Override
		public void reserveBtnBack() {
			clickReserve();
		}
	}

	/**
	 * More than 60,000 ms after clickTime the quote counts as stale. Tapping 61 s after the
	 * restart reports errorBack(null) and restarts; tapping at 30 s sends the start, end, cost and
	 * drift to the listener.
	 */
	private void clickReserve(){
		if((System.currentTimeMillis()-clickTime)>1*60*1000){
			parkingDetailSeat.errorBack(null);
			clickTime =  System.currentTimeMillis();
			initData(true);
		}else{
			parkingDetailSeat.reserveTime(TimeUtil.getTypeYYYYHH(clickTime),timeBack,payCost, priceDrift);
		}
	}
	
	/**
	 * 点击关闭按钮事件
	 */
	public class ParkingNameListener implements ParkingNameView.OnParkingNameListener{
		@Override
		public void colseCallBack(boolean bln) {
			if(bln){
				closeDialog();
			}else{
				parkingDetailSeat.IntentParkingChargingRule();
			}
		}
	}
	
	private void closeDialog(){
		// The cast requires the dialog to be built with an Activity context.
		DialogUtil.openOrCloseDialog(false, (Activity) mContext, this);
	}

}
