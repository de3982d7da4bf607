/*
 * Event object holding two ints set by the constructor, the row position in the list and the
 * plate's pId, with plain getters and setters.
 */
package net.dortero.tsp.pojo.event;

/**
 * Describe: delete the plate at a list position.
 */

public class EventPlateDelete {
    private int position;
    private int pId;

    public EventPlateDelete(int position, int pId) {
        this.position = position;
        this.pId = pId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getpId() {
        return pId;
    }

    public void setpId(int pId) {
        this.pId = pId;
    }
}
