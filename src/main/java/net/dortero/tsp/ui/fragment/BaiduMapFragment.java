/*
 * Shows parking lots on a map around the device or a searched point, and lets the user inspect,
 * reserve and navigate to them. A location fix, a search or a long pan sets the query centre, and
 * requestParkInfor posts it to the server. Replies travel through MyResponseListener into the
 * Handler, and MyCallback dispatches them by request code to the result methods. Unless the filter
 * dialog chose otherwise, server lots are merged with nearby map-search places before
 * addInfosOverlay draws the markers. Tapping a marker makes it the current one, changes its icon
 * and opens MapParkInforDialog, whose callbacks lead to seat declaration, reservation, posters or
 * outside navigation; doResume later restores the icon.
 */
package net.dortero.tsp.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.ApiUtil;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.DialogUtil;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.HttpUtil;
import net.dortero.tsp.common.utils.IntentUtil;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.common.utils.LogUtil;
import net.dortero.tsp.common.utils.MapUtil;
import net.dortero.tsp.common.utils.StringUtil;
import net.dortero.tsp.common.utils.SystemUtil;
import net.dortero.tsp.common.views.MapParkInforDialog;
import net.dortero.tsp.common.views.MapSearchView;
import net.dortero.tsp.common.views.ParkImg;
import net.dortero.tsp.common.views.ParkingAddressView;
import net.dortero.tsp.common.views.ParkingTypeChoiceDialog;
import net.dortero.tsp.common.views.SelectPopupWindow;
import net.dortero.tsp.interfaces.MyLocationListener;
import net.dortero.tsp.pojo.ContentPojo;
import net.dortero.tsp.pojo.KeyWordsPojo;
import net.dortero.tsp.pojo.ParkingInfoPojo;
import net.dortero.tsp.pojo.json.JsonDatasPojo;
import net.dortero.tsp.service.LocationService;
import net.dortero.tsp.ui.activity.MainUI;
import net.dortero.tsp.ui.activity.ParkingMapUI;
import net.dortero.tsp.ui.activity.SeatDeclareUI;
import net.dortero.tsp.ui.activity.WebUI;
import net.dortero.tsp.ui.activity.login.LoginMobileUI;
import net.dortero.tsp.ui.base.MyBaseFragment;

/**
 * Also serves as the click listener for the navigation popup's logos, and as the info dialog's
 * navigation listener, which arrives as showPopWindow.
 */
public class BaiduMapFragment extends MyBaseFragment implements View.OnClickListener, ParkingAddressView.onNavigationClickListener {
	private LocationService mLocationService;
	private MyLocationListener locListenner;

	@InjectView(click = "manageAllClickEvents", id = R.id.iv_location)
	private Button iv_location;

	/**
	 * True until the first location fix is handled; locationAgain sets it back so that the next
	 * fix recentres the map and reloads.
	 */
	private boolean isFirstLoc = true;
	@InjectView(id = R.id.map_view)
	private MapSearchView searchView;
	/**
	 * Centre used for every parking query; it is moved by the first fix, a search result, a long
	 * map pan or the no-location fallback message.
	 */
	private LatLng locationLL;
	/**
	 * Network replies are posted here so that the result methods run through MyCallback on the
	 * handler's thread.
	 */
	private final Handler mHandler = new Handler(new MyCallback());

	/**
	 * The in-flight parking request, kept so that a newer query can cancel it.
	 */
	private Request mRequest;
	@InjectView(id = R.id.base_top)
	private View fl_title;
	/**
	 * Latest device fix, passed to the info dialog; unlike locationLL, searches and pans do not
	 * move it.
	 */
	private LatLng locationLatlng;

	@InjectView(id = R.id.baidu_map)
	private MapView mMapView;
	/**
	 * Server lots from the last reply while they wait to be merged with map-search results;
	 * deleteMoreData replaces it with the merged list.
	 */
	private List<ParkingInfoPojo> allParking;
	private List<ParkingInfoPojo> ourParking;//我们用户停车场数据；
	/**
	 * Nearby map-search places turned into placeholder lots by nearbySearchBack.
	 */
	private List<ParkingInfoPojo> unOurParking;
	private BaiduMap mBaiduMap;
	/**
	 * Sent with each request; a value of 1 also makes addInfosOverlay skip lots whose getUse value
	 * is at most 0.5. SiftParking sets it.
	 */
	private int state = 0; // 空闲车位的状态值
	private SelectPopupWindow popupWindow;
	@InjectView(id = R.id.baidu_map_total)
	private LinearLayout mainLayout;
	private MapParkInforDialog parkInfor;

