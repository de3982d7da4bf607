/*
 * Plain data holder for one invoiceable transaction: paired getters and setters store and return
 * each field unchanged, with no checks or logic.
 */
package net.dortero.tsp.pojo;

/**
 * A transaction that can be or has been invoiced.
 */
public class InvoiceHistoryDetailPojo {
    private String tranId; // transaction id
    private double price;
    private String endTime;
    /**
     * Only 1 is singled out, so every other value, the default 0 included, counts as parking.
     */
    private int type; // 1 reservation, otherwise parking

    public String getTranId() {
        return tranId;
    }

    public void setTranId(String tranId) {
        this.tranId = tranId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
