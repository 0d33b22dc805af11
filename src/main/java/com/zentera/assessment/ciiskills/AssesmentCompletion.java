/*
 * Callback for reporting an assessment's completion status with a type string.
 */
package com.zentera.assessment.ciiskills;

public interface AssesmentCompletion {
    void completed(boolean completeStatus, String type);
}
