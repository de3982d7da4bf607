/*
 * Holds one row of the invoice history: the paName and logo, the invoice time, the amount, and two
 * int codes for whether it was collected and how it is sent. Each is read and written through a
 * plain getter and setter.
 */
package net.dortero.tsp.pojo;

/**
 * One invoice in the invoice history.
 */
public class InVoiceHistoryPojo {
    private long id;
    private String paName;
    private String logoPath;
    private String time; // time of the invoice
    /**
     * A double, so adding several prices can carry binary rounding: 0.1 plus 0.2 gives
     * 0.30000000000000004.
     */
    private double price;
    private int state; // 0 not collected yet
    private int type; // 0 on site, otherwise by mail

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPaName() {
        return paName;
    }

    public void setPaName(String paName) {
        this.paName = paName;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
