/*
 * Serializable invoice summary for one entity identified by paId. It holds a name, logo path,
 * price, an int count and the related transaction ids. Serializability comes from BasePojo, so
 * instances can go into a Bundle or Intent.
 */
package net.dortero.tsp.pojo;

public class InvoiceMainPojo extends BasePojo {
    private long paId;
    private String paName;
    private String logoPath;
    /**
     * The price is a double and is not tied to svTimes by any calculation here.
     */
    private double price;
    private int svTimes;
    /**
     * The transaction ids are held as one string, not a list, and no format is enforced here.
     */
    private String tranIdList;

    public String getTranIdList() {
        return tranIdList;
    }

    public void setTranIdList(String tranIdList) {
        this.tranIdList = tranIdList;
    }

    public long getPaId() {
        return paId;
    }

    public void setPaId(long paId) {
        this.paId = paId;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getPaName() {
        return paName;
    }

    public void setPaName(String paName) {
        this.paName = paName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getSvTimes() {
        return svTimes;
    }

    public void setSvTimes(int svTimes) {
        this.svTimes = svTimes;
    }
}
