/*
 * Data holder for the login result, extending BasePojo, with plain getters and setters for the
 * token and the user's id, mobile, nickname and photo.
 */
package net.dortero.tsp.pojo;

/**
 * The login result, cached as token_bean.
 */
public class TokenPojo extends BasePojo {
    private String token;
    /**
     * uid is a boxed Long, so it is null until set, and unboxing a null uid into a long throws
     * NullPointerException.
     */
    private Long uid;
    private String mobile;
    private String nickName;
    private String photo;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
