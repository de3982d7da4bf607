package net.dortero.tsp.pojo;

/**
 * A coupon or month card of the user. Month cards also carry their lot and the card id that the
 * renewal and the card records use.
 */
public class CouponPojo extends BasePojo {
    private Long id;
    private String name;
    private double amount; // coupon: money off; month card: price of one month
    private int type; // 1 coupon, 2 month card
    private int state; // 1 active, 3 expired, 4 invalid
    private String dueTime; // valid until
    private boolean love; // local placeholder coupon, not from the server
    private long cmId; // month card id
    private long paId;
    private String paName;
    private String logoPath;
    /**
     * Marks the coupon chosen in the coupon list.
     */
    public boolean isSelect;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDueTime() {
        return dueTime;
    }

    public void setDueTime(String dueTime) {
        this.dueTime = dueTime;
    }

    public boolean isLove() {
        return love;
    }

    public void setLove(boolean love) {
        this.love = love;
    }

    public long getCmId() {
        return cmId;
    }

    public void setCmId(long cmId) {
        this.cmId = cmId;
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

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
