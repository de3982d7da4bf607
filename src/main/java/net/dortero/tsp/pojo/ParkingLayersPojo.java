/*
 * Floor record for a parking lot. The four public fields carry dhroid @Column annotations that map
 * them to ID, NAME, LAYERNUM and POSTIONNUM, with ID as the primary key. The map and position
 * lists are private and have no @Column, so that mapping does not cover them.
 */
package net.dortero.tsp.pojo;

import java.util.List;

import net.duohuo.dhroid.db.ann.Column;

/**
 * 停车场楼层实体类
 */
public class ParkingLayersPojo extends BasePojo {
    /**
     * pk = true marks id as the key for dhroid database operations on this entity.
     */
    @Column(name = "ID", pk = true)
    public long id;
    @Column(name = "NAME")
    public String name;
    @Column(name = "LAYERNUM")
    public int layerNum;
    /**
     * The column name POSTIONNUM is used exactly as spelled here, so it must match the stored
     * schema.
     */
    @Column(name = "POSTIONNUM")
    public int postionNum;
    /**
     * These lists are reachable only through the accessors, and each setter stores the given list
     * reference.
     */
    private List<ParkingMap> parkingMaps;
    private List<ParkingPosition> parkingPositions;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLayerNum() {
        return layerNum;
    }

    public int getPostionNum() {
        return postionNum;
    }

    public List<ParkingMap> getParkingMaps() {
        return parkingMaps;
    }

    public List<ParkingPosition> getParkingPositions() {
        return parkingPositions;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLayerNum(int layerNum) {
        this.layerNum = layerNum;
    }

    public void setPostionNum(int postionNum) {
        this.postionNum = postionNum;
    }

    public void setParkingMaps(List<ParkingMap> parkingMaps) {
        this.parkingMaps = parkingMaps;
    }

    public void setParkingPositions(List<ParkingPosition> parkingPositions) {
        this.parkingPositions = parkingPositions;
    }
}
