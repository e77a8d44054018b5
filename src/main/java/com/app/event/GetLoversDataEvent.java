/*
 * Event wrapping the replay list passed at construction. The getter returns that same list object,
 * so every holder sees changes made by a receiver.
 */
package com.app.event;

import com.app.model.RetrospectMsg;
import java.util.ArrayList;

/**
 * 取到了情侣答题回放，交给聊天页显示。
 */
public class GetLoversDataEvent {
    private ArrayList<RetrospectMsg> listRetrospectMsg;

    public GetLoversDataEvent(ArrayList<RetrospectMsg> listRetrospectMsg) {
        this.listRetrospectMsg = listRetrospectMsg;
    }

    public ArrayList<RetrospectMsg> getListRetrospectMsg() {
        return listRetrospectMsg;
    }
}
