/*
 * Callback receiving the same four values that EventRecordComplete carries.
 */
package com.app.listener;

/**
 * 录音完成回调：录音文件路径、录音名、时长（秒），auto 表示录音框到了最长时间自己停止。
 */
public interface RecordCompleteListener {
    void OnRecordComplete(String filePath, String id, int timeLength, boolean auto);
}
