/*
 * Shows a parking-lot card as a dialog with name, address, cost, a reserve button and an optional
 * poster image. Callers supply data through inputRes and isHidePoster before show; show creates
 * the views on first display through onCreate and initRes, then fills them from that data in
 * updataRes. User actions on the sub-views and the poster are forwarded to the
 * OnMapParkingInforBack callback, which must be set before any of them fire or the dialog is
 * cancelled.
 */
package net.dortero.tsp.common.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.DialogUtil;
import net.dortero.tsp.common.utils.ImageUtil;
import net.dortero.tsp.common.utils.StringUtil;
import net.dortero.tsp.pojo.ParkingInfoPojo;

public class MapParkInforDialog extends Dialog implements View.OnClickListener {
	/**
	 * Per-update flag; set from the lot id in updataRes and reset at its end so a later update
	 * starts from false.
	 */
	boolean isOwnParking = false;
	private Context mContext;
	private ParkingNameView custom_paking_name;
	private ParkingAddressView custom_paking_add;
	private ParkingCostView custom_paking_cost;
	private ReserveOneButton custom_paking_reserve_button;
	private ParkingInfoPojo parkingInfo;
	private LatLng location_ll;

	private OnMapParkingInforBack onMapParkingInfor;

	private String unknownText;
	private LinearLayout ll_heng_line;
	private ImageView iv_parking_poster;
	private String link;
	private String path;
	private String title;
	Window window;

	public MapParkInforDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	public boolean isShowing() {
		if (super.isShowing()) {
			return true;
		}
		return false;
	}

	public void setCallBack(OnMapParkingInforBack onMapParkingInfor) {
		this.onMapParkingInfor = onMapParkingInfor;
	}

	/**
	 * @param parkingInfo
	 *            停车场数据
	 * @param ll
	 *            自己定位信息
	 */
	public void inputRes(ParkingInfoPojo parkingInfo, LatLng ll) {
		this.parkingInfo = parkingInfo;
		this.location_ll = ll;
	}

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parking_card);
		// Tapping outside cancels the dialog, which goes through the cancel override and notifies
		// the callback.
		setCanceledOnTouchOutside(true);
		initRes();
		window = this.getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim_buttom_to_top);
	}

	/**
	 * 展示
	 */
	@Override
	public void show() {
		super.show();
		// super.show runs onCreate on first display, so the views exist before updataRes fills
		// them; inputRes must already have supplied parkingInfo.
		updataRes();
	}

	/**
	 * 初始化
	 */
	public void initRes() {
		custom_paking_name = (ParkingNameView) findViewById(R.id.custom_paking_name);
		custom_paking_name.inputLis(new ParkingNameLis());
		custom_paking_add = (ParkingAddressView) findViewById(R.id.custom_paking_add);
		custom_paking_cost = (ParkingCostView) findViewById(R.id.custom_paking_cost);
		custom_paking_reserve_button = (ReserveOneButton) findViewById(R.id.custom_paking_reserve_button);
		custom_paking_reserve_button.inputListener(new ReserveBtn());
		iv_parking_poster = (ImageView) findViewById(R.id.iv_parking_poster);
		iv_parking_poster.setOnClickListener(this);
		ll_heng_line = (LinearLayout) findViewById(R.id.ll_heng_line);

		// Marker text that the opening-time field holds when the time is unknown.
		unknownText = mContext.getResources().getString(R.string.unknow_weizhi);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_parking_poster:   // 停车场海报
				// The poster is clickable only when a link was given, see getPic.
				onMapParkingInfor.clickPoster(link, title);
				break;

			default:
				break;
		}
	}

	/**
	 * 刷新展示结果
	 */
	public void updataRes() {
		//获取停车场数据 id
		long id = parkingInfo.getId();
		//获取停车场定位 位置
		LatLng lng = new LatLng(parkingInfo.getLatitude(), parkingInfo.getLongitude());

		//判断停车场是否是自有停车场
		if (id >= 0) {
			// A non-negative id marks the lot as the app's own parking, which changes how the
			// name, cost and reserve views render.
			isOwnParking = true;
		}
		if (path != null && !path.isEmpty()) {
			ll_heng_line.setVisibility(View.GONE);
			iv_parking_poster.setVisibility(View.VISIBLE);
			getPic();
		} else {
			iv_parking_poster.setVisibility(View.GONE);
			ll_heng_line.setVisibility(View.VISIBLE);
		}

		//判断开关时间
		String openTime = parkingInfo.getOpeningBegin();
		// A known start time is joined with the end time, e.g. "08:00" and "22:00" give
		// "08:00-22:00"; an unknown one is shown alone.
		if (!openTime.equals(unknownText)) {
			openTime = openTime + "-" + parkingInfo.getOpeningEnd();
		}

		//显示定位
		this.custom_paking_add.mapSetRes(parkingInfo.getAddress(), parkingInfo.getType(), getDistance(lng), openTime, lng);
		this.custom_paking_name.mapSetRes(isOwnParking, parkingInfo);

		//显示金额
		this.custom_paking_cost.mapSetRes(isOwnParking, parkingInfo);
		this.custom_paking_reserve_button.ourPoarking(isOwnParking, this.parkingInfo.getbType());
		isOwnParking = false;
	}

	public void getPic() {
		// The poster image is loaded from a fixed base address with path appended.
		ImageUtil.displayImage(ImageLoader.getInstance(), iv_parking_poster, "http://files.example/" + path);
		if (link == null || link.isEmpty()) {
			iv_parking_poster.setClickable(false);
		} else {
			iv_parking_poster.setClickable(true);
		}
	}

	/**
	 * Sets the poster data that the next updataRes reads; an empty or null path hides the poster
	 * and shows the divider line.
	 */
	public void isHidePoster(String path, String link, String title) {
		this.path = path;
		this.link = link;
		this.title = title;
	}

	private void closeDialog() {
		// Requires the dialog to have been built with an Activity context, because of this cast.
		DialogUtil.openOrCloseDialog(false, (Activity) getCurrentContext(),
				this);
	}

	@Override
	public void cancel() {
		super.cancel();
		// Runs after every cancel, including an outside tap, so the callback can update its map
		// image.
		onMapParkingInfor.changeImage();
	}

	/**
	 * 获取停车场距离
	 *
	 * @param lng 停车场位置
	 */
	private double getDistance(LatLng lng) {
		// Passes the distance DistanceUtil reports between the lot and the user's position,
		// together with 1000.0 and 2, to StringUtil.getTwo.
		return StringUtil.getTwo(DistanceUtil.getDistance(lng, location_ll), 1000.0, 2);
	}

	public Context getCurrentContext() {
		return mContext;
	}

	public class ParkingNameLis implements
			ParkingNameView.OnParkingNameListener {
		@Override
		public void colseCallBack(boolean bln) {
			// true closes the card; false asks the callback to handle the parking type.
			if (bln) {
				closeDialog();
			} else {
				onMapParkingInfor.inParkingType();
			}
		}
	}

	public class ReserveBtn implements
			ReserveOneButton.OnReserveBtnListener {
		@Override
		public void reserveBtnBack() {
			onMapParkingInfor.clickReserve();
		}
	}

	public interface OnMapParkingInforBack {
		public void clickReserve();

		public void clickPoster(String link, String title);

		public void inParkingType();

		public void changeImage();
	}

	/**
	 * Works only after onCreate, since custom_paking_add is assigned in initRes.
	 */
	public void setListener(ParkingAddressView.onNavigationClickListener mListener) {
		custom_paking_add.setListener(mListener);
	}


}
