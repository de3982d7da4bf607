/*
 * Shows a parking place's charging rules as a list of up to three titled entries: reservation
 * price periods, premium pricing and reservation time limits. init reads the "psId" extra and,
 * when it is positive, requests the charging strategies through ApiUtil. The response reaches
 * mHandler via MyResponseListener, and MycallBack routes it to resultCostExplain. dealData then
 * builds the entries from each type-2 strategy, with premiumDeal sorting and formatting the
 * premium pairs, and addContent drops any entry left without content before the adapter is set.
 */
package net.dortero.tsp.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectResource;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.adapter.ChargingAdapter;
import net.dortero.tsp.common.utils.ApiUtil;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.common.utils.StringUtil;
import net.dortero.tsp.pojo.ChargingStrategyPojo;
import net.dortero.tsp.pojo.PeriodsPojo;
import net.dortero.tsp.pojo.json.ChargingPojo;
import net.dortero.tsp.pojo.json.JsonDatasPojo;
import net.dortero.tsp.ui.base.MyBaseActivity;

/**
 * 费用说明界面
 */
public class CostExplainUI extends MyBaseActivity{
    @InjectView(id = R.id.type_list)
    private ListView type_list;
    @InjectResource(string = R.string.no_yijia)
    private String no_yijia;
    /**
     * Filled only through addContent, in the order reservation, premium, time limit, and then
     * handed to ChargingAdapter.
     */
    List<ChargingPojo> chargingPojos = new ArrayList<ChargingPojo>();
    /**
     * Network results are passed through this handler so that MycallBack, not the listener,
     * updates the list.
     */
    private Handler mHandler = new Handler(new MycallBack());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cost_explain);
        init();

    }

    /**
     * 初始化
     */
    private void init() {
        setTitle(baseLayout);
        topTV.setText(mResources.getString(R.string.cost_declare));
        Bundle extras = getIntent().getExtras();
        // Without extras, or with a "psId" of zero or less, no request is sent and the list stays
        // empty.
        if(null != extras){
        	long psId = extras.getLong("psId");
        	if(psId >0){
        		requestCostExplain(psId);
        	}
        }
    }

    /**
     * 请求费用说明信息
     */
    private void requestCostExplain(long psId) {

        // The listener's onSucceed forwards the body, so parsing happens later in
        // MycallBack.handleMessage.
        ApiUtil.requestChargingStrategy(new MyResponseListener(), psId, 2);
    }

    /**
     * 处理费用说明结果
     */
    private void resultCostExplain(String json){
        if (JsonUtil.checkSuccess(json, JsonDatasPojo.class)) {
            List<ChargingStrategyPojo> chargingStrategyPojos = JsonUtil.getChargingStrategy(json,
                    ChargingStrategyPojo.class);
            // A successful reply with no strategies leaves the list without an adapter.
            if (null != chargingStrategyPojos && chargingStrategyPojos.size() > 0) {
                dealData(chargingStrategyPojos);
            }
        } else {
            errorCue(JsonUtil.getDesc(json, JsonDatasPojo.class));
        }
    }

    /**
     * 提取不同类型的收费提示
     */
    private void dealData(List<ChargingStrategyPojo> chargingStrategyPojos) {

        // 预约收费内容
        ChargingPojo periodPojo = new ChargingPojo();
        periodPojo.setChargingType(mResources.getString(R.string.reserve_charging));

        // 一价收费内容
        ChargingPojo feePojo = new ChargingPojo();
        feePojo.setChargingType(mResources.getString(R.string.reserve_fee_yijia));
        
        // 预约时长限制内容
        ChargingPojo timePojo = new ChargingPojo();
        timePojo.setChargingType(mResources.getString(R.string.reserve_time_limit));
        
        // Each type-2 strategy overwrites the three contents, so when several match, the last
        // one's values are shown.
        for (ChargingStrategyPojo strategy : chargingStrategyPojos) {
            // 获取泊车收费
            if (strategy.getType() == 2) {
                StringBuffer timeSb = new StringBuffer();
                // 最短时间的提示
                long min = strategy.getMinTime();
                long max = strategy.getMaxTime();
                // The minimum and maximum hints are each added only when greater than zero; if
                // both are zero or less, the content is an empty string and addContent skips the
                // entry.
                if (min > 0) {
                    timeSb.append(String.format(mResources.getString(R.string.parking_reserve_short), strategy
                            .getMinTime())+"\n");
                }
                // 最长时间的提示
                if (max > 0) {
                    timeSb.append(String.format(mResources.getString(R.string
                            .parking_reserve_long), strategy.getMaxTime()));
                }
                timePojo.setContent(timeSb.toString());

                // 比价收费信息
                String yijia = strategy.getDrift();
                // For type-2 strategies the premium entry always gets content: the formatted text,
                // or no_yijia when the drift string is null or empty, or when formatting yields
                // nothing.
                if (null != yijia && ! yijia.isEmpty()) {
                    // 获取一价信息
                    StringBuffer yijiaSb = premiumDeal(yijia);
                    // 设置一价信息
                    if (!yijiaSb.toString().isEmpty()) {
                        feePojo.setContent(yijiaSb.toString());
                    } else {
                        feePojo.setContent(no_yijia);
                    }
                }else{
                	feePojo.setContent(no_yijia);
                }

                // 获取时段信息
                List<PeriodsPojo> periodsPojos = strategy.getPeriodsPojos();
                // Period content is set only for a non-empty list, so otherwise the reservation
                // entry is dropped.
                if (null != periodsPojos && periodsPojos.size() > 0) {
                    StringBuffer periodSb = new StringBuffer();
                    for(int i=0;i<periodsPojos.size();i++){
                    	PeriodsPojo periodsPojo = periodsPojos.get(i);
                        periodSb.append(periodsPojo.getBeginTime() + " -- " + periodsPojo.getEndTime() + "     "
                                + periodsPojo.getPrice() + mResources.getString(R.string.yuan) +
                                CommonUtil.getUnit(periodsPojo.getUnit(), mResources));
                        // Newlines go only between rows, so the text ends without a trailing line
                        // break.
                        if (i!=periodsPojos.size()-1) {
                        	periodSb.append("\n");
						}
                    }
                    periodPojo.setContent(periodSb.toString());
                }
            }
        }
        // 加入列表
        addContent(periodPojo);
        // Entries whose content was never set, or is empty, are not added.
        addContent(feePojo);
        addContent(timePojo);

        // A new adapter is built on every successful response.
        type_list.setAdapter(new ChargingAdapter(this, chargingPojos));

    }

    /**
     * 将收费提示内容添加进list中,处理之前需要判断内容非空
     * @param chargingPojo
     */
    private void addContent(ChargingPojo chargingPojo) {
        // Only entries with non-null, non-empty content are kept, so the list may hold zero to
        // three entries.
        String content = chargingPojo.getContent();
        if (null != content && ! content.isEmpty()) {
            chargingPojos.add(chargingPojo);
        }
    }

    /**
     * 处理一价信息
     * 
     * @param yijia
     * @return
     */
    private StringBuffer premiumDeal(String yijia) {
        // The input is comma-separated "threshold:price" pairs; they are sorted by threshold and
        // each pair is rendered as a range up to the next threshold.
        StringBuffer yijiaSb = new StringBuffer();
        String str[] = StringUtil.getStrings(yijia, ",");
        // Bubble sort on the integer before the colon, ascending; a single pair needs no sorting.
        if (str.length > 1) {
            for (int i = 0; i < str.length - 1; i++) {
                for (int j = 0; j < str.length - i - 1; j++) {
                    String s1[] = StringUtil.getStrings(str[j], ":");
                    String s2[] = StringUtil.getStrings(str[j + 1], ":");
                    // Example: "5:-2,1:3" has 5 > 1, so the two swap and the order becomes
                    // "1:3","5:-2".
                    if (Integer.parseInt(s1[0]) > Integer.parseInt(s2[0])) {
                        String temp = str[j];
                        str[j] = str[j + 1];
                        str[j + 1] = temp;
                    }
                }
            }
        }
        for (int i = 0; i < str.length; i++) {
            String st[] = StringUtil.getStrings(str[i], ":");
            if (null != st && st.length > 0) {
                // Every pair except the last forms a range "own threshold - next threshold" using
                // its own price.
                if (i < str.length - 1) {
                    String lastStr[] = StringUtil.getStrings(str[i + 1], ":");
                    if (null != lastStr && lastStr.length > 0) {
                    	String com=mResources.getString(R.string.yijia);//高于
                    	String price = st[1];
                    	// A negative price switches the wording to the favorable string and drops
                    	// the leading minus sign; for "1:3" then "5:-2", the first line reads 1 -
                    	// 5 with the yijia wording and price 3.
                    	if (Integer.parseInt(price)<0) {//低于
                    		com = mResources.getString(R.string.favorable);
                    		price = price.substring(1);
						}
                    	yijiaSb.append(mResources.getString(R.string.parking_useable) + st[0]
                    			+mResources.getString(R.string.per)+" - "+ lastStr[0] +com+ price+mResources.getString(R.string.per)+"\n");
                    }
                } else {
                    // The last pair gets the open-ended favorable_up wording and its price as
                    // written, so "5:-2" shows -2 with its sign.
                    yijiaSb.append(mResources.getString(R.string.parking_useable) + st[0] +
                    		mResources.getString(R.string.favorable_up) +
                    		st[1]+mResources.getString(R.string.per));
                }
            }
        }
        return yijiaSb;
    }

    /**
     * 事件处理
     */
    @Override
    public void manageAllClickEvents(View v) {
        // Handling continues only when v is non-null and CommonUtil.isFastDoubleClick() returns
        // true.
        if (null == v || !CommonUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.title_return:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 网络请求结果监听处理
     */
    public class MyResponseListener extends BaseResponseListener {
        @Override
        public void onSucceed(int what, Response<String> response) {
            // Passes the response body and request code to HandleUtil.sendMessage for mHandler,
            // where msg.what selects the handling.
            HandleUtil.sendMessage(mHandler, response.get(), what);
        }
    }

    public class MycallBack implements Handler.Callback{

        @Override
        public boolean handleMessage(Message msg) {
            // Only code 11109 is acted on; other codes are consumed with no effect, since true is
            // always returned.
            switch (msg.what) {
                case 11109://收费策略
                    resultCostExplain(msg.obj.toString());
                    break;
            }
            return true;
        }
    }


}
