/*
 * Abstract base for JSON response objects, giving subclasses paging fields (qty, last, isEnd) and
 * a res result; every field is an object type, so each stays null until set.
 */
package net.dortero.tsp.pojo.json;

/**
 * Describe: JSON 基类
 */

public abstract class JsonBasePojo {
    /**
     * Unboxing getQty() into an int throws NullPointerException when qty was never set; the same
     * holds for last and isEnd.
     */
    private Integer qty;

    public Integer getQty() {
        return qty;
    }

    public void setQty(Integer qty) {
        this.qty = qty;
    }

    /**
     * 最后发生的 ID，新页又该值构成
     */
    private Integer last;
    /**
     * 是否拥有更多数据的标志
     */
    private Integer isEnd;

    private ResultPojo res;


    public Integer getLast() {
        return last;
    }

    public void setLast(Integer last) {
        this.last = last;
    }

    public Integer getIsEnd() {
        return isEnd;
    }

    public void setIsEnd(Integer isEnd) {
        this.isEnd = isEnd;
    }

    public ResultPojo getRes() {
        return res;
    }

    public void setRes(ResultPojo res) {
        this.res = res;
    }
}
