/*
 * Builds a bottom popup whose layout depends on isMap: a pair of map logos, or camera, photo and
 * cancel entries. Every clickable item shares the caller's listener, so the caller has to tell
 * items apart by view. The popup spans the full width, wraps its height, takes focus and has a
 * translucent background. Releasing a touch above the pop_layout panel dismisses it. setIcon
 * applies only to the map variant, because the logo views exist only there.
 */
package net.dortero.tsp.common.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.dortero.tsp.R;

public class SelectPopupWindow extends PopupWindow {

    /**
     * Set only when isMap is false; they stay null in the map variant.
     */
    private TextView btn_camera, btn_cancel, btn_photo;
    private View mMenuView;
    private boolean isMap;
    /**
     * Set only when isMap is true; setIcon dereferences both.
     */
    private ImageView baiduIV, amapIV;

    @SuppressLint("InflateParams")
    public SelectPopupWindow(Context context, View.OnClickListener itemsOnClick, boolean isMap) {
        super(context);
        this.isMap=isMap;
        /**
         * 地图与用户点的布局是不一样的，所以从此来区分
         */
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(isMap){
            // Inflated with no parent, so the XML root's own layout params are dropped; the width
            // and height are set on the popup further down instead.
            mMenuView = inflater.inflate(R.layout.navigation_popup_window, null);
            baiduIV=(ImageView) mMenuView.findViewById(R.id.baidu_logo);
            amapIV=(ImageView) mMenuView.findViewById(R.id.amap_logo);
            baiduIV.setOnClickListener(itemsOnClick);
            amapIV.setOnClickListener(itemsOnClick);
        }else{
            mMenuView = inflater.inflate(R.layout.head_popup_window, null);
            btn_camera = (TextView) mMenuView.findViewById(R.id.btn_camera);
            btn_photo = (TextView) mMenuView.findViewById(R.id.btn_photo);
            btn_cancel = (TextView) mMenuView.findViewById(R.id.btn_cancel);
            // 取消按钮
            btn_cancel.setOnClickListener(itemsOnClick);
            // 设置按钮监听
            btn_photo.setOnClickListener(itemsOnClick);
            // 设置按钮监听
            btn_camera.setOnClickListener(itemsOnClick);

        }
        // 设置SelectPopupWindow的View
        this.setContentView(mMenuView);
        // 设置SelectPopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置SelectPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置SelectPopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 设置SelectPopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.head_popup_window);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x80000000);
        // 设置SelectPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Both layouts need a pop_layout view. Its top edge inside mMenuView is the
                // boundary, so anything above it is the translucent area around the panel. For
                // example, with the top at 600, a release at y=450 dismisses and a release at
                // y=700 does not.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consuming every event, including ACTION_DOWN, keeps the rest of the gesture
                // coming to this listener, so the ACTION_UP check can run.
                return true;
            }
        });
    }
    /**
     * baiduIcon goes to the Baidu logo and amapIcon to the AMap logo. Requires isMap to have been
     * true at construction.
     */
    public void setIcon(Drawable baiduIcon,Drawable amapIcon){
        baiduIV.setImageDrawable(baiduIcon);
        amapIV.setImageDrawable(amapIcon);
    }

}