	/**
	 * Lot of the last tapped marker; the reserve, detail, seat and navigation actions read it.
	 */
	private ParkingInfoPojo info;
	private BitmapDescriptor markerIcon;
	/**
	 * Set by the filter dialog; when true, server lots are drawn directly and the nearby map
	 * search is skipped.
	 */
	private boolean beginType;
	/**
	 * First poster from the last content reply, shown in the dialog for placeholder lots; null
	 * when the reply had none.
	 */
	private ContentPojo contentPojo;
	private ParkingTypeChoiceDialog dialog;
	private static final int PARKING_DETAIL_RESERVE = 100;
	/**
	 * Address picked in the search view; the lot at this address is drawn with type 10011 instead
	 * of 10010.
	 */
	private String clickParkingAddress;
	/**
	 * Set in onResume when MainUI reports parking unavailable; it lets the next merge keep
	 * duplicate places, and that merge clears it.
	 */
	private boolean isReserveSuccess;  // true代表 yuding成功
	/**
	 * Marker that currently has the tapped icon, stored with its use value and reservable flag so
	 * that doResume can rebuild the normal icon.
	 */
	private Marker currentMarker;
	private double currentUse;
	private boolean currentisHave;
	/**
	 * Every marker added by addInfosOverlay is appended here.
	 */
	private List<Marker> markers;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.setView(inflater, container, R.layout.ui_map);
		return fragmentView;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mContext.setTitle(fl_title, null, null, mContext, null);
		initMap();
	}
	/**
	 * Runs after view injection, because it uses the injected map and search views; the listeners
	 * are attached before location starts, so the first fix finds the map ready.
	 */
	private void initMap() {
		ourParking = new ArrayList<ParkingInfoPojo>();
		allParking = new ArrayList<>();
		mMapView.showZoomControls(false);
		mMapView.setClickable(false);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMapTouchListener(new MapOntouch());
		mBaiduMap.setOnMarkerClickListener(new MarkClickLinstener());
		mBaiduMap.setOnMapStatusChangeListener(new MyMapStateChangeListener());
		searchView.initInterface(new SiftClickOnBack());
		// Tilt and rotation gestures are turned off, so the map stays flat and unrotated.
		UiSettings settings = mBaiduMap.getUiSettings();
		settings.setOverlookingGesturesEnabled(false);
		settings.setRotateGesturesEnabled(false);
		mBaiduMap.setMyLocationEnabled(false);
		initLocation();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Location results arrive in LocListener, which passes them to locationSuccess or stops the
	 * service on failure.
	 */
	private void initLocation() {
		locListenner = new MyLocationListener(new LocListener());
		mLocationService = new LocationService(mContext);
		mLocationService.registerListener(locListenner);
		mLocationService.start();

	}

	@Override
	public void showPopWindow() {
		List<PackageInfo> packageInfos = SystemUtil.appInstalled(mContext);
		boolean isBaiduExist = SystemUtil.isAvilible(packageInfos, "com.baidu.BaiduMap");
		boolean isAmapExist = SystemUtil.isAvilible(packageInfos, "com.autonavi.minimap");
		if (isBaiduExist && isAmapExist) {
			popupWindow = new SelectPopupWindow(mContext, this, true);
			// Dismissing the popup restores the tapped marker's normal icon.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					doResume();
				}
			});

			if (parkInfor != null && parkInfor.isShowing()) {
				parkInfor.dismiss();
			}
			popupWindow.setIcon(SystemUtil.getAppDrawable(mContext,
					"com.baidu.BaiduMap"), SystemUtil.getAppDrawable(mContext, "com.autonavi.minimap"));
			popupWindow.showAtLocation(mainLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else if (isBaiduExist) {
			CommonUtil.openMap(mContext, info, 1);
		} else if (isAmapExist) {
			CommonUtil.openMap(mContext, info, 2);
		} else {
			mContext.errorCue(R.string.map_not_install);
		}
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
				case R.id.baidu_logo:
					DialogUtil.dismissPopWindow(popupWindow);
					CommonUtil.openMap(mContext, info, 1);
					parkInfor.show();
					break;
				case R.id.amap_logo:
					DialogUtil.dismissPopWindow(popupWindow);
					CommonUtil.openMap(mContext, info, 2);
					parkInfor.show();
					break;
				default:
					break;
			}
		}
	}


	private void locationSuccess(BDLocation location) {
		// mMapView is null after onDestroy, so fixes that arrive late are dropped.
		if (mMapView == null || location == null)
			return;
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		MyLocationData locDate = new MyLocationData.Builder()
				.latitude(lat).longitude(lng).build();
		mBaiduMap.setMyLocationData(locDate);
		locationLatlng = new LatLng(lat, lng);
		// Only the first fix after start or locationAgain recentres the map and loads lots; the
		// fix after that stops the service, so updates end after two callbacks.
		if (isFirstLoc) {
			isFirstLoc = false;
			locationLL = new LatLng(lat, lng);
			if (!MapUtil.GpsIsOpen(mContext)) {
				mContext.errorCue(R.string.location_no_open);
			}
			MapUtil.drawChoice(mBaiduMap, locationLL);
			requestParkInfor(locationLL);
			searchView.initCity(location.getCity());
		}else{
			mLocationService.stop();
		}
	}



	/**
	 * Cancels any unfinished query and its loading dialog first, so only the latest centre's reply
	 * is handled. A null centre sends nothing. The request carries longitude, latitude, the filter
	 * state and, when cached, the user id, and uses code 11107 so that its reply reaches
	 * resultParkInfor.
	 */
	private void requestParkInfor(LatLng latLng) {
		if (mRequest != null && !mRequest.isCanceled()) {
			mRequest.cancel();
			mContext.dismissLoadingDL();
		}
		if (latLng != null) {
			mContext.showLoadingDL(R.string.loading_data,true);
			mRequest = NoHttp.createStringRequest("https://api.parking.example/api/app/park/qParkingArea", RequestMethod.POST);
			mRequest.add("longitude", latLng.longitude);
			mRequest.add("latitude", latLng.latitude);
			mRequest.add("state", state);
			if(mContext.mACache != null && mContext.mACache.getAsObject("uid") != null){
				// The cached uid is cast to Long, so it must be stored as one.
				long uid = (Long) mContext.mACache.getAsObject("uid");
				mRequest.add("uid", uid);
			}
			HttpUtil.sendRequest(mContext, mRequest, new MyResponseListener(), 11107);
		}
	}

	// 11107
	private void resultParkInfor(String json) {
		// Handles code 11107. A reply that fails the check yields an empty list rather than null.
		ourParking.clear();
		allParking.clear();
		List<ParkingInfoPojo> infoRojos = new ArrayList<>();
		if (JsonUtil.checkSuccess(json, JsonDatasPojo.class)) {
			infoRojos = JsonUtil.getDatas(json, ParkingInfoPojo.class);
		}
		// With beginType the server lots are drawn at once; otherwise they wait in allParking
		// until the nearby search answers in nearbySearchBack, which merges and draws them.
		if(beginType){
			addInfosOverlay(infoRojos);
		}else{
			allParking = infoRojos;
			searchView.nearbySearch(0,locationLL);
		}
		// Each reload also refreshes the content poster shown for placeholder lots.
		ApiUtil.requestContentPoster(new MyResponseListener(),2);
	}

	// 11111
	private void resultKeyWords(String json) {
		// Handles code 11111 by turning keyword results into PoiInfo entries for the search view's
		// suggestions; a failed or empty reply still updates the view, with an empty list.
		List<PoiInfo> list = new ArrayList<>();
		if (JsonUtil.checkSuccess(json, JsonDatasPojo.class)) {
			List<KeyWordsPojo> keyWords = JsonUtil.getDatas(json, KeyWordsPojo.class);
			if (keyWords != null && keyWords.size() > 0) {
				for (KeyWordsPojo keyWord : keyWords) {
					PoiInfo info = new PoiInfo();
					info.name = keyWord.getName();
					info.address = keyWord.getAddress();
					info.location = new LatLng(keyWord.getLatitude(), keyWord.getLongitude());

					list.add(info);
				}
			}
		}
		searchView.updataPoiinfor(list);
	}
	/**
	 * Merges map-search places with server lots. Unless the reservation flag is set, a place is
	 * dropped when its name or address equals a server lot's, and j-- keeps the index on the
	 * element that slid into the removed slot. For example, server [A] and search [A, B] give [B,
	 * A]. With no search places, allParking is drawn unchanged.
	 */
	private void deleteMoreData() {
		//去除重复数据；
		if (unOurParking.size() > 0) {
			if(!isReserveSuccess){
				for (int i = 0; i< allParking.size();i++){
					for (int j = 0; j< unOurParking.size();j++){
						if(allParking.get(i).getName().equals(unOurParking.get(j).getName())||allParking.get(i).getAddress().equals(unOurParking.get(j).getAddress())){
							unOurParking.remove(j);
							j--;
						}
					}
				}
			}
			// The reservation flag covers only one merge.
			isReserveSuccess = false;
			List<ParkingInfoPojo> list = new ArrayList<>();
			list.addAll(unOurParking);
			list.addAll(allParking);
			allParking = list;
		}
		addInfosOverlay(allParking);
	}

	/**
	 * addoverlay
	 *
	 * @param infoPojos 叠加全部停车场
	 */
	public void addInfosOverlay(List<ParkingInfoPojo> infoPojos) {
		// Closes the loading dialog, then adds one marker per lot. Markers already on the map
		// stay, because the map is not cleared here. An empty list only shows the no_parking cue.
		mContext.dismissLoadingDL();
		if (markers == null) {
			markers = new ArrayList<>();
		}
		if (infoPojos != null && infoPojos.size() == 0) {
			mContext.errorCue(R.string.no_parking);
		} else {
			int level = 12;
			for (ParkingInfoPojo info : infoPojos) {
				// Type 10011 is also what showMapData gives a tapped marker, and doResume sets
				// that marker back to 10010.
				int parkType = 10011;
				double dUse = getUse(info);
				if(state==1&&dUse<=0.5){
					continue;
				}
				if (!info.getAddress().equals(clickParkingAddress)) {
					parkType = 10010;
				}
				boolean isReserve = false;// true 代表可以预定
				if (info.getIsReserve() == 1) {
					isReserve = true;
				}
				markerIcon = changeParkImg(isReserve, parkType, dUse);
				LatLng latLng = new LatLng(info.getLatitude(), info.getLongitude());
				// Lots with a positive id get z-index 18 so that they sit above placeholders,
				// which have id -1; level is not reset per lot, so later lots in the same pass
				// also keep 18.
				if (info.getId() > 0) level = 18;
				OverlayOptions option = new MarkerOptions().position(latLng).icon(markerIcon).zIndex(level);

				Marker marker = (Marker) mBaiduMap.addOverlay(option);
				markers.add(marker);
				// Each marker carries its lot, use value and reservable flag, so the click
				// listener can rebuild the icon and dialog without a lookup.
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", info);
				bundle.putDouble("dUse", dUse);
				bundle.putBoolean("isReserve", isReserve);
				marker.setExtraInfo(bundle);
			}
		}
	}

	/**
	 * Swaps the tapped marker's icon to type 10011, keeping its reservable flag and use value,
	 * then shows the dialog.
	 */
	private void showMapData(ParkingInfoPojo info,Marker marker,double dUse, boolean isHave) {
		BitmapDescriptor bd;
		if(isHave){
			bd= changeParkImg(true, 10011, dUse);
		}else{
			bd= changeParkImg(false, 10011, dUse);
		}
		marker.setIcon(bd);
		showParkingInforDialog(info);
	}

	/**
	 * Creates the dialog once and reuses it, refilling it for each lot with the device fix.
	 * Placeholder lots (negative id) show the shared content poster, or none; server lots show
	 * their own. The navigation listener is set when the dialog opens.
	 */
	private void showParkingInforDialog(ParkingInfoPojo infoRojo) {
		if (parkInfor == null) {
			parkInfor = new MapParkInforDialog(mContext, R.style.dialogtou);
			parkInfor.setCallBack(new MapParkInforCallBack());
			DialogUtil.setDialogPosition(parkInfor, -20, Gravity.BOTTOM);
		}

		parkInfor.inputRes(infoRojo, locationLatlng);
		if (infoRojo.getId() < 0) {
			if (contentPojo != null) {
				parkInfor.isHidePoster(contentPojo.getPicture(), contentPojo.getLink(), contentPojo.getTitle());
			} else {
				parkInfor.isHidePoster(null, null, null);
			}
		} else {
			parkInfor.isHidePoster(infoRojo.getPicture(), infoRojo.getLink(), infoRojo.getTitle());
		}
		if (!parkInfor.isShowing()) {
			DialogUtil.openOrCloseDialog(true, mContext, parkInfor);
			parkInfor.setListener(this);
		}
	}

	// 11110
	private void resultContentPoster(String json) {
		// Handles code 11110 and keeps only the first poster.
		if (JsonUtil.checkSuccess(json, JsonDatasPojo.class) && !JsonUtil.getDatas(json, ContentPojo.class).isEmpty()) {
			contentPojo = JsonUtil.getDatas(json, ContentPojo.class).get(0);
		} else {
			contentPojo = null;
		}
	}

	/**
	 * Opens the detail screen for the last tapped lot and closes the info dialog; the logo path is
	 * passed only when present.
	 */
	private void intentParkingDetail() {
		Bundle bundle = new Bundle();
		bundle.putString("parkingName", info.getName());
		if (info.getLogoPath() != null) {
			bundle.putString("logoPath", info.getLogoPath());
		}
		bundle.putLong("paId", info.getId());
		IntentUtil.sendIntent(mContext, ParkingMapUI.class, bundle);
		DialogUtil.openOrCloseDialog(false, mContext, parkInfor);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode. RESULT_OK from the login or seat screen
		// continues to the detail screen when the user is logged in, and a result of 1 reloads
		// lots at the current centre.
		switch (resultCode) {
			case Activity.RESULT_OK:
				if (CommonUtil.checkIsLogged()) {
					intentParkingDetail();
				}
				break;
			case 1:
				requestParkInfor(locationLL);
				MapUtil.drawChoice(mBaiduMap, locationLL);
				break;

		}

	}

	public class MarkClickLinstener implements BaiduMap.OnMarkerClickListener {
		@Override
		public boolean onMarkerClick(Marker marker) {
			Bundle bundle = marker.getExtraInfo();
			if(bundle != null) {
				info = (ParkingInfoPojo) bundle.get("info");
				if (info != null) {
					double dUse = bundle.getDouble("dUse");
					boolean isHave = bundle.getBoolean("isReserve");
					currentUse = dUse;
					currentisHave = isHave;
					currentMarker = marker;
					showMapData(info,marker,dUse,isHave);
				}
			}
			return true;
		}
	}

	/**
	 * Returns 0 for lots with a total count of 0, so StringUtil.getTwo never receives a zero
	 * total; placeholders carry -2 and -5 and are passed through.
	 */
	private double getUse(ParkingInfoPojo infoRojo) {

		double dUse = 0;
		if (infoRojo.getTotalLotNum() != 0) {
			dUse = StringUtil.getTwo(infoRojo.getSurplusLotNum(), infoRojo.getTotalLotNum(), 2);

		}
		return dUse;
	}

	/**
	 * Renders a ParkImg view, sized from the screen width, into a marker bitmap.
	 */
	private BitmapDescriptor changeParkImg(boolean showDian, int type, double dUse) {
		ParkImg img = new ParkImg(mContext);
		img.isReserveAndSetImg(showDian, type, dUse,mContext.getWindowManager().getDefaultDisplay().getWidth());
		return BitmapDescriptorFactory.fromView(img);
	}
	/**
	 * The filter dialog is created once and placed at the top, offset by the search view's height.
	 */
	private void showChoiceDialog() {
		if (dialog == null) {
			dialog = new ParkingTypeChoiceDialog(mContext, R.style.dialogtou);
			dialog.initbackListener(new SiftParking());
			DialogUtil.setDialogPosition(dialog,searchView.getHeight(), Gravity.TOP);
		}
		if (!dialog.isShowing()) {
			DialogUtil.openOrCloseDialog(true, mContext, dialog);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		if(getActivity()!=null&&((MainUI)getActivity()).isParkUnable()){
			((MainUI)getActivity()).setParkUnable(false);
			isReserveSuccess = true;
			mBaiduMap.clear();
			requestParkInfor(locationLL);
		}
		if(CommonUtil.getReserveState()){
			CommonUtil.setReserveState(false);
			mBaiduMap.clear();
			requestParkInfor(locationLL);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopping location here means a fix after resuming needs locationAgain.
		mLocationService.stop();
		mMapView.onPause();

	}
	/**
	 * Restores the current marker's icon to type 10010 and forgets the marker, so a second call
	 * does nothing.
	 */
	private void doResume() {
		if (currentMarker != null) {
			BitmapDescriptor markerIcon = changeParkImg(currentisHave, 10010, currentUse);
			currentMarker.setIcon(markerIcon);
			currentMarker = null;
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters before the map is destroyed; mMapView is nulled so that locationSuccess
		// ignores later fixes.
		mLocationService.unregisterListener(locListenner);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	public void manageAllClickEvents(View view) {
		// Proceeds only when CommonUtil.isFastDoubleClick returns true.
		if (view != null && CommonUtil.isFastDoubleClick()) {
			switch (view.getId()) {
				case R.id.iv_location:
					if (!locListenner.getLocation()) {
						mContext.errorCue(R.string.location_no);
					} else {
						locationAgain();

					}
					break;
			}
		}

	}

	/**
	 * Clears the selection and the searched address, then restarts location with isFirstLoc set,
	 * so the next fix recentres the map and reloads.
	 */
	public void locationAgain() {
		if (mLocationService != null) {
			currentMarker = null;
			clickParkingAddress = "";
			isFirstLoc = true;
			mLocationService.start();
		}
	}
	public class LocListener implements MyLocationListener.LocationCallBack {
		@Override
		public void onSuccess(BDLocation bdLocation) {
			locationSuccess(bdLocation);
		}

		@Override
		public void onFalse(int flaseHint) {
			// On failure, location stops and the hint resource is shown.
			mLocationService.stop();
			mContext.errorCue(flaseHint);
		}
	}/**
	 * 该类实现地图上搜索停车场信息的反馈接口；
	 */
	public class SiftClickOnBack implements MapSearchView.OnClickSiftParkingListener {

		@Override
		public void errorContent() {
			mContext.errorCue(R.string.no_position);
		}

		@Override
		public void clickSiftBack() {
			showChoiceDialog();
		}

		@Override
		public void clickSearchBack(LatLng latLng, String address) {
			// The chosen search result becomes the new centre, and its address marks the lot to
			// draw with type 10011.
			clickParkingAddress = address;
			locationLL = latLng;
			MapUtil.drawChoice(mBaiduMap,locationLL);
			requestParkInfor(locationLL);
		}

		@Override
		public void nearbySearchBack(List<PoiInfo> poiInfos,LatLng latLng) {
			// Each place becomes a placeholder lot with id -1 and fixed negative counts;
			// addInfosOverlay, getUse and the dialog tell placeholders from server lots by these
			// values.
			unOurParking = new ArrayList<>();
			if (poiInfos != null && poiInfos.size() >= 0) {
				for(PoiInfo poiInfo : poiInfos){
					ParkingInfoPojo pojo = new ParkingInfoPojo();
					pojo.setName(poiInfo.name);
					pojo.setLatitude(poiInfo.location.latitude);
					pojo.setLongitude(poiInfo.location.longitude);
					pojo.setAddress(poiInfo.address);
					pojo.setOpeningBegin(mResources.getString(R.string.unknow_weizhi));
					pojo.setType(-1);
					pojo.setTotalLotNum(-2);
					pojo.setId(-1L);
					pojo.setSurplusLotNum(-5);
					unOurParking.add(pojo);
				}
			}
			deleteMoreData();
		}

		@Override
		public void getOurParkingData(String key,String city) {
			// Keyword replies return as code 11111 to resultKeyWords.
			ApiUtil.requestKeyWords(new MyResponseListener(),key,city);
		}
	}
	/**
	 * 该类实现点击选择是否显示无车位的按钮的回调接口；
	 */
	private class SiftParking implements ParkingTypeChoiceDialog.doSameDataListener {

		@Override
		public void getData(boolean type,boolean stateBln) {
			// Clears the markers and redraws the centre before reloading with the new filter;
			// stateBln maps to state 1, otherwise 0.
			mBaiduMap.clear();
			MapUtil.drawNoCenter(mBaiduMap, locationLL);
			if (stateBln) {
				state = 1;
			} else {
				state = 0;
			}
			beginType = type;
			requestParkInfor(locationLL);
		}
	}
	/**
	 * 该类实现回调接口，当点击dialog框中的某一项后，执行对应的事件操作；
	 */
	private class MapParkInforCallBack implements MapParkInforDialog.OnMapParkingInforBack {

		@Override
		public void changeImage() {
			doResume();
		}

		@Override
		public void inParkingType() {
			// Opens seat declaration with the current lot's counts and use value; its result
			// arrives in onActivityResult.
			Bundle bundle = new Bundle();
			bundle.putDouble("dUse", currentUse);
			bundle.putLong("paId", info.getId());
			bundle.putInt("totalLotNum", info.getTotalLotNum());
			bundle.putInt("surplusLotNum", info.getSurplusLotNum());
			Intent intent = new Intent(mContext, SeatDeclareUI.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, PARKING_DETAIL_RESERVE);
		}

		@Override
		public void clickReserve() {
			// Only server lots (non-negative id) with bType 1 can be reserved. Users who are not
			// logged in go to login first, and a RESULT_OK there brings them to the detail screen.
			if (info.getId() >= 0 && info.getbType() == 1) {
				if (!CommonUtil.checkIsLogged()) {
					Intent intent = new Intent(mContext, LoginMobileUI.class);
					intent.putExtra("isDelayed", true);
					startActivityForResult(intent, PARKING_DETAIL_RESERVE);
				} else {
					intentParkingDetail();
				}
			} else {
				mContext.errorCue(R.string.no_lingbo);
			}
		}

		@Override
		public void clickPoster(String link,String title) {
			Intent intent = new Intent(mContext, WebUI.class);
			String url;
			// Only the content poster has a content page; a lot's own poster opens its link as it is.
			if ((!StringUtil.isEmpty(link) && link.contains("http")) || info.getId() >= 0 || contentPojo == null) {
				url = link;
			} else {
				url = String.format("http://m.parking.example//app/content/fContentHtmlById.do?id=%s", String.valueOf(contentPojo.getId()));
			}
			intent.putExtra("web_url", url);
			intent.putExtra("title",title);
			startActivity(intent);
		}
	}
	/**
	 * 该类实现地图上按钮点击的触摸事件；
	 */
	private class MapOntouch implements BaiduMap.OnMapTouchListener {

		@Override
		public void onTouch(MotionEvent motionEvent) {
			// A touch-down anywhere on the map notifies the search view.
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN://点击事件
					searchView.clickMap();
					break;
			}
		}
	}

	/**
	 * 获取服务器所有数据的请求；
	 *
	 */
	private class MyResponseListener extends MyBaseFragment.BaseResponseListener {
		@Override
		public void onSucceed(int what, Response<String> response) {
			// Every successful reply is posted to mHandler under its request code.
			HandleUtil.sendMessage(mHandler, response.get(), what);
		}
		@Override
		public void onFailed(int what, Response<String> response) {
			// A failed keyword request still updates the search suggestions, with null.
			if(what == 11111){
				searchView.updataPoiinfor(null);
			}
			super.onFailed(what, response);
		}
		@Override
		public void onFinish(int what) {
			super.onFinish(what);
			switch (what) {
				// The parking query's loading dialog closes whether the request succeeded or
				// failed.
				case 11107:
					mContext.dismissLoadingDL();
					break;
			}
		}
	}

	private class MyMapStateChangeListener implements BaiduMap.OnMapStatusChangeListener {
		@Override
		public void onMapStatusChangeStart(MapStatus mapStatus) {
		}
		@Override
		public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
		}
		@Override
		public void onMapStatusChange(MapStatus mapStatus) {
		}
		@Override
		public void onMapStatusChangeFinish(MapStatus status) {
			// When a pan or zoom ends with the centre more than 1000 metres from the last query
			// centre, the markers are cleared and lots are reloaded there; a 1500 m move reloads,
			// an 800 m move does not.
			LatLng latLngCenter = status.target;
			if (DistanceUtil.getDistance(locationLL,latLngCenter)>1000) {
				LogUtil.e("Distance",""+DistanceUtil.getDistance(locationLL,latLngCenter));
				mBaiduMap.clear();
				locationLL = latLngCenter;
				requestParkInfor(locationLL);
			}
		}
	}
	public class MyCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
				// With no location, a fixed fallback coordinate becomes the centre, the message's
				// resource id is shown as an error and a nearby search starts there.
				case 10053://zanwu dingweixinxi
					locationLL = new LatLng(32.04761600503973, 118.79060909362019);
					MapUtil.drawChoice(mBaiduMap, locationLL);
					mContext.errorCue((Integer) msg.obj);
					searchView.nearbySearch(0,locationLL);
					break;
				case 11107:
					resultParkInfor(msg.obj.toString());
					break;
				case 11110:
					resultContentPoster(msg.obj.toString());
					break;
				case 11111:
					resultKeyWords(msg.obj.toString());
					break;
			}
			return true;
		}
	}
}
