package net.dortero.tsp.pojo;

/**
 * The map archive of one floor.
 */
public class ParkingMap {
    private String path; // zip path
    private int width; // canvas width in px
    private int height; // canvas height in px
    private String version; // compared with version.txt in the zip

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
