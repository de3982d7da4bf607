/*
 * Inflates a row that shows a parking type's icon, name and count; it is built in code through its
 * one-argument constructor. setRes looks the type up with CommonUtil.getParkingTypeById, using
 * index 0 as the icon resource and index 1 as the name resource, and shows num as plain text.
 */
package net.dortero.tsp.common.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.CommonUtil;

public class ParkingDeclareTypePic extends RelativeLayout{
	
    private ImageView iv_parking_type;
    
    private TextView tv_parking_type_name;
    
    private TextView tv_parking_type_num;
    
    private Context mContext;

    public ParkingDeclareTypePic(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.parking_declare_type_pic, this);
        initRes();
    }
    
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
    
    private void initRes(){
    	iv_parking_type = (ImageView) findViewById(R.id.iv_parking_type);
    	tv_parking_type_name = (TextView) findViewById(R.id.tv_parking_type_name);
    	tv_parking_type_num = (TextView) findViewById(R.id.tv_parking_type_num);
    }
    
    public void setRes(int type, int num){
    	// The returned array needs at least two entries, because both index 0 and index 1 are
    	// read.
    	int[] iconAndName = CommonUtil.getParkingTypeById(type);
    	iv_parking_type.setBackgroundResource(iconAndName[0]);
    	tv_parking_type_name.setText(iconAndName[1]);
    	tv_parking_type_num.setText(String.valueOf(num));
    }

}
