/*
 * Data holder for one order found by plate: order number, lot id, name and address, state, plate,
 * begin and end times, duration text, and the total cost with its card deduction and card type.
 * Each getter returns its field and each setter stores its argument; no value is derived from
 * another.
 */
package net.dortero.tsp.pojo;

/**
 * An order found by plate, to be paid in a batch.
 */
public class TransInfo {
    private String orderNo;
    private long paId;
    private String paName;
    private String address;
    /**
     * state is a plain int whose codes are not given here; a new object holds 0.
     */
    private int state;
    private String plateNum;
    /**
     * Times are kept as text as set; nothing here parses them or checks their order.
     */
    private String beginTime;
    private String endTime;
    private String totalTime; // parking duration text
    private double totalCost;
    /**
     * Kept next to totalCost; no net amount is computed in this class.
     */
    private double cardCost; // card deduction
    /**
     * Any value other than 2, the default 0 included, is not a month card.
     */
    private int cardType; // 2 month card

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public long getPaId() {
        return paId;
    }

    public void setPaId(long paId) {
        this.paId = paId;
    }

    public String getPaName() {
        return paName;
    }

    public void setPaName(String paName) {
        this.paName = paName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public double getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(double totalCost) {
        this.totalCost = totalCost;
    }

    public double getCardCost() {
        return cardCost;
    }

    public void setCardCost(double cardCost) {
        this.cardCost = cardCost;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }
}
