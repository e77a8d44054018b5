/*
 * Read-only reply that returns its replay list itself, a concrete ArrayList of question records.
 */
package com.app.model.response;

import com.app.model.RetrospectMsg;
import java.util.ArrayList;

/**
 * 情侣答题回放的应答。
 */
public class GetLoversPlaybackResponse {
    private ArrayList<RetrospectMsg> listRetrospectMsg;

    public ArrayList<RetrospectMsg> getListRetrospectMsg() {
        return listRetrospectMsg;
    }
}
