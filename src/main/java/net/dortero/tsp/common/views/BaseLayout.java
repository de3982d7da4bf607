/*
 * A RelativeLayout base that keeps its context and resources and loads the parking distance format
 * string at construction, so subclasses can format distances with it. Clicks reach an empty
 * handler that subclasses can override.
 */
package net.dortero.tsp.common.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import net.dortero.tsp.R;

public class BaseLayout extends RelativeLayout implements View.OnClickListener {
	protected Context mContext;
	protected String distanceFormat;
	protected Resources resources;

	public BaseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initRes();
	}

	public void initRes() {
		resources = getResources();
		distanceFormat = resources.getString(R.string.parking_dis);
	}

	@Override
	public void onClick(View view) {

	}
}
