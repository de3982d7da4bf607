/*
 * Small working replacement for the Android-PickerView library (com.bigkoo.pickerview).
 * Called with the chosen position of each of the three columns when the user confirms.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {

    void onOptionsSelect(int options1, int options2, int options3, View v);
}
