/*
 * Data holder for one parking seat drawn on a floor map: an id and name, a type and state code, a
 * rotation and canvas position, and a logo path, each with a plain getter and setter.
 */
package net.dortero.tsp.pojo;

/**
 * A parking seat on a floor map.
 */
public class ParkingPosition {
    private long id;
    private String name;
    private int type;
    /**
     * A new object holds state 0, which is none of the listed codes.
     */
    private int state; // 1 free, 2/3 unavailable, 4 reserved, 5 in use
    private float direction; // rotation in degrees
    /**
     * Positions are canvas coordinates, not latitude and longitude as in the lot classes.
     */
    private double positionX; // canvas x
    private double positionY; // canvas y
    private String logoPath;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public float getDirection() {
        return direction;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public double getPositionX() {
        return positionX;
    }

    public void setPositionX(double positionX) {
        this.positionX = positionX;
    }

    public double getPositionY() {
        return positionY;
    }

    public void setPositionY(double positionY) {
        this.positionY = positionY;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }
}
