/*
 * Small working replacement for the Android-PickerView library's wheel module (com.contrarywind).
 * An item that gives the picker its own display text.
 */
package com.contrarywind.interfaces;

public interface IPickerViewData {

    String getPickerViewText();
}
