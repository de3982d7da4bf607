package net.dortero.tsp.pojo.event;

/**
 * Describe: the pay type chosen in the pay-type dialog.
 */

public class EventChoicePayType {
    private int type;

    public EventChoicePayType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
