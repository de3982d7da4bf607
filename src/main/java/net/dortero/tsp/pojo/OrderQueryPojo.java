/*
 * Result of querying one vehicle by plate. It carries several cost totals, a flag for "still being
 * billed" and two lists of TransInfo: records still being billed and records awaiting payment. The
 * class only stores these values and does not derive one cost from another or from the lists.
 */
package net.dortero.tsp.pojo;

import java.util.List;

/**
 * 查询车辆实体类
 */
public class OrderQueryPojo {
    private String plateNum;
    /**
     * The class keeps no relation between totalCost and payCost, cardCost or monthCost. Each value
     * stands as it was set.
     */
    private double totalCost;
    private double payCost;
    private double cardCost;
    private double monthCost;

    /**
     * This is an int, not a boolean, so callers must compare it against the agreed values.
     */
    private int last;//计费中标识

    /**
     * Both lists are null until set. Callers should check before iterating.
     */
    private List<TransInfo> billings;//计费中
    private List<TransInfo> bePaiding;//待缴费

    public int getLast() {
        return last;
    }

    public void setLast(int last) {
        this.last = last;
    }

    public double getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(double totalCost) {
        this.totalCost = totalCost;
    }

    public double getPayCost() {
        return payCost;
    }

    public void setPayCost(double payCost) {
        this.payCost = payCost;
    }

    public double getCardCost() {
        return cardCost;
    }

    public void setCardCost(double cardCost) {
        this.cardCost = cardCost;
    }

    public double getMonthCost() {
        return monthCost;
    }

    public void setMonthCost(double monthCost) {
        this.monthCost = monthCost;
    }

    public List<TransInfo> getBillings() {
        return billings;
    }

    public void setBillings(List<TransInfo> billings) {
        this.billings = billings;
    }

    public List<TransInfo> getBePaiding() {
        return bePaiding;
    }

    public void setBePaiding(List<TransInfo> bePaiding) {
        this.bePaiding = bePaiding;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }
}
