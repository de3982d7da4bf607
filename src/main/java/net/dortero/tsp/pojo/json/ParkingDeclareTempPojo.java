package net.dortero.tsp.pojo.json;

/**
 * One row of the seat-declare list.
 */
public class ParkingDeclareTempPojo {
    private int imageId; // drawable id
    private String name; // seat type name
    private String seatNum; // free / total

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSeatNum() {
        return seatNum;
    }

    public void setSeatNum(String seatNum) {
        this.seatNum = seatNum;
    }
}
