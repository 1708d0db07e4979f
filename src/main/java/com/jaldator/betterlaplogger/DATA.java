package com.jaldator.betterlaplogger;

/**
 * One sample row of the logs table: its row id, the sample as JSON and the log it belongs to.
 */
public class DATA {
    private long id;
    private JSONObject data;
    private long logId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }
}
