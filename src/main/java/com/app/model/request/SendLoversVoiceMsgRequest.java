/*
 * Voice-message body set wholly by its constructor; its numeric fields give the remaining time,
 * voice length and file size, alongside ids, the file type and the send type.
 */
package com.app.model.request;

import java.io.InputStream;

/**
 * 在情侣答题中发语音消息的请求，录音文件随请求上传。
 */
public class SendLoversVoiceMsgRequest {
    private long residueTime;
    private String boyAnswerId;
    private String answerId;
    private long voiceTime;
    private String userId;
    private long fileLength;
    /**
     * Transient, so Java serialization leaves the stream out; the stream itself goes up as the
     * uploaded recording, and this object never reads or closes it.
     */
    private transient InputStream inputStream;
    private String fileType;
    private int sendType;
    private String questionId;

    public SendLoversVoiceMsgRequest(long residueTime, String boyAnswerId, String answerId, long voiceTime,
                                     String userId, long fileLength, InputStream inputStream, String fileType,
                                     int sendType, String questionId) {
        this.residueTime = residueTime;
        this.boyAnswerId = boyAnswerId;
        this.answerId = answerId;
        this.voiceTime = voiceTime;
        this.userId = userId;
        this.fileLength = fileLength;
        this.inputStream = inputStream;
        this.fileType = fileType;
        this.sendType = sendType;
        this.questionId = questionId;
    }
}
