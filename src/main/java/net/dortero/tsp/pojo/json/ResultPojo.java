package net.dortero.tsp.pojo.json;

/**
 * The res part of every response: code 0000 means success.
 */
public class ResultPojo {
    private String code;
    private String desc; // description

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
