/*
 * Image-upload body fixed at construction; the stream is transient, so Java serialization omits
 * it, and nothing here closes it.
 */
package com.app.model.request;

import java.io.InputStream;

/**
 * 上传图片的请求（type 1 头像，2 相册），图片文件随请求上传。
 */
public class UploadImgRequest {
    private int type;
    private transient InputStream inputStream;
    private String fileName;

    public UploadImgRequest(int type, InputStream inputStream, String fileName) {
        this.type = type;
        this.inputStream = inputStream;
        this.fileName = fileName;
    }
}
