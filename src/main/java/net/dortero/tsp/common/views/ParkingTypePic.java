/*
 * Shows a parking-type image and fixes its size at 60 by 60 pixels whenever layout params are set.
 */
package net.dortero.tsp.common.views;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ParkingTypePic extends ImageView {
	
	private LinearLayout linearLayout;
	private Context mContext;

    public ParkingTypePic(Context context) {
    	super(context);
        mContext = context;
    }
    
    /**
     * Writes the size into the params object after handing it to super, so it takes effect on the
     * next layout pass.
     */
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        params.height = 60;
        params.width = 60;
    }
}
