package net.dortero.tsp.pojo;

/**
 * A card or coupon type that a charging strategy accepts.
 */
public class CardsPojo {
    private int type; // 1 coupon, 2 month card
    private String name;
    private String hint; // description

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
