/*
 * Adds a selection flag to InvoiceHistoryDetailPojo. The flag is false until setCheck is called.
 */
package net.dortero.tsp.pojo;

public class InvoiceServicePojo extends InvoiceHistoryDetailPojo {
    private boolean isCheck;

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
