package net.dortero.tsp.pojo;

/**
 * The end times a seat can be reserved until on one date.
 */
public class ReserveTimePojo {
    private String date; // yyyy-MM-dd
    private String[] times; // HH:mm

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String[] getTimes() {
        return times;
    }

    public void setTimes(String[] times) {
        this.times = times;
    }
}
