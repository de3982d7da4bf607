/*
 * Plain bean for one card record: cycle, cost, style and creation time, stored and returned by
 * getters and setters with no validation.
 */
package net.dortero.tsp.pojo;

public class CardRecordPojo {
    private int cycle;//周期(一次性、月卡、季卡、年卡)
    /**
     * The cost is a double, so rounding for display or sums is left to the caller.
     */
    private double cost;//费用
    private int style;//类型
    /**
     * The time is kept as the raw string, and nothing here parses it.
     */
    private String crtTime;//时间

    public int getCycle() {
        return cycle;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getCrtTime() {
        return crtTime;
    }

    public void setCrtTime(String crtTime) {
        this.crtTime = crtTime;
    }
}
