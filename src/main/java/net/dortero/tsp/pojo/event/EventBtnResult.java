package net.dortero.tsp.pojo.event;

/**
 * Describe: the result of the plate view's button: the input, whether it is valid, and the
 * button text, which tells the senders apart.
 */

public class EventBtnResult {
    private String content;
    private boolean result;
    private String tag;

    public EventBtnResult(String content, boolean result, String tag) {
        this.content = content;
        this.result = result;
        this.tag = tag;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
