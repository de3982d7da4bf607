/*
 * Holds the real-time cost returned when a reservation checks its time: the live price, the rule
 * text behind it, the amount to pay and the seat id. No method here computes or cross-checks these
 * values.
 */
package net.dortero.tsp.pojo;

/**
 * 预定时checktime 所得的实时费用
 */
@SuppressWarnings("unused")
public class ReserveCostPojo extends BasePojo {

    /**
     * priceDrift may differ from the lot's set price. priceState carries the rule text, such as a
     * difference or a discount, that explains the gap.
     */
    public double priceDrift; //此处为实时费用，与停车场设定的价格可能不同。
    public String priceState; //实时费用的计算规则：做差，优惠等
    /**
     * payCost is kept separately from priceDrift, and the two are never tied together here.
     */
    public double payCost;
    public long psId;

    public double getPriceDrift() {
        return priceDrift;
    }

    public void setPriceDrift(double priceDrift) {
        this.priceDrift = priceDrift;
    }

    public String getPriceState() {
        return priceState;
    }

    public void setPriceState(String priceState) {
        this.priceState = priceState;
    }

    public long getPsId() {
        return psId;
    }

    public double getPayCost() {
        return payCost;
    }

    public void setPsId(long psId) {
        this.psId = psId;
    }

    public void setPayCost(double payCost) {
        this.payCost = payCost;
    }
}
