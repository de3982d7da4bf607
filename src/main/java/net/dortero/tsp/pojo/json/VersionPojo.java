package net.dortero.tsp.pojo.json;

/**
 * App version information.
 */
public class VersionPojo {
    private int state; // 1 forces the update
    private String curCode; // latest version name
    private String info; // update notes, lines split by ;
    private String filePath; // apk path

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCurCode() {
        return curCode;
    }

    public void setCurCode(String curCode) {
        this.curCode = curCode;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
