package com.app.listener;

/**
 * 录音结束的回调：文件路径、录音 id、时长（秒），auto 表示没有松手就自动结束了。
 */
public interface RecordCompleteListener {
    void OnRecordComplete(String filePath, String id, int timeLength, boolean auto);
}
