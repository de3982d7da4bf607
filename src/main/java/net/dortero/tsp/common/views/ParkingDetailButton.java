/*
 * A Button used as a selectable chip. It is built in code with its text, a fixed text size and
 * padding, and switches between a gray idle look (initColor) and a blue-gray selected look
 * (changeColor). Its constructor is package-private, so only classes in this package can create
 * it.
 */
package net.dortero.tsp.common.views;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;

import net.dortero.tsp.R;

public class ParkingDetailButton extends Button{
	
    /**
     * setTextSize(float) reads this as scaled pixels, while setPadding takes raw pixels, so the
     * padding does not scale with screen density.
     */
    private static int TEXT_SIZE = 16;
    
    private static int PADDING_TOP = 3;
    
    private static int PADDING_BOTTOM = 3;
    
    private static int PADDING_LEFT = 15;
    
    private static int PADDING_RIGHT = 15;

	private Resources resources;
	
	private Context mContext;

	ParkingDetailButton(Context context, String text) {
		super(context);
		mContext =context;
		resources = context.getResources();
		setQulity(text);
	}
	
	private void setQulity(String text){
		setText(text);
		setTextSize(TEXT_SIZE);
		setPadding(PADDING_LEFT, PADDING_TOP, PADDING_RIGHT, PADDING_BOTTOM);
		initColor();
	}
	
	public void initColor(){
		setTextColor(resources.getColor(R.color.black));
		setBackground(resources.getDrawable(R.drawable.gray));
	}
	
	public void changeColor(){
		setTextColor(resources.getColor(R.color.white));
		setBackground(resources.getDrawable(R.drawable.shape_bluegray_160));
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		setGravity(Gravity.CENTER);
	}

}
