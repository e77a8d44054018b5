/*
 * Immutable event whose two flags are fixed at construction: whether the profile changed and
 * whether the avatar should be reloaded.
 */
package com.app.event;

/**
 * 本机用户资料已修改（可能换了头像）。
 */
public class ChangeInfoEvent {
    private boolean isChange;
    private boolean updateUserIcon;

    public boolean getIsChange() {
        return isChange;
    }

    public boolean isUpdateUserIcon() {
        return updateUserIcon;
    }

    public ChangeInfoEvent(boolean isChange, boolean updateUserIcon) {
        this.isChange = isChange;
        this.updateUserIcon = updateUserIcon;
    }
}
