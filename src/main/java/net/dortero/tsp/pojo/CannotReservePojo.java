package net.dortero.tsp.pojo;

/**
 * A period of a charging strategy in which no reservation is allowed.
 */
public class CannotReservePojo {
    private String beginTime; // HH:mm
    private String endTime; // HH:mm
    private String week; // days of the week

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}
