/*
 * Holder of per-type seat counts: an int seatType with its surplus and total numbers, filled only
 * through setters.
 */
package net.dortero.tsp.pojo.json;

public class ParkingDeclareTypesPojo {

    private int seatType;

    /**
     * Nothing keeps seatSurplusNum between 0 and seatTotalNum; both are stored as given.
     */
    private int seatSurplusNum;

    private int seatTotalNum;

    public int getSeatType() {
        return seatType;
    }

    public void setSeatType(int seatType) {
        this.seatType = seatType;
    }

    public int getSeatSurplusNum() {
        return seatSurplusNum;
    }

    public void setSeatSurplusNum(int seatSurplusNum) {
        this.seatSurplusNum = seatSurplusNum;
    }

    public int getSeatTotalNum() {
        return seatTotalNum;
    }

    public void setSeatTotalNum(int seatTotalNum) {
        this.seatTotalNum = seatTotalNum;
    }
}
