package net.dortero.tsp.pojo;

/**
 * A licence plate bound to the user.
 */
public class PlateNumberPojo {
    private int pId;
    private String pNum;
    private long pTime; // bind time in ms

    public int getpId() {
        return pId;
    }

    public void setpId(int pId) {
        this.pId = pId;
    }

    public String getpNum() {
        return pNum;
    }

    public void setpNum(String pNum) {
        this.pNum = pNum;
    }

    public long getpTime() {
        return pTime;
    }

    public void setpTime(long pTime) {
        this.pTime = pTime;
    }
}
