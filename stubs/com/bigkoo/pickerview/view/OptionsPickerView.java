/*
 * Small working replacement for the Android-PickerView library (com.bigkoo.pickerview).
 * A linked three-column picker shown as an AlertDialog with three platform NumberPickers:
 * column 2 lists the entries of the item chosen in column 1, column 3 those of column 2.
 * Items that implement IPickerViewData show getPickerViewText(), others their toString().
 * The divider colour is not applied (NumberPicker draws its own divider).
 */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView {

    private final OptionsPickerBuilder mBuilder;
    private List<?> mItems1;
    private List<? extends List<?>> mItems2;
    private List<? extends List<? extends List<?>>> mItems3;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        mBuilder = builder;
    }

    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items,
                          List<? extends List<? extends List<?>>> options3Items) {
        mItems1 = options1Items;
        mItems2 = options2Items;
        mItems3 = options3Items;
    }

    public void show() {
        Context context = mBuilder.context;
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        final NumberPicker picker1 = addPicker(layout);
        final NumberPicker picker2 = addPicker(layout);
        final NumberPicker picker3 = addPicker(layout);

        fill(picker1, mItems1);
        fill(picker2, mItems2.get(0));
        fill(picker3, mItems3.get(0).get(0));
        picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(picker2, mItems2.get(newVal));
                fill(picker3, mItems3.get(newVal).get(0));
            }
        });
        picker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(picker3, mItems3.get(picker1.getValue()).get(newVal));
            }
        });

        new AlertDialog.Builder(context)
                .setTitle(mBuilder.titleText)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mBuilder.listener.onOptionsSelect(picker1.getValue(), picker2.getValue(),
                                picker3.getValue(), layout);
                    }
                })
                .show();
    }

    private NumberPicker addPicker(LinearLayout layout) {
        NumberPicker picker = new NumberPicker(layout.getContext());
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (mBuilder.textColorCenter != 0) {
                picker.setTextColor(mBuilder.textColorCenter);
            }
            if (mBuilder.contentTextSize > 0) {
                picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mBuilder.contentTextSize,
                        layout.getResources().getDisplayMetrics()));
            }
        }
        layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    /**
     * Shows the items' texts in the column and selects the first one.
     */
    private static void fill(NumberPicker picker, List<?> items) {
        String[] texts = new String[Math.max(items.size(), 1)];
        texts[0] = "";
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        picker.setValue(0);
        picker.setWrapSelectorWheel(false);
    }
}
