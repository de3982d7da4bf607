package net.dortero.tsp.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Shows and dismisses dialogs for an activity that is still alive, and places dialog windows.
 */
public class DialogUtil {

    /**
     * Shows (open true) or cancels (open false) the dialog, unless the activity is finishing.
     * Closing goes through cancel(), where the filter and lot-card dialogs act on being closed.
     */
    public static void openOrCloseDialog(boolean open, Activity activity, Dialog dialog) {
        if (activity.isFinishing()) {
            return;
        }
        if (open) {
            dialog.show();
        } else if (dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * Puts the dialog window at the gravity edge, moved by y pixels.
     */
    public static void setDialogPosition(Dialog dialog, int y, int gravity) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.y = y;
        window.setAttributes(lp);
        window.setGravity(gravity);
    }

    public static void dismissPopWindow(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
