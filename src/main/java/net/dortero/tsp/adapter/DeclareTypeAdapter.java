/*
 * Shows parking declaration types as rows with an image, a name and a seat count. Row views are
 * reused through a holder stored in each view's tag, and getView fills them from the
 * ParkingDeclareTempPojo at the given position.
 */
package net.dortero.tsp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.dortero.tsp.R;
import net.dortero.tsp.pojo.json.ParkingDeclareTempPojo;

public class DeclareTypeAdapter extends BaseAdapter<ParkingDeclareTempPojo> {

	public DeclareTypeAdapter(Context mContext,List<ParkingDeclareTempPojo> listItems) {
		super(mContext, listItems);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.parking_declare_type_pic, null);
			holder.iv_parking_type = (ImageView) convertView.findViewById(R.id.iv_parking_type);
			holder.tv_parking_type_name = (TextView) convertView.findViewById(R.id.tv_parking_type_name);
			holder.tv_parking_type_num =(TextView) convertView.findViewById(R.id.tv_parking_type_num);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A null or empty list leaves the row unfilled.
		if (null != listItems && listItems.size() > 0) {
			ParkingDeclareTempPojo parkingType = listItems.get(position);
			// imageId is used directly as a drawable resource id.
			holder.iv_parking_type.setImageResource(parkingType.getImageId());
			holder.tv_parking_type_name.setText(parkingType.getName());
			// The seat count is turned into a String first, because setText with an int would take
			// it as a string resource id.
			holder.tv_parking_type_num.setText(String.valueOf(parkingType.getSeatNum()));
		}
		return convertView;
	}

	/**
	 * Cached per inflated row so findViewById runs once.
	 */
	private class ViewHolder{
		ImageView iv_parking_type;
		TextView tv_parking_type_name,tv_parking_type_num;
	}
}
