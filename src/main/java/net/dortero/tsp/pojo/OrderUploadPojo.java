/*
 * Payload for uploading an order: order number, plate, pay style, transaction type, the TransInfo
 * entries and the amount paid. It holds data only.
 */
package net.dortero.tsp.pojo;

import java.util.List;

/**
 * 订单上传实体类
 */
public class OrderUploadPojo {
    private String orderNo;
    private String plateNum;
    /**
     * payStyle and transType are bare ints with no validation here.
     */
    private int payStyle;
    private int transType;
    private List<TransInfo> transInfos;
    /**
     * payCost is set on its own. Nothing here sums it from transInfos.
     */
    private double payCost;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public double getPayCost() {
        return payCost;
    }

    public void setPayCost(double payCost) {
        this.payCost = payCost;
    }

    public int getPayStyle() {
        return payStyle;
    }

    public void setPayStyle(int payStyle) {
        this.payStyle = payStyle;
    }

    public int getTransType() {
        return transType;
    }

    public void setTransType(int transType) {
        this.transType = transType;
    }

    public List<TransInfo> getTransInfos() {
        return transInfos;
    }

    public void setTransInfos(List<TransInfo> transInfos) {
        this.transInfos = transInfos;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }
}
