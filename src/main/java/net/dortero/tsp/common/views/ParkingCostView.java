/*
 * Shows a parking lot's fee summary and accepted card types, and opens the lot's charging rules in
 * WebUI when the card area is tapped. mapSetRes chooses between two states. With isFree true it
 * shows the lowest price, stores the lot id and fills the tag cloud from the card types. With
 * false it changes the visibility of the cost text and tag cloud through CommonUtil and shows an
 * unknown-fee text. onClick puts the id saved by mapSetRes into the rules URL, so a tap before any
 * true call uses 0.
 */
package net.dortero.tsp.common.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.StringUtil;
import net.dortero.tsp.pojo.ParkingInfoPojo;
import net.dortero.tsp.ui.activity.WebUI;

public class ParkingCostView extends LinearLayout implements View.OnClickListener{
	
    private TextView tv_parking_cost;
    
    private TextView tv_parking_cost_content;
    
    private LinearLayout ll_cloud_view;
    
    private TagCloudView tagCloudView;
    
    protected Resources resources;

    private Context mContext;
    
    private long paId;


    public ParkingCostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.parking_cost, this);
        initRes();
    }

    public void initRes() {
    	resources = getResources();
    	tv_parking_cost = (TextView) findViewById(R.id.tv_parking_cost);
    	tv_parking_cost_content = (TextView) findViewById(R.id.tv_parking_cost_content);
    	tagCloudView = (TagCloudView) findViewById(R.id.tag_cloud_view);
    	ll_cloud_view = (LinearLayout) findViewById(R.id.ll_cloud_view);
    	ll_cloud_view.setOnClickListener(this);
    }

    /**
     * parkingInfoPojo is read only when isFree is true, so the false path never touches it.
     */
    public void mapSetRes(boolean isFree, ParkingInfoPojo parkingInfoPojo){
    	if(isFree){
    	    //如果查询到了停车费用则显示下面的布局
            CommonUtil.goneOrVisible(tv_parking_cost, 10005);
            CommonUtil.goneOrVisible(tagCloudView, 10005);
    		tv_parking_cost_content.setText(resources.getString(R.string.parking_free_content));
    		paId = parkingInfoPojo.getId();
    		tv_parking_cost.setText(String.format(resources.getString(R.string.parking_lowest_cost), String.valueOf(parkingInfoPojo.getMinPrice())));
    		// A null or empty card list still calls getCardName with an empty int array instead of
    		// skipping setTags.
    		String[] cardsStr = parkingInfoPojo.getCardType();
    		if(cardsStr != null && cardsStr.length > 0){
    		    getCardName(StringUtil.changeStringToInt(parkingInfoPojo.getCardType()));
    		}else{
    		    getCardName(new int[0]);
    		}
    	}else{
    	    //如果查询不到则什么也不显示
            CommonUtil.goneOrVisible(tv_parking_cost, 10003);
            CommonUtil.goneOrVisible(tagCloudView, 10003);
    	    tv_parking_cost_content.setText(resources.getString(R.string.parking_free_unknow));
    	}
    }
    
    //设置标签云中的卡类型
    private void getCardName(int[] cards){
    	tagCloudView.setTags(cards, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_cloud_view:
            // paId and the fixed type 1 are both formatted with %s, so an id of 42 gives
            // "id=42&type=1" in the query.
            String url = String.format("http://m.parking.example//app/content/fChargeHtmlById.do?id=%s&type=%s", paId, 1);
            //直接跳转到对应的计费规则
            Intent intent = new Intent(mContext,WebUI.class);
            intent.putExtra("title",mContext.getResources().getString(R.string.parking_charging_rule));
            intent.putExtra("web_url",url);
            mContext.startActivity(intent);
            break;

        default:
            break;
        }
    }

}
