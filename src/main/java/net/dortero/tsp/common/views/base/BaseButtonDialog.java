/*
 * Base for dialogs anchored to the bottom of the screen: it slides in with a bottom-to-top window
 * animation and spans the full screen width.
 */
package net.dortero.tsp.common.views.base;

import android.content.Context;
import android.view.Gravity;

import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.SystemUtil;

public abstract class BaseButtonDialog extends BaseDialog{
    public BaseButtonDialog(Context context) {
        super(context);
    }

    @Override
    protected int getWindowAnimations() {
        return R.style.dialogWindowAnim_buttom_to_top;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected int getWidth() {
        return SystemUtil.getScreenWidth(mContext);
    }

    /**
     * Returning 0 makes BaseDialog skip the height assignment, so the window keeps the height it
     * already had.
     */
    @Override
    protected int getHeight() {
        return 0;
    }
}
