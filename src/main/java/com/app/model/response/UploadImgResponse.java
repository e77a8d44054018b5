/*
 * The reply to an image upload. Gson fills image from the data object.
 */
package com.app.model.response;

import com.app.model.Image;

/**
 * 上传图片的应答，带回保存后的图片。
 */
public class UploadImgResponse {
    private Image image;

    public Image getImage() {
        return image;
    }
}
