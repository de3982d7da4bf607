/*
 * Request body for a verification code, holding its purpose, a ukey, how the code is sent and the
 * target phone number or mailbox, all set through setters.
 */
package net.dortero.tsp.pojo.json;

/**
 * Describe: 验证码实体类
 */

public class CodePojo {
    /**
     * The two mode constants match the codes documented on send_mode; setSend_mode and setPurpose
     * accept any int without checking it.
     */
    public static final int CODE_MODE_MAIL = 1;
    public static final int CODE_MODE_MOBILE = 2;
    public static final int CODE_PURPOSE_LOGIN_FAST = 1;

    private int purpose;
    private String ukey;
    /**
     * 1：邮箱，2：手机
     */
    private int send_mode;
    /**
     * 手机号或邮箱
     */
    private String value;

    public int getPurpose() {
        return purpose;
    }

    public void setPurpose(int purpose) {
        this.purpose = purpose;
    }

    public String getUkey() {
        return ukey;
    }

    public void setUkey(String ukey) {
        this.ukey = ukey;
    }

    public int getSend_mode() {
        return send_mode;
    }

    public void setSend_mode(int send_mode) {
        this.send_mode = send_mode;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
