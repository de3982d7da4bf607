/*
 * Shows the live seat state of one parking area and lists the free and total seats for each seat
 * type. The caller passes the area id, its starting counts and a starting usage value as intent
 * extras. The activity colours the header from that value and posts one request. The reply is
 * handed to the main thread through mHandler and then recolours the header and fills or refreshes
 * the list. Pull-to-refresh repeats the request. On exit, the activity sets result code 1 when the
 * counts from the reply differ from the starting counts.
 */
package net.dortero.tsp.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectResource;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.adapter.DeclareTypeAdapter;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.HttpUtil;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.common.utils.LogUtil;
import net.dortero.tsp.common.utils.StringUtil;
import net.dortero.tsp.common.views.PullToRefreshView;
import net.dortero.tsp.interfaces.OnRefreshListener;
import net.dortero.tsp.pojo.ParkingDeclarePojo;
import net.dortero.tsp.pojo.json.JsonDataPojo;
import net.dortero.tsp.pojo.json.ParkingDeclareTempPojo;
import net.dortero.tsp.pojo.json.ParkingDeclareTypesPojo;
import net.dortero.tsp.ui.base.MyBaseActivity;

/**
 * 停车泊位声明
 */
public class SeatDeclareUI extends MyBaseActivity implements OnRefreshListener {

    @InjectResource(string = R.string.parking_declare)
    private String parking_declare;
    @InjectResource(color = R.color.green)
    private Integer green;
    @InjectResource(color = R.color.orange)
    private Integer orange;
    @InjectResource(color = R.color.red)
    private Integer red;

    @InjectView(id = R.id.type_list)
    private ListView type_list;

    @InjectView(id = R.id.base_top)
    private View base_top;
    @InjectView(id = R.id.tv_parking_state_color)
    private TextView tv_parking_state_color;

    /**
     * The click is routed by name to manageAllClickEvents, and the view is looked up inside
     * base_top rather than the whole layout.
     */
    @InjectView(click = "manageAllClickEvents", id = R.id.title_return, inView = "base_top")
    private ImageView base_return;
    @InjectView(id = R.id.title_text, inView = "base_top")
    private TextView base_text;

    @InjectView(id = R.id.custom_parking_type_pull)
    private PullToRefreshView mRefreshView;// 自定义滑动刷新
    @InjectView(id = R.id.no_yet)
    private LinearLayout emptyLayout;

    private DeclareTypeAdapter mAdapter;

    /**
     * Holds the latest parsed reply; it stays null until a successful reply parses, so the return
     * button only compares counts after that.
     */
    private ParkingDeclarePojo declarePojo;
    /**
     * Area id read from the extras and sent with every request; it stays 0 when no extras were
     * given.
     */
    private long paId;
    /**
     * 第一次进入时的总车位
     */
    private int totalNum;
    /**
     * 第一次进入时的剩余车位
     */
    private int surplusLotNum;
    /**
     * 是否是第一次进入
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parking_declare);
        getData();
        setTitle(base_top);
    }

    private void getData() {

        // Update mode is turned off before any load; the refresh listener itself is only attached
        // later, in showData.
        mRefreshView.setIsUpdate(false);
        base_text.setText(parking_declare);
        // The empty view is shown first and hidden only once a reply yields at least one seat
        // type.
        emptyLayout.setVisibility(View.VISIBLE);

        Bundle bundle = getIntent().getExtras();
        // Without extras no request is made, so the screen keeps the default title and the empty
        // view.
        if (bundle != null) {
            paId = bundle.getLong("paId");
            totalNum = bundle.getInt("totalLotNum");
            surplusLotNum = bundle.getInt("surplusLotNum");
            double dUse = bundle.getDouble("dUse");
            // The caller's usage value colours the header at once, before the network reply
            // replaces it.
            setColor(dUse);
            requestParkingSeatState();
        }

    }

    private void requestParkingSeatState() {
        Request<String> request = NoHttp.createStringRequest("https://api.seatservice.example/api/app/park/fParkSeatState",
                RequestMethod.POST);
        request.add("paId", paId);
        // The reply comes back on the listener below and is re-posted with the same code 11104, so
        // handling happens in ParkingSeatStateHandle.
        HttpUtil.sendRequest(this, request, new ParkingSeatStateListener(), 11104);
    }

    public class ParkingSeatStateListener extends BaseResponseListener {

        @Override
        public void onSucceed(int what, Response response) {
            // The raw response string is forwarded to mHandler, so ResultParkingSeatState runs on
            // the thread that owns the handler.
            HandleUtil.sendMessage(mHandler, response.get(), 11104);
        }
    }

    /**
     * 处理停车场车位状态结果
     */
    private void ResultParkingSeatState(String result) {
        if (JsonUtil.checkSuccess(result, JsonDataPojo.class)) {
            declarePojo = JsonUtil.getParkingDeclare(result, ParkingDeclarePojo.class);
            if (declarePojo == null) {
                return;
            }

            // The usage value is rebuilt from the reply's free and total counts by
            // StringUtil.getTwo, so the header colour follows the server rather than the extras.
            double dUse = StringUtil.getTwo(declarePojo.getSurplusLotNum(), declarePojo.getTotalLotNum(), 2);
            setColor(dUse);
            List<ParkingDeclareTempPojo> pojoTemps = inputRes();

            // An empty type list leaves whatever rows are already shown in place.
            if (pojoTemps != null && pojoTemps.size() > 0) {
                if (emptyLayout.isShown()) {
                    emptyLayout.setVisibility(View.GONE);
                }

                showData(pojoTemps);
            }
        }

    }

