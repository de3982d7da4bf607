/*
 * Shows a car park's floor plan as a zoomable tile map with one tappable marker per parking seat,
 * and lets the user switch floors and book or pay for a seat. Loading runs as a chain: the seat
 * request's reply is posted through mHandle to getResultParkInfor. LoadZip then reuses an unpacked
 * tile folder whose version.txt matches the map version, or downloads and unzips the archive, and
 * addMarks draws the seats. currentFloor, currentlayers, the archive names and paths and
 * downLoadNum are shared by this chain and reset before a reload. Tapping a marker records
 * mPosition and highlights it, and the seat dialog's callbacks turn that selection into a payment
 * or detail screen.
 */
package net.dortero.tsp.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectResource;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.common.Constants;
import net.dortero.tsp.common.utils.ApiUtil;
import net.dortero.tsp.common.utils.BitmapUtil;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.DialogUtil;
import net.dortero.tsp.common.utils.FileUtil;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.HttpUtil;
import net.dortero.tsp.common.utils.IntentUtil;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.common.utils.LogUtil;
import net.dortero.tsp.common.utils.StringUtil;
import net.dortero.tsp.common.utils.SystemUtil;
import net.dortero.tsp.common.views.ParkingDetailChoiceDialog;
import net.dortero.tsp.common.views.ParkingDetailSeatDialog;
import net.dortero.tsp.pojo.ParkingLayersPojo;
import net.dortero.tsp.pojo.ParkingMap;
import net.dortero.tsp.pojo.ParkingPosition;
import net.dortero.tsp.pojo.ParkingSeatPojo;
import net.dortero.tsp.pojo.RecordPojo;
import net.dortero.tsp.pojo.json.JsonDataPojo;
import net.dortero.tsp.pojo.json.ResultPojo;
import net.dortero.tsp.ui.base.MyBaseActivity;

import tileview.TileView;
import tileview.markers.MarkerLayout;
import tileview.test.TileViewActivity;

public class ParkingMapUI extends TileViewActivity {
    @InjectResource(string = R.string.no_parking_map)
    private String no_parking_map;

    @InjectView(click = "manageAllClickEvents", id = R.id.ll_click_look)
    LinearLayout ll_click_look;

    @InjectView(click = "manageAllClickEvents", id = R.id.ll_parking_pic)
    RelativeLayout ll_parking_pic;

    @InjectView(id = R.id.iv_gesture)
    private ImageView iv_gesture;

    @InjectView(click = "manageAllClickEvents", id = R.id.icon_help, inView = "base_top")
    private ImageView icon_help;

    @InjectView(id = R.id.base_top)
    private View base_top;

    @InjectView(id = R.id.title_return, inView = "base_top")
    private ImageView base_return;
    @InjectView(id = R.id.title_text, inView = "base_top")
    private TextView base_text;
    @InjectView(id = R.id.title_text_below, inView = "base_top")
    private TextView base_text_below;


    private TileView mTileView;

    //拿到的车位信息
    private RecordPojo tranRecord;
    private ParkingDetailSeatDialog seatDialog;
    private ParkingDetailChoiceDialog choiceDialog;
    private ArrayList<String> floors;

    /**
     * Receives the results posted by RequestResult and DownLoadListener and the unzip failure
     * code, so each step of the load chain continues on the activity's thread.
     */
    private Handler mHandle = new Handler(new HandleCallBack());

    /**
     * When false, LoadZip skips the tile check and only redraws markers over the map already
     * shown; onNewIntent clears it and a floor change sets it again.
     */
    private boolean isUpdateMap = true;

    private ParkingSeatPojo seatPojo;
    /**
     * Index into the seat data's layer list; it starts at 0, so the first floor loads first, and
     * only the floor dialog changes it.
     */
    private int currentFloor;
    private ParkingPosition mPosition;

    /**
     * Server path of the current floor's map archive; it is cleared to empty before a reload and
     * when the path has no .zip, which LoadZip treats as no map.
     */
    private String downloadZipName;
    private String downloadZipPath;
    private String unCompressZipPath;
    /**
     * Counts unzip retries for the current load: the first empty tile folder deletes the archive
     * and downloads it again, the second gives up.
     */
    private int downLoadNum;


