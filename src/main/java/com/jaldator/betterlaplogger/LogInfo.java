package com.jaldator.betterlaplogger;

/**
 * One row of the loginfos table: its row id, the log's info as JSON and the log number.
 */
public class LogInfo {
    private long id;
    private JSONObject logInfo;
    private long logId;

    public void setId(long id) {
        this.id = id;
    }

    public JSONObject getLogInfo() {
        return logInfo;
    }

    public void setLogInfo(JSONObject logInfo) {
        this.logInfo = logInfo;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }
}
