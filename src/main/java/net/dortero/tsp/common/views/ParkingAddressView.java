/*
 * Shows one parking spot's address, type, distance and opening time in an inflated layout, and
 * passes taps on its navigation button to a registered listener. The constructor inflates the
 * layout and binds the child views through initRes, so mapSetRes can fill them only after
 * construction. mapSetRes also stores the spot's coordinates in latLng. A click on the navigation
 * button calls showPopWindow on whatever listener setListener last stored, so setListener must run
 * before the first tap.
 */
package net.dortero.tsp.common.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.CommonUtil;

public class ParkingAddressView extends RelativeLayout implements View.OnClickListener{
	
    private TextView tv_parking_add;
    
    private TextView tv_parking_type;
    
    private TextView tv_parking_dis;
    
    private TextView tv_parking_open_time;
    
    private ImageButton ib_navigation;
    
    /**
     * Coordinates from the most recent mapSetRes call; null until mapSetRes is first called.
     */
    private LatLng latLng;
    
    protected Resources resources;

    private Context mContext;


    public ParkingAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.parking_address, this);
        initRes();
    }

    private onNavigationClickListener mListener;

    public void initRes() {
    	resources = getResources();
    	tv_parking_add = (TextView) findViewById(R.id.tv_parking_add);
    	tv_parking_type = (TextView) findViewById(R.id.tv_parking_type);
    	tv_parking_dis = (TextView) findViewById(R.id.tv_parking_dis);
    	tv_parking_open_time = (TextView) findViewById(R.id.tv_parking_open_time);
    	ib_navigation = (ImageButton) findViewById(R.id.ib_navigation);
    	ib_navigation.setOnClickListener(this);
    }

    /**
     * CommonUtil.getParkingType turns type into a string resource id. The distance goes through
     * dis+"", so 1.5 becomes the text "1.5" inside the parking_dis format string.
     */
    public void mapSetRes(String add, int type, double dis, String time, LatLng latLng){
    	this.latLng = latLng;
    	tv_parking_add.setText(add);
    	tv_parking_type.setText(getResources().getString(CommonUtil.getParkingType(type)));
    	tv_parking_dis.setText(String.format(resources.getString(R.string.parking_dis), dis+""));
    	tv_parking_open_time.setText(time);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_navigation:
            mListener.showPopWindow();
        default:
            break;
        }
    }

    //定义接口
    public interface onNavigationClickListener {
        void showPopWindow();
    }

    public void setListener(onNavigationClickListener listener) {
        this.mListener = listener;
    }

}
