/*
 * Callback that receives the matched left and right sequence ids for a question.
 */
package com.zentera.assessment.ciiskills;

public interface MtfResponse {
    public void getSeqId(String lSeqId, String rSeqId, String qId);
}
