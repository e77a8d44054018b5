/*
 * Read-only reply: a batch id string and the list of questions, with the list returned without
 * copying.
 */
package com.app.model.response;

import com.app.model.LoversQa;
import java.util.List;

/**
 * 情侣答题题目的应答：批次号和题目列表。
 */
public class GetLoversQaResponse {
    private String batchId;
    private List<LoversQa> listLoversQa;

    public String getBatchId() {
        return batchId;
    }

    public List<LoversQa> getListLoversQa() {
        return listLoversQa;
    }
}
