package com.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable user profile that adds account data, level, an image list, counts and a greeting
 * flag to the base fields; all of these but the image list are read-only here.
 */
public class User extends UserBase implements Serializable {
    private String account;
    private String password;
    private String nameState;
    private int level;
    private ArrayList<Image> listImage;
    private int likesCount;
    private int charmValue;
    private boolean sayHello;

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getNameState() {
        return nameState;
    }

    public int getLevel() {
        return level;
    }

    public List<Image> getListImage() {
        return listImage;
    }

    /**
     * Stores a copy of the given list, so later changes to the caller's list don't reach this
     * user; null stays null.
     */
    public void setListImage(List<Image> listImage) {
        this.listImage = listImage == null ? null : new ArrayList<Image>(listImage);
    }

    public int getLikesCount() {
        return likesCount;
    }

    public int getCharmValue() {
        return charmValue;
    }

    public boolean isSayHello() {
        return sayHello;
    }
}
