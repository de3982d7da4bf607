/*
 * Shows a compound reserve button, built from an inflated layout that holds an icon, a label and a
 * clickable container. Callers switch its look with ourPoarking or initSeatType, and taps on the
 * container are passed to the callback set through inputListener. That callback has to be
 * registered before a tap arrives, because onClick calls it directly.
 */
package net.dortero.tsp.common.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.CommonUtil;

public class ReserveOneButton extends LinearLayout implements View.OnClickListener {
    private ImageView iv_reserve_pic;
    private TextView tv_reserve_content;
    private LinearLayout ll_reserve_listener;
    private int gray, blue, orange;
    private Resources resources;
    private OnReserveBtnListener reserveBtnListener;
    public interface OnReserveBtnListener{
        public void reserveBtnBack();
    }
    public void inputListener(OnReserveBtnListener reserveBtnListener){
        this.reserveBtnListener=reserveBtnListener;
    }

    public ReserveOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this with attachToRoot true makes the layout's views children of this
        // LinearLayout, so findViewById in initRes can find them.
        LayoutInflater.from(context).inflate(R.layout.parking_one_buttom, this, true);
        // Must run after the inflate above, because initRes looks up the inflated views and caches
        // the colours.
        initRes();
    }
    public void initRes (){
        resources = this.getResources();
        gray = resources.getColor(R.color.gray);
        blue = resources.getColor(R.color.blue_gray);
        orange = resources.getColor(R.color.orange);
        iv_reserve_pic = (ImageView) findViewById(R.id.iv_reserve_pic);
        tv_reserve_content = (TextView) findViewById(R.id.tv_reserve_content);
        ll_reserve_listener = (LinearLayout) findViewById(R.id.ll_reserve_listener);
        // onClick fires only while the container is clickable, and initSeatType turns that on and
        // off.
        ll_reserve_listener.setOnClickListener(this);

    }
    /**
     * The active icon and blue text need both conditions. For example, (true, 2) or (false, 1)
     * gives the normal icon and gray text.
     */
    public void ourPoarking(boolean isOneParking,int bType){
        if(isOneParking&&bType==1) {
            iv_reserve_pic.setImageDrawable(resources.getDrawable(R.drawable.tab_reserve_active));
            tv_reserve_content.setTextColor(blue);
        }else{
            iv_reserve_pic.setImageDrawable(resources.getDrawable(R.drawable.tab_reserve_normal));
            tv_reserve_content.setTextColor(gray);
        }
    }
    /**
     * content is a string resource id. When haveSeat is false the container stops being clickable,
     * so taps no longer reach the callback.
     */
    public void initSeatType (int content,boolean haveSeat){
        tv_reserve_content.setText(resources.getString(content));
        if(haveSeat) {
            tv_reserve_content.setTextColor(blue);
            CommonUtil.goneOrVisible(iv_reserve_pic, 10005);
            ll_reserve_listener.setClickable(true);
        }else
        {
            CommonUtil.goneOrVisible(iv_reserve_pic, 10003);
            tv_reserve_content.setTextColor(orange);
            ll_reserve_listener.setClickable(false);
        }
    }
    @Override
    public void onClick(View v){
        reserveBtnListener.reserveBtnBack();
    }
}