    /**
     * 将各车位类型转换为显示用数据
     */
    private List<ParkingDeclareTempPojo> inputRes() {
        // Returns an empty list, never null, when the reply has no types.
        List<ParkingDeclareTempPojo> declareTempPojos = new ArrayList<ParkingDeclareTempPojo>();
        List<ParkingDeclareTypesPojo> typesPojos = declarePojo.getTypes();
        if (typesPojos != null && typesPojos.size() > 0) {
            for (int i = 0; i < typesPojos.size(); i++) {
                ParkingDeclareTempPojo tempPojo = new ParkingDeclareTempPojo();
                ParkingDeclareTypesPojo pojo = typesPojos.get(i);
                // The pair looked up from the seat type gives the icon at index 0 and the name
                // string resource at index 1.
                int[] resValues = CommonUtil.getParkingTypeById(pojo.getSeatType());
                tempPojo.setName(mResources.getString(resValues[1]));
                // For example, 3 free of 10 seats becomes "3 / 10".
                String value = pojo.getSeatSurplusNum() + " / " + pojo.getSeatTotalNum();
                tempPojo.setSeatNum(value);
                tempPojo.setImageId(resValues[0]);
                declareTempPojos.add(tempPojo);
            }
        }

        return declareTempPojos;

    }

    /**
     * 显示数据
     */
    private void showData(List<ParkingDeclareTempPojo> pojoTemps) {

        // The first set of data creates the adapter and enables pull-to-refresh; later replies
        // only swap the adapter's rows.
        if (isFirst) {
            isFirst = false;
            mRefreshView.setRefreshListener(this);// 刷新
            mAdapter = new DeclareTypeAdapter(SeatDeclareUI.this, pojoTemps);
            type_list.setAdapter(mAdapter);
        } else {
            mAdapter.refreshData(pojoTemps);
        }
    }

    /**
     * Created with the activity, so it delivers messages on the thread the activity was built on.
     */
    private Handler mHandler = new Handler(new ParkingSeatStateHandle());

    public class ParkingSeatStateHandle implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 11104:
                    ResultParkingSeatState(msg.obj.toString());
                    break;

                default:
                    break;
            }
            return true;
        }
    }

    /**
     * 设置剩余百分比的颜色
     * <p>
     * (0.5,1] 绿色，(0.2,0.5] 橙色，[0,0.2] 红色，其余默认绿色
     */
    private void setColor(double dUse) {
        int color = mResources.getColor(R.color.green);
        String label = mResources.getString(R.string.parking_enough);
        // Worked cases: 0.8 stays green with the enough label, 0.35 turns orange, 0.1 turns red.
        // Values above 1 or below 0 fall through and keep green with the enough label.
        if (dUse > 0.5 && dUse <= 1.0) {
            // 车位充足，保持默认的绿色
        } else if (dUse > 0.2 && dUse <= 0.5) {
            color = mResources.getColor(R.color.orange);
            label = mResources.getString(R.string.parking_intension);
        } else if (dUse <= 0.2 && dUse >= 0) {
            color = mResources.getColor(R.color.red);
            label = mResources.getString(R.string.parking_almost_full);
        }
        // The header bar and the state label share one colour.
        base_top.setBackgroundColor(color);
        tv_parking_state_color.setBackgroundColor(color);
        tv_parking_state_color.setText(label);
    }

    @Override
    public void manageAllClickEvents(View v) {
        // Clicks go on only when CommonUtil.isFastDoubleClick returns true.
        if (v == null || !CommonUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.title_return:
                if (declarePojo != null) {
                    // For example, entering with 50 total and 12 free and leaving with a reply of
                    // 50 and 9 sets result code 1. Without any reply, no result is set.
                    if (declarePojo.getTotalLotNum() != totalNum || declarePojo.getSurplusLotNum() != surplusLotNum) {
                        setResult(1);
                    }
                }
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    public void onRefresh(PullToRefreshView view) {
        LogUtil.e("\u93c7\u5b58\u67ca\u93c1\u7248\u5d41\u935f\ufffd \u951b\u5c84\u5678\u93c2\u677f\u59de\u675e\u6212\u8151",
                "lalalalalalla");
        // The header is marked complete right away; the new data arrives later through mHandler
        // and the adapter is refreshed then.
        requestParkingSeatState();
        mRefreshView.onHeaderRefreshComplete();
    }

    /**
     * Footer loading has no action here; the list is not paged.
     */
    @Override
    public void onLoading(PullToRefreshView view) {

    }
}
