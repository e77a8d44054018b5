/*
 * Event whose public fields are filled by the constructor with the same four values
 * RecordCompleteListener passes. Receivers read the fields directly.
 */
package com.app.event;

/**
 * 一段录音结束：文件路径、录音 id、时长（秒），auto 表示没有松手就自动结束了。
 */
public class EventRecordComplete {
    public String filePath;
    public String id;
    public int timeLength;
    public boolean auto;

    public EventRecordComplete(String filePath, String id, int timeLength, boolean auto) {
        this.filePath = filePath;
        this.id = id;
        this.timeLength = timeLength;
        this.auto = auto;
    }

    /**
     * Prints all four fields, e.g. EventRecordComplete{filePath=/a.amr, id=1, timeLength=5,
     * auto=false}.
     */
    @Override
    public String toString() {
        return "EventRecordComplete{filePath=" + filePath + ", id=" + id + ", timeLength=" + timeLength
                + ", auto=" + auto + "}";
    }
}
