/*
 * Plain holder of a charging type string, a content string and an int tag_pic, filled only through
 * setters; with no explicit constructor the strings start null and tag_pic starts at 0.
 */
package net.dortero.tsp.pojo.json;

public class ChargingPojo {

    private String chargingType;
    private String content;
    private int tag_pic;

    public int getTag_pic() {
        return tag_pic;
    }

    public void setTag_pic(int tag_pic) {
        this.tag_pic = tag_pic;
    }

    public String getChargingType() {
        return chargingType;
    }

    public void setChargingType(String chargingType) {
        this.chargingType = chargingType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
