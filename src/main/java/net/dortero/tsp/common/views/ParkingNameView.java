/*
 * Renders a parking header that shows a name, a round logo, free and total counts, and seat type
 * tags. It has two fill modes: mapSetRes for a whole lot, with or without seat data, and
 * parkingSeatSetRes for one seat. A tap on the close button reports true to OnParkingNameListener,
 * and a tap on the count container reports false. addCardsInfor turns string codes into ints for
 * TagCloudView.
 */
package net.dortero.tsp.common.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.ImageUtil;
import net.dortero.tsp.common.utils.StringUtil;
import net.dortero.tsp.pojo.ParkingInfoPojo;
import net.dortero.tsp.pojo.ParkingPosition;

public class ParkingNameView extends RelativeLayout implements View.OnClickListener{
	private Context mContext;
	
	private TextView tv_parking_name, tv_parking_free,tv_parking_all;
	private Button btn_close;
	protected Resources resources;
	private CircleImageView circle_head;
	private TagCloudView tagCloudView;
	private LinearLayout ll_parking_num;//车位全容器
	
	protected String distanceFormat;
	
	ParkingInfoPojo infoPojo;
	
	LinearLayout.LayoutParams params;

	/**
	 * Inflating into this view lets initRes find the children with findViewById.
	 */
	public ParkingNameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		LayoutInflater.from(context).inflate(R.layout.parking_name, this);
		
		initRes();
	}
	
	public void initRes(){
		resources = getResources();
		distanceFormat = resources.getString(R.string.parking_dis);
		
		tv_parking_name = (TextView) findViewById(R.id.tv_parking_name);
		tv_parking_free = (TextView) findViewById(R.id.tv_parking_free);
		tv_parking_all = (TextView) findViewById(R.id.tv_parking_all);
		ll_parking_num = (LinearLayout) findViewById(R.id.ll_parking_num);
		ll_parking_num.setOnClickListener(this);
		
		btn_close = (Button) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(this);
		
		circle_head = (CircleImageView) findViewById(R.id.circle_head);
		tagCloudView = (TagCloudView) findViewById(R.id.tag_cloud_view);
	}
	
	/**
	 * With seat data it shows the tags, the logo or the default image, and the free and total
	 * counts, then replaces the tags from the lot's seat types. Without it, it shows the default
	 * image, a blank free count and an unknown total.
	 */
	public void mapSetRes(boolean bln,ParkingInfoPojo infoPojo){
		this.infoPojo = infoPojo;
		tv_parking_name.setText(infoPojo.getName());
		if(bln){//有返回车位信息
			CommonUtil.goneOrVisible(tagCloudView, 10005);
			String path = infoPojo.getLogoPath();
			// With an empty path no load starts and the circle shows the default image.
			if(path!=null&&!path.isEmpty()){
				ImageUtil.displayImage(ImageLoader.getInstance(), circle_head, "https://files.parking-service.example/"+path);
			}else{
				// Cancelling first stops a load still running for an earlier lot from overwriting
				// the default image.
				ImageLoader.getInstance().cancelDisplayTask(circle_head);
				circle_head.setImageResource(R.drawable.head_img_default);
			}
			tv_parking_free.setText(String.valueOf(infoPojo.getSurplusLotNum()));
			tv_parking_all.setText(String.format(resources.getString(R.string.parking_num), infoPojo.getTotalLotNum()));
			
			String[] cards = infoPojo.getSeatType();
			addCardsInfor(cards,true);
			
		}else{//无返回车位信息
			circle_head.setImageResource(R.drawable.head_img_default);
			tv_parking_free.setText("");
			CommonUtil.goneOrVisible(tagCloudView, 10003);
			tv_parking_all.setText(resources.getString(R.string.parking__unknow));
		}
	}
	
	/**
	 * Falls back to the lot logo parkLogo when the seat has no logo of its own. The free count is
	 * cleared, and the total slot shows the type label at index 1 of the array for the seat type.
	 */
	public void parkingSeatSetRes(ParkingPosition position,String parkLogo){
		String path = position.getLogoPath();
		if(path==null||path.isEmpty()){
			ImageUtil.displayImage(ImageLoader.getInstance(), circle_head, "https://files.parking-service.example/"+parkLogo);
		}else{
			ImageUtil.displayImage(ImageLoader.getInstance(), circle_head, "https://files.parking-service.example/"+path);
		}
		tv_parking_free.setText("");
		tv_parking_name.setText(position.getName());
		int res[] = CommonUtil.getParkingTypeById(position.getType());
		tv_parking_all.setText(resources.getString(res[1]));
	}
	
	private OnParkingNameListener parkingNameListener;
	
	/**
	 * Must be set before the first click, since onClick calls it without a check.
	 */
	public void inputLis(OnParkingNameListener lis){
		this.parkingNameListener = lis;
	}
	
	/**
	 * A null or empty array still calls setTags with an empty array, so old tags are replaced. bln
	 * is passed through.
	 */
	public void addCardsInfor(String[] cards,boolean bln){
		if(cards!=null&&cards.length>0){
			int res[] = StringUtil.changeStringToInt(cards);
			tagCloudView.setTags(res,bln);
		}else{
			int res[] = new int[0];
			tagCloudView.setTags(res,bln);
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			parkingNameListener.colseCallBack(true);
			break;
		case R.id.ll_parking_num:
			parkingNameListener.colseCallBack(false);
			break;
		}
	}

	public interface OnParkingNameListener {
		public void colseCallBack(boolean bln);
	}
}
