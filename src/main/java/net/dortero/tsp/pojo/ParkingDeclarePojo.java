package net.dortero.tsp.pojo;

import java.util.List;

import net.dortero.tsp.pojo.json.ParkingDeclareTypesPojo;

/**
 * Summary of a lot's spaces, with total and remaining counts and per-seat numbers as string
 * arrays. The public fields and the accessors reach the same data. Setters store the given arrays
 * and list by reference.
 */
public class ParkingDeclarePojo extends BasePojo {
    public int totalLotNum;
    public int surplusLotNum;
    /**
     * seatTotalNum and seatSurplusNum are String arrays. The class does not check that they have
     * matching lengths or are numeric.
     */
    public String[] seatTotalNum;
    public String[] seatSurplusNum;
    /**
     * Null until set by setTypes or by direct field access.
     */
    public List<ParkingDeclareTypesPojo> types;

    public List<ParkingDeclareTypesPojo> getTypes() {
        return types;
    }

    public void setTypes(List<ParkingDeclareTypesPojo> types) {
        this.types = types;
    }

    public int getTotalLotNum() {
        return totalLotNum;
    }

    public void setTotalLotNum(int totalLotNum) {
        this.totalLotNum = totalLotNum;
    }

    public int getSurplusLotNum() {
        return surplusLotNum;
    }

    public void setSurplusLotNum(int surplusLotNum) {
        this.surplusLotNum = surplusLotNum;
    }

    public String[] getSeatTotalNum() {
        return seatTotalNum;
    }

    public void setSeatTotalNum(String[] seatTotalNum) {
        this.seatTotalNum = seatTotalNum;
    }

    public String[] getSeatSurplusNum() {
        return seatSurplusNum;
    }

    public void setSeatSurplusNum(String[] seatSurplusNum) {
        this.seatSurplusNum = seatSurplusNum;
    }
}
