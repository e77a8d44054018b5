/*
 * Serializable picture record with full and thumbnail URLs. The two URLs can be replaced through
 * setters, while id and isMain are read-only.
 */
package com.app.model;

import java.io.Serializable;

public class Image implements Serializable {
    private String id;
    private String imageUrl;
    private String thumbnailUrl;
    /** 10 = 审核中 */
    private int isMain;

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getIsMain() {
        return isMain;
    }
}
