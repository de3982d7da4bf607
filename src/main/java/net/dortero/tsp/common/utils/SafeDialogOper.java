package net.dortero.tsp.common.utils;

import android.app.Activity;
import android.app.Dialog;

/**
 * Shows a dialog only while the activity that owns it is still alive.
 */
public class SafeDialogOper {

    public static void safeShowDialog(Dialog dialog) {
        Activity owner = dialog.getOwnerActivity();
        if (owner != null && owner.isFinishing()) {
            return;
        }
        dialog.show();
    }
}
