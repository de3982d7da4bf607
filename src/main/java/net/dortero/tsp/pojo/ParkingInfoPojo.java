/*
 * Data holder for one parking lot on the map, extending BasePojo; every getter returns its field
 * and every setter stores its argument, with no checks between related fields. It groups identity
 * and location, opening hours, reservation flags, seat counts and price, accepted card and seat
 * types, and an optional poster.
 */
package net.dortero.tsp.pojo;

/**
 * A parking lot shown on the map.
 */
public class ParkingInfoPojo extends BasePojo {
    /**
     * A new object holds 0, which counts as an own lot until id is set; the sign of id is what
     * separates own lots from POI-only ones.
     */
    private long id; // own lots >= 0, POI-only lots -1
    private String name;
    private String address;
    private double latitude;
    private double longitude;
    /**
     * Hours are kept as text; nothing here parses them or checks that the end comes after the
     * begin.
     */
    private String openingBegin; // opening time HH:mm
    private String openingEnd; // closing time
    private int type;
    /**
     * bType and isReserve are independent ints, each set on its own; nothing here derives one from
     * the other or from the seat counts.
     */
    private int bType; // 1 seats can be reserved
    private int isReserve; // 1 has reservable seats
    private int totalLotNum; // total seats
    /**
     * Not checked against totalLotNum, so a free count above the total is stored as given.
     */
    private int surplusLotNum; // free seats
    private double minPrice; // lowest price
    /**
     * The setters keep the array reference passed in and the getters return that same array, so
     * changes a caller makes to it show in this object.
     */
    private String[] cardType; // accepted card types
    private String[] seatType;
    private String logoPath;
    private String picture; // poster picture
    private String link; // poster link
    private String title; // poster title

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getOpeningBegin() {
        return openingBegin;
    }

    public void setOpeningBegin(String openingBegin) {
        this.openingBegin = openingBegin;
    }

    public String getOpeningEnd() {
        return openingEnd;
    }

    public void setOpeningEnd(String openingEnd) {
        this.openingEnd = openingEnd;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The lower-case b after get and set keeps the field's spelling; renaming either side changes
     * the property name that reflection-based mappers derive.
     */
    public int getbType() {
        return bType;
    }

    public void setbType(int bType) {
        this.bType = bType;
    }

    public int getIsReserve() {
        return isReserve;
    }

    public void setIsReserve(int isReserve) {
        this.isReserve = isReserve;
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

    public double getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(double minPrice) {
        this.minPrice = minPrice;
    }

    public String[] getCardType() {
        return cardType;
    }

    public void setCardType(String[] cardType) {
        this.cardType = cardType;
    }

    public String[] getSeatType() {
        return seatType;
    }

    public void setSeatType(String[] seatType) {
        this.seatType = seatType;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
