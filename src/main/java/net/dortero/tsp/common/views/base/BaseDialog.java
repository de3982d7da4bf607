/*
 * Template for the app's dialogs. onCreate calls setUI, which inflates the subclass layout and
 * then applies the subclass's animation, gravity, width and height to the dialog window. After
 * that it calls initData, where subclasses look up their views. For animation, width and height, a
 * return value of 0 means "keep the window's current value". A layout resource of 0 skips the
 * whole setup.
 */
package net.dortero.tsp.common.views.base;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import net.dortero.tsp.R;

public abstract class BaseDialog extends Dialog {

    public Context mContext;
    public Resources mResources;

    public BaseDialog(Context context) {
        // When no style is given, the dialog uses the shared common_dialog style.
        super(context, R.style.common_dialog);
        mContext = context;
    }

    public BaseDialog(Context context, int resId) {
        super(context, resId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUI();
    }

    private void setUI() {
        // If the layout resource is 0, nothing below runs: no content view, no outside-touch
        // cancel, no window settings, no initData, and mResources stays null.
        if (getLayoutResource() != 0) {
            setContentView(getLayoutResource());
            setCanceledOnTouchOutside(true);
            mResources = mContext.getResources();
            Window window = getWindow();
            if (window != null) {
                if (getWindowAnimations() != 0) {//设置窗体动画
                    window.setWindowAnimations(getWindowAnimations());
                }
                // lp is the window's own attributes object, so it is edited in place and not
                // replaced.
                WindowManager.LayoutParams lp = window.getAttributes();
                window.setGravity(getGravity());//设置窗口摆放位置
                // 0 keeps the existing width, so a subclass can opt out by returning 0.
                if (getWidth() != 0) {
                    lp.width = getWidth();
                }
                if (getHeight() != 0) {
                    lp.height = getHeight();
                }
            }
            // This runs after setContentView, so findViewById inside initData can find the
            // inflated views.
            initData();
        }
    }

    /**
     * 数据初始化
     */
    protected abstract void initData();

    /**
     * 窗口动画
     */
    protected abstract int getWindowAnimations();

    /**
     * 窗口摆放位置
     */
    protected abstract int getGravity();

    /**
     * 宽度
     */
    protected abstract int getWidth();

    /**
     * 高度
     */
    protected abstract int getHeight();

    /**
     * 获取视图文件
     */
    protected abstract int getLayoutResource();
}
