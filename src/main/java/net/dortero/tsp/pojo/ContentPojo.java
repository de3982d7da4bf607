/*
 * Holds one content entry for news, guide or poster lists: its id, title, picture, target link and
 * creation time, each read and written through a plain getter and setter.
 */
package net.dortero.tsp.pojo;

/**
 * A news, guide or poster content item.
 */
public class ContentPojo extends BasePojo {
    /**
     * A primitive long, so an entry whose id was never set reads as 0.
     */
    private long id;
    private String title;
    private String picture;
    private String link; // link; without http the content page is opened
    private String crtTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getCrtTime() {
        return crtTime;
    }

    public void setCrtTime(String crtTime) {
        this.crtTime = crtTime;
    }
}