    String namePath;//压缩包的名字

    private long park_id;

    private int bar_height;

    // 车位对象与图片的绑定
    private List<ParkingPosition> positions;
    /**
     * Maps each marker view to its seat so a tap can look the seat up; addMarks rebuilds it each
     * time it draws seats.
     */
    private HashMap<View, ParkingPosition> clickMapResult;

    private ParkingLayersPojo currentlayers;


    /**
     * Marker shown as selected and its background before highlighting, kept so it can be restored
     * when another seat is tapped, the seat dialog closes or the activity restarts.
     */
    private ImageView lastImage;

    private Drawable lastDrawable;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tile view is taken and the tap listener set before any data arrives, so markers
        // added later are already tappable.
        mTileView = getTileView();
        mTileView.setMarkerTapListener(mMarkerTapListener);

        initRes();

    }

    /**
     * Nothing is loaded when the activity starts without extras. The intent's floor name becomes
     * the record's level name, which getParkingCeng prefers over the first floor's name.
     * ll_click_look starts unclickable, and clickMissOrShow toggles it against ll_parking_pic.
     */
    private void initRes() {
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            String park_name = extras.getString("parkingName");
            String park_type = extras.getString("parkingFloor");
            String logoPath = extras.getString("logoPath");
            LogUtil.e("logoPaht", logoPath);

            park_id = extras.getLong("paId");
            icon_help.setVisibility(View.VISIBLE);
            base_text_below.setVisibility(View.VISIBLE);
            tranRecord = new RecordPojo();
            tranRecord.setPaName(park_name);
            tranRecord.setPlName(park_type);
            if (logoPath != null) {
                tranRecord.setLogoPath(logoPath);
            }
            ll_click_look.setClickable(false);
            setTitle(base_top, base_text, base_return, this, park_name);
            requestParkInfor();

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the activity comes back after being stopped, the selected marker gets its normal
        // background back and the selection highlight is forgotten.
        if (lastImage != null && lastDrawable != null) {
            lastImage.setBackground(lastDrawable);
            lastImage = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            boolean parkUnable = intent.getBooleanExtra("parkUnable", false);
            dismissLoadingDL();
            // A parkUnable flag means seat states changed: markers are cleared and the seat data
            // is requested again with isUpdateMap false, so LoadZip only redraws markers and keeps
            // the tiles already on screen.
            if (parkUnable) {
                isUpdateMap = false;
                mTileView.removeAllMarker();
                downloadZipName = "";
                downLoadNum = 0;
                requestParkInfor();
            }

        }


    }


    private void requestParkInfor() {
        // The reply arrives through RequestResult.onSucceed, which posts it to mHandle under what
        // 11102; the loading dialog shown in onStart stays up until addMarks or getDataFail closes
        // it.
        Request<String> mRequest = NoHttp.createStringRequest("https://api.carlot.example/api/app/park/fParkingSeat", RequestMethod.POST);
        mRequest.add("paId", park_id);
        HttpUtil.sendRequest(this, mRequest, new RequestResult(), 11102);
    }

    /**
     * Picks the layer at currentFloor from the reply, stores the opening hours in the booking
     * record and lists floor names before loading the map. Missing seat data or an empty layer
     * list ends in the no-map message, and an unsuccessful reply shows the server's description
     * when one can be parsed.
     */
    private void getResultParkInfor(String json) {
        if (JsonUtil.checkSuccess(json, JsonDataPojo.class)) {
            seatPojo = JsonUtil.getParkingSeat(json, ParkingSeatPojo.class);
            if (seatPojo != null) {
                List<ParkingLayersPojo> tempLayers = seatPojo.getParkingLayerses();
                if (tempLayers != null && tempLayers.size() > 0) {
                    currentlayers = tempLayers.get(currentFloor);
                    tranRecord.setParkingOpenTime(seatPojo.getOpeningBegin());
                    tranRecord.setParkingCloseTime(seatPojo.getOpeningEnd());
                    getParkingCeng(tempLayers);
                    LoadZip();
                } else {
                    getDataFail(R.string.no_parking_map);
                }

            } else {
                getDataFail(R.string.no_parking_map);
            }

        } else {
            dismissLoadingDL();
            ResultPojo respon = JsonUtil.getRes(json, JsonDataPojo.class);
            if (respon != null) {
                errorCue(respon.getDesc());
            }
        }
    }

    private void getParkingCeng(List<ParkingLayersPojo> tempLayers) {
        floors = new ArrayList<>();
        for (ParkingLayersPojo layersPojo : tempLayers) {
            floors.add(layersPojo.getName());
        }


        // floors.get(0) is reached only with a non-empty layer list, because getResultParkInfor
        // checks this first.
        base_text_below.setText(tranRecord.getPlName() != null ? tranRecord.getPlName() : floors.get(0));
    }

    /**
     * With isUpdateMap set there are three outcomes: a matching cached version goes straight to
     * getPicFromDB, a usable archive name starts a download, and an empty or non-.zip name shows
     * the no-map message. judgeDownloadZip must run first, since it sets the map size and the
     * paths the others use.
     */
    private void LoadZip() {
        if (isUpdateMap) {
            boolean updataPic = judgeDownloadZip();
            LogUtil.e("pathPic", updataPic + "");
            if (!updataPic) {
                if (downloadZipName != null && !downloadZipName.isEmpty()) {
                    downLoadMap();
                } else {
                    getDataFail(R.string.no_parking_map);
                }
            } else {
                getPicFromDB();
            }
        } else {
            addMarks();
        }

    }

    /**
     * Each entry in the unpacked folder except .txt files is taken as one detail level named by
     * its number, and its tiles are read through a path with two %d placeholders that the tile
     * view fills per tile. An entry name that is not a decimal integer makes Integer.parseInt
     * throw. An empty or unreadable folder goes to unZipDownDeal.
     */
    private void getPicFromDB() {
        File curParkpicFile = new File(unCompressZipPath);
        String[] zenggfenpath = curParkpicFile.list();
        LogUtil.e("getPicFromDB", (zenggfenpath == null ? 0 : zenggfenpath.length) + "");
        if (zenggfenpath != null && zenggfenpath.length > 0) {
            for (String level : zenggfenpath) {
                if (!level.contains(".txt")) {
                    mTileView.addDetailLevel(getDetailLevel(level), unCompressZipPath + "/" + level + "/%d_%d.jpg");
                    LogUtil.e("mTileView", getDetailLevel(level) + "," + unCompressZipPath + "/" + level + "/%d_%d.jpg");
                }
            }
            addMarks();
        } else {
            unZipDownDeal();
        }
    }

    /**
     * With downLoadNum at 0, the first call deletes the archive and downloads it again, and the
     * second call in the same load reports the unzip failure, so one bad archive costs at most one
     * retry.
     */
    private void unZipDownDeal() {
        downLoadNum++;
        if (downLoadNum == 1) {
            FileUtil.deleteFile(downloadZipPath);
            downLoadMap();
        } else {
            getDataFail(R.string.uncompress_false);
        }
    }

    /**
     * Maps a folder name to a tile scale: 250 gives 0.25, 500 gives 0.5, 1000 gives 1, and any
     * other number, such as 125, gives 0.15.
     */
    private float getDetailLevel(String level) {
        float leval;
        switch (Integer.parseInt(level)) {
            case 250:
                leval = 0.25f;
                break;
            case 500:
                leval = 0.5f;
                break;
            case 1000:
                leval = 1f;
                break;
            default:
                leval = 0.15f;
                break;
        }
        return leval;
    }

    /**
     * Needs initTile to have sized the map first. Each seat becomes an ImageView whose background
     * depends on its type and state, rotated by its direction, placed at its position cast to int
     * and recorded in clickMapResult.
     */
    private void addMarks() {
        // 添加图层绘制车位
        if (currentlayers != null) {
            positions = currentlayers.getParkingPositions();


            if (positions != null && positions.size() > 0) {
                clickMapResult = new HashMap<View, ParkingPosition>();
                for (ParkingPosition position : positions) {
                    ImageView icon = new ImageView(this);
                    icon.setBackgroundResource(BitmapUtil.choiceParkingType(position.getType(), position.getState()));

                    //setRotation设置图标旋转角度
                    icon.setRotation(position.getDirection());

                    // 添加到Map里面去
                    mTileView.addMarker(icon, 84, 174, (int) position.getPositionX(), (int) position.getPositionY());
                    clickMapResult.put(icon, position);
                }
                // 调整tileImage的显示位置
                frameTo(0.5, 0.5);
            }
        }
        // The loading dialog is closed even when the layer has no seats.
        dismissLoadingDL();
    }


    /**
     * Uses the first map of the current layer: it sizes the tile view, then derives the archive's
     * local paths and compares the unpacked version.txt with the map's version. For a path
     * maps/p1.zip, namePath is p1.zip, downloadZipPath is COMMON_DOWNLOAD_PATH plus /p1.zip and
     * unCompressZipPath is DOWNLOAD_PATH_PIC plus /p1. A missing file or a differing version
     * returns false, and a read error is logged and also returns false. A layer without maps
     * leaves downloadZipName as it was.
     */
    private boolean judgeDownloadZip() {
        boolean ispic = false;
        List<ParkingMap> tempMaps = currentlayers.getParkingMaps();
        if (tempMaps != null && tempMaps.size() > 0) {
            ParkingMap acParkingMap = tempMaps.get(0);
            int width_map = acParkingMap.getWidth();
            int heigth_map = acParkingMap.getHeight();
            //初始化地图
            initTile(width_map, heigth_map);
            downloadZipName = acParkingMap.getPath();
            LogUtil.e("downloadZipName", downloadZipName);
            if (downloadZipName != null && !downloadZipName.isEmpty()) {
                int position = downloadZipName.lastIndexOf("/");
                namePath = downloadZipName.substring(position + 1);
                String download = downloadZipName.substring(position);
                if (download.contains(".zip")) {
                    String downloadZipFile = download.replace(".zip", "");
                    downloadZipPath = Constants.COMMON_DOWNLOAD_PATH + download; //拼接下载的地址
                    unCompressZipPath = Constants.DOWNLOAD_PATH_PIC + downloadZipFile;
                    FileUtil.mkdirsParentDir(unCompressZipPath);

                    String pathText = unCompressZipPath + "/version.txt";
                    try {
                        if (FileUtil.Exist(pathText)) {
                            String verTest = FileUtil.getTextContent(pathText);//读取版本文本
                            if (verTest.equals(acParkingMap.getVersion())) {
                                ispic = true;
                            }
                        }
                    } catch (IOException e) {
                        Log.e("judgeDownloadZip", "\u7459\uff46\u703dtext\u9351\u6d2a\u654a\u935d\ufffd");
                    }
                } else {
                    // A name without .zip is cleared, so LoadZip shows the no-map message instead
                    // of downloading.
                    downloadZipName = "";
                }
            }

        }
        return ispic;
    }

    /**
     * Sets a scale range of 2 to 5 and bounds of 0..1 on both axes; anchors of -0.5 centre each
     * marker on its point.
     */
    private void initTile(int width_map, int heigth_map) {
        mTileView.setSize(width_map, heigth_map);
        mTileView.setScaleLimits(2, 5);
        mTileView.setShouldScaleToFit(true);
        mTileView.setShouldLoopScale(true);
        mTileView.setShouldRenderWhilePanning(true);
        mTileView.defineBounds(0, 0, 1, 1);
        mTileView.setMarkerAnchorPoints(-0.5f, -0.5f);
    }

    /**
     * When the download finishes, DownLoadListener posts 11103 to mHandle, which unzips. A null
     * request from HttpUtil.downloadFile is handled by unzipping the file already at
     * downloadZipPath right away.
     */
    private void downLoadMap() {
        LogUtil.e("Constants.BASE_FILE_URL + downloadZipName", "https://files.carlot.example/" + downloadZipName);
        if (!StringUtil.isEmpty(downloadZipName)) {
            DownloadRequest dRequest = HttpUtil.downloadFile(new DownLoadListener(), "https://files.carlot.example/" + downloadZipName, namePath, 1, 11103);
            if (dRequest == null) {
                UnZipFile();
            }
        }
    }

    /**
     * Starts from an empty target folder, either new or cleared, so tiles from an older version do
     * not mix in. UnZipFolder can post FileUtil.UNZIP_FAILED to mHandle, and a thrown exception
     * shows the unzip failure message. getPicFromDB then reads the levels, or triggers the single
     * retry if there are none.
     */
    private void UnZipFile() {
        if (!FileUtil.Exist(unCompressZipPath)) {
            new File(unCompressZipPath).mkdirs();
        } else {
            FileUtil.deleteFile(unCompressZipPath);
        }
        try {
            FileUtil.UnZipFolder(downloadZipPath, unCompressZipPath, mHandle);
            getPicFromDB();
        } catch (Exception e) {
            getDataFail(R.string.uncompress_false);
        }
    }

    /**
     * Reply to the record lookup made for seats in state 4. A parsed record opens ReserveDetailUI
     * headed for payment, and a failed reply or a missing record falls back to the seat dialog.
     */
    private void getRecordResult(String json) {
        if (JsonUtil.checkSuccess(json, JsonDataPojo.class)) {
            RecordPojo mRecord = JsonUtil.getData(json, RecordPojo.class);
            if (mRecord != null) {
                Bundle chooseBundle = new Bundle();
                // 将预定详细信息传到预定的页面
                chooseBundle.putSerializable("record", mRecord);
                // 默认为进入支付页面
                chooseBundle.putBoolean("pay_to", true);
                IntentUtil.sendIntent(this, ReserveDetailUI.class, chooseBundle);
            } else {
                clickParkingSeatBack();
            }
        } else {
            clickParkingSeatBack();
        }
    }

    /**
     * The dialog is built once with the car park's card type, so seatPojo must already be loaded;
     * this holds because markers exist only after it is parsed. Each call refreshes the dialog
     * with the selected seat and the logo.
     */
    private void clickParkingSeatBack() {

        if (seatDialog == null) {

            seatDialog = new ParkingDetailSeatDialog(this, R.style.dialogtou, seatPojo.getCardType());
            seatDialog.inputListener(new OnbackSeat());
            DialogUtil.setDialogPosition(seatDialog, -20, Gravity.BOTTOM);
        }
        seatDialog.inputRes(mPosition, tranRecord.getLogoPath());
        if (!seatDialog.isShowing()) {
            DialogUtil.openOrCloseDialog(true, this, seatDialog);
        }
    }

    /**
     * Completes the shared booking record with the selected seat, the times and costs from the
     * dialog and the floor name currently shown, then opens payment with detail_type 1 and closes
     * the seat dialog. The second element from getParkingTypeById is used as a string resource id
     * for the type name.
     */
    private void toReservePay(String beginTime, String endTime, double payCost,
                              double priceDrift) {
        // 车位的类型
        String code = mPosition.getName();
        int[] parkingType = CommonUtil.getParkingTypeById(mPosition.getType());
        String psTypeName = getResources().getString(parkingType[1]);

        // 将车位信息写入预订记录
        tranRecord.setPaId(park_id);
        tranRecord.setBeginTime(beginTime);
        tranRecord.setEndTime(endTime);
        tranRecord.setTotalCost(payCost);
        tranRecord.setPrice_drift(priceDrift);
        tranRecord.setPsId(mPosition.getId());
        tranRecord.setPsName(code);
        tranRecord.setPsType(mPosition.getType());
        tranRecord.setPsTypeName(psTypeName);

        Bundle chooseBundle = new Bundle();
        tranRecord.setPlName(base_text_below.getText().toString());
        chooseBundle.putSerializable("record", tranRecord);
        chooseBundle.putInt("detail_type", 1);
        Intent intent = new Intent(this, PaymentUINew.class);
        intent.putExtras(chooseBundle);
        startActivity(intent);
        DialogUtil.openOrCloseDialog(false, this, seatDialog);
    }

    /**
     * Built once and placed just under the title bar, offset from the top by the title bar's
     * height minus the status bar height. Floor names are passed on every open.
     */
    private void showDialog() {
        if (choiceDialog == null) {
            choiceDialog = new ParkingDetailChoiceDialog(this, R.style.dialogtou);
            choiceDialog.inputOnBack(new ChoiceFloorBack());
            DialogUtil.setDialogPosition(choiceDialog, base_top.getHeight() - SystemUtil.getStatusBarHeight(this), Gravity.TOP);
        }
        choiceDialog.inputRes(floors);
        if (!choiceDialog.isShowing()) {
            DialogUtil.openOrCloseDialog(true, this, choiceDialog);
        }
    }


    /**
     * Clears markers and tiles before reloading, and resets the archive name and the retry count
     * so the new floor's map is judged and downloaded afresh. The caller sets isUpdateMap first so
     * the tiles are rebuilt.
     */
    private void changeFloor() {
        List<ParkingLayersPojo> tempLayers = seatPojo.getParkingLayerses();
        ParkingLayersPojo tempLayer = tempLayers.get(currentFloor);
        if (tempLayer != null) {
            currentlayers = tempLayer;
            mTileView.removeAllMarkerAndMap();
            downloadZipName = "";
            downLoadNum = 0;
            LoadZip();
        }
    }


    @Override
    public void manageAllClickEvents(View v) {
        // Clicks are handled only when CommonUtil.isFastDoubleClick returns true.
        if (v != null && CommonUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.icon_help:
                    showDialog();
                    break;
                case R.id.ll_click_look:
                    clickMissOrShow(true);
                    break;
                case R.id.ll_parking_pic:
                    clickMissOrShow(false);
                    break;
            }
        }
    }


    /**
     * true slides the picture panel from minus its height to 0, and false slides it from 0 back
     * up; with a 300 px panel, showing animates from -300 to 0. The visible panel and the look
     * button are never clickable at the same time.
     */
    private void clickMissOrShow(boolean hasShow) {
        int start = hasShow ? (0 - ll_parking_pic.getHeight()) : 0;
        int end = hasShow ? 0 : (0 - ll_parking_pic.getHeight());
        CommonUtil.objectAnima(ll_parking_pic, start, end);
        ll_parking_pic.setClickable(hasShow);
        ll_click_look.setClickable(!hasShow);
    }


    // 发送失败信息
    private void getDataFail(int res) {
        dismissLoadingDL();
        errorCue(res);
    }


    /**
     * Seats in state 2 or 3 cannot be selected. For others, the previous highlight is undone
     * before the new one is saved and drawn, so at most one marker shows the selected image. Seats
     * in state 4 look up their record first, and all others open the seat dialog directly.
     */
    private MarkerLayout.MarkerTapListener mMarkerTapListener = new MarkerLayout.MarkerTapListener() {
        @Override
        public void onMarkerTap(View view, int x, int y) {
            ImageView v = null;
            if (view instanceof ImageView) {
                v = (ImageView) view;
            }
            if (v != null) {
                ParkingPosition cP = clickMapResult.get(v);
                if (cP != null) {
                    if (cP.getState() == 2 || cP.getState() == 3) {
                        errorCue(R.string.parking_unable_trouble);
                    } else {
                        mPosition = cP;
                        if (lastImage != null) {
                            lastImage.setBackground(lastDrawable);
                        }
                        ImageView ivcar = (ImageView) view;
                        // 保存车位原来的背景，用于还原
                        lastDrawable = ivcar.getBackground();
                        ivcar.setBackgroundResource(R.drawable.taking_car_select);
                        lastImage = ivcar;
                        if (mPosition.getState() == 4) {
                            // The reply returns under what 10000026 and is handled by
                            // getRecordResult.
                            ApiUtil.recordById(new RequestResult(), mACache.getAsString("token"), mPosition.getId(), 10000026);
                        } else {
                            clickParkingSeatBack();
                        }
                    }
                }
            }
        }

        @Override
        public void onAddMark() {

        }
    };

    // 选择车位的回调
    public class OnbackSeat implements ParkingDetailSeatDialog.OnBackParkingDetailSeat {

        @Override
        public void errorBack(Throwable error) {
            // A null error means the chosen period is too long; other errors go to baseHanler as
            // what 0.
            if (error == null) {
                errorCue(R.string.reserve_time_too_long);
            } else {
                HandleUtil.sendMessage(baseHanler, error, 0);
            }
        }

        @Override
        public void waitBack(boolean isValue) {
            // false means the cost for the chosen time could not be obtained.
            if (!isValue) {
                errorCue(R.string.parking_unable_getcost);
            }
        }

        @Override
        public void reserveTime(String beginTime, String endTime, double payCost, double priceDrift) {
            toReservePay(beginTime, endTime, payCost,
                    priceDrift);
        }

        @Override
        public void IntentParkingChargingRule() {
            // Opens the charging rules page for the selected seat, with the seat id and type 2 in
            // the page query.
            Bundle mb = new Bundle();
            String webURL = String.format("http://m.carlot.example//app/content/fChargeHtmlById.do?id=%s&type=%s",
                    mPosition.getId(), 2);

            Intent intent = new Intent(ParkingMapUI.this, WebUI.class);
            intent.putExtra("title", mResources
                    .getString(R.string.parking_charging_rule));
            intent.putExtra("web_url", webURL);
            startActivity(intent);
        }

        @Override
        public void intentCostExplain() {
            Intent intent = new Intent(ParkingMapUI.this, CostExplainUI.class);
            intent.putExtra("psId", mPosition.getId());
            startActivity(intent);
        }

        @Override
        public void dialogDismiss() {
            // Closing the dialog drops the highlight, so onRestart has nothing to restore.
            if (lastImage != null) {
                lastImage.setBackground(lastDrawable);
                lastImage = null;
            }
        }
    }

    // 选择楼层的回调
    private class ChoiceFloorBack implements ParkingDetailChoiceDialog.OnParkingFloorListener {
        @Override
        public void choiceFloorBack(int which) {
            // Picking the floor already shown does nothing. Otherwise the subtitle changes and
            // isUpdateMap is set again, undoing the marker-only mode left by onNewIntent, before
            // the new layer loads.
            if (which != currentFloor) {
                currentFloor = which;
                String temp = floors.get(which);
                base_text_below.setText(temp);
                isUpdateMap = true;
                changeFloor();
            }
        }

    }


    public class HandleCallBack implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Dispatches by the what code: 11102 is seat data, 11103 is a finished download,
            // 10000026 is the record lookup, and FileUtil.UNZIP_FAILED deletes the partly unpacked
            // folder before reporting. Returning true marks every message as handled here.
            switch (msg.what) {
                case 11102:
                    getResultParkInfor(msg.obj.toString());
                    break;
                // 解压失败
                case FileUtil.UNZIP_FAILED:
                    FileUtil.deleteFile(unCompressZipPath);
                    getDataFail(R.string.uncompress_false);
                    break;
                case 11103:
                    dismissLoadingDL();
                    UnZipFile();
                    break;
                case 10000026:
                    getRecordResult(msg.obj.toString());
                    break;
            }
            return true;
        }
    }

    /**
     * Shared by the seat request and the record lookup, it posts successful bodies to mHandle
     * under the request's what code. onFinish closes the loading dialog just for the record
     * lookup; for the seat request the dialog stays open through the download and unzip until
     * addMarks or getDataFail closes it.
     */
    public class RequestResult extends MyBaseActivity.BaseResponseListener {

        @Override
        public void onStart(int what) {
            showLoadingDL(R.string.loading_data, true);
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            HandleUtil.sendMessage(mHandle, response.get(), what);
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            dismissLoadingDL();
        }

        @Override
        public void onFinish(int what) {
            switch (what) {
                case 10000026:
                    dismissLoadingDL();
                    break;
            }
        }
    }

    /**
     * onStart swaps the loading text for the map download message. onFinish posts the what code
     * (11103) so unzipping runs through the handler, and a download error is reported as no map.
     */
    public class DownLoadListener extends MyBaseActivity.BaseDownloadListener {
        @Override
        public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
            changeContent(R.string.download_map);
        }

        @Override
        public void onDownloadError(int what, Exception exception) {
            getDataFail(R.string.no_parking_map);
        }

        @Override
        public void onCancel(int what) {
            dismissLoadingDL();
        }

        @Override
        public void onProgress(int what, int progress, long fileCount, long speed) {

        }

        @Override
        public void onFinish(int what, String filePath) {
            mHandle.sendEmptyMessage(what);
        }


    }

}
