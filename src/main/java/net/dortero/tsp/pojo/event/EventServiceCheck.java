/*
 * Event carrying a checked flag plus either a price or the CompoundButton that raised it; each of
 * the three constructors fills a different subset of the fields.
 */
package net.dortero.tsp.pojo.event;

import android.widget.CompoundButton;

/**
 * Describe: 包含一些额外参数的事件
 */

public class EventServiceCheck {
    private CompoundButton compoundButton;
    private boolean checked;
    private double price;

    /**
     * Leaves compoundButton null.
     */
    public EventServiceCheck(boolean checked, double price) {
        this.checked = checked;
        this.price = price;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Leaves price at 0.0 and compoundButton null, so a reader cannot tell this from an event
     * whose price really is zero.
     */
    public EventServiceCheck(boolean checked) {
        this.checked = checked;
    }

    /**
     * Leaves price at 0.0.
     */
    public EventServiceCheck(CompoundButton compoundButton, boolean checked) {
        this.compoundButton = compoundButton;
        this.checked = checked;
    }

    public CompoundButton getCompoundButton() {
        return compoundButton;
    }

    public void setCompoundButton(CompoundButton compoundButton) {
        this.compoundButton = compoundButton;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
