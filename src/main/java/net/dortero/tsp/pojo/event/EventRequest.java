package net.dortero.tsp.pojo.event;

/**
 * Describe: an HTTP reply handed to the main thread: the request's what and the reply text.
 */

public class EventRequest {
    private int what;
    private String json;

    public EventRequest(int what, String json) {
        this.what = what;
        this.json = json;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
