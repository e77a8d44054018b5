/*
 * Serializable base profile extended by User: id, nickname, gender, age, area, image and two
 * integer flags; only id and image can be changed after construction.
 */
package com.app.model;

import java.io.Serializable;

public class UserBase implements Serializable {
    private String id;
    private String nickName;
    /** 0 男 1 女 */
    private int gender;
    private int age;
    private Area area;
    private Image image;
    /**
     * Lock and VIP states are kept as ints rather than booleans, and are zero by default.
     */
    private int isLock;
    private int isVipUser;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public Area getArea() {
        return area;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public int getIsLock() {
        return isLock;
    }

    public int getIsVipUser() {
        return isVipUser;
    }
}
