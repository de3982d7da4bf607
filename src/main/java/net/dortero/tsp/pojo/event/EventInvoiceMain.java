/*
 * Mutable event object carrying an int type code, a long paId, a double price and a String
 * tranIdList, all set by the single constructor and changeable through setters.
 */
package net.dortero.tsp.pojo.event;

/**
 * Describe: 主event
 */

public class EventInvoiceMain {
    /**
     * CHOICE, EMAIL and LOACAL hold 1, 2 and 3; neither the constructor nor setType checks type
     * against them.
     */
    public static final int CHOICE=1;
    public static final int EMAIL=2;
    public static final int LOACAL=3;
    private int type;
    private long paId;
    private double price;
    private String tranIdList;

    public EventInvoiceMain(int type, long paId, double price, String tranIdList) {
        this.type = type;
        this.paId = paId;
        this.price = price;
        this.tranIdList = tranIdList;
    }

    public String getTranIdList() {
        return tranIdList;
    }

    public void setTranIdList(String tranIdList) {
        this.tranIdList = tranIdList;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public long getPaId() {
        return paId;
    }

    public void setPaId(long paId) {
        this.paId = paId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
