/*
 * Holds the body of the upload status response: one list of per-candidate records that
 * UploadStatus hands to StatusAdapter. The outer object only wraps that list through a getter and
 * setter. Each record keeps a candidate's id, name, enrollment number and registration id together
 * with several upload status codes, all as plain fields with matching accessors and no logic
 * between them.
 */
package com.zentera.assessment.upload;

import java.util.List;

public class UploadStatusModel {

    /**
     * Starts as null, so the getter returns null rather than an empty list until a list is set.
     */
    private List<TabAssessmentBatchStatusDatum> TabAssessmentBatchStatusData = null;

    public List<TabAssessmentBatchStatusDatum> getTabAssessmentBatchStatusData() {
        return TabAssessmentBatchStatusData;
    }

    public void setTabAssessmentBatchStatusData(List<TabAssessmentBatchStatusDatum> TabAssessmentBatchStatusData) {
        this.TabAssessmentBatchStatusData = TabAssessmentBatchStatusData;
    }

    /**
     * An inner, non-static class, so each instance belongs to an enclosing UploadStatusModel; code
     * that creates one directly needs an outer instance, as in model.new
     * TabAssessmentBatchStatusDatum().
     */
    public class TabAssessmentBatchStatusDatum {

        /**
         * Boxed, so a record without an id holds null rather than 0.
         */
        private Integer CandidateId;
        private String CandidateName;
        private String EnrollmentNumber;
        private String RegistrationId;
        /**
         * All status codes are boxed Integers, so any of them can be null; callers must check
         * before unboxing to int or they get a NullPointerException.
         */
        private Integer TheoryResponseUploadStatus;
        private Integer PracticalResponseUploadStatus;
        private Integer TheoryImageUploadStatus;
        private Integer PracticalImageUploadStatus;
        private Integer PracticalVideoUploadStatus;
        /**
         * Kept separately from PracticalVideoUploadStatus; the model does not relate the two
         * values and stores each as given.
         */
        private Integer PracticalVideoUploadPlannedStatus;

        public Integer getPracticalVideoUploadPlannedStatus() {
            return PracticalVideoUploadPlannedStatus;
        }

        public void setPracticalVideoUploadPlannedStatus(Integer practicalVideoUploadPlannedStatus) {
            PracticalVideoUploadPlannedStatus = practicalVideoUploadPlannedStatus;
        }

        public Integer getCandidateId() {
            return CandidateId;
        }

        public void setCandidateId(Integer candidateId) {
            CandidateId = candidateId;
        }

        public String getCandidateName() {
            return CandidateName;
        }

        public void setCandidateName(String candidateName) {
            CandidateName = candidateName;
        }

        public String getEnrollmentNumber() {
            return EnrollmentNumber;
        }

        public void setEnrollmentNumber(String enrollmentNumber) {
            EnrollmentNumber = enrollmentNumber;
        }

        public String getRegistrationId() {
            return RegistrationId;
        }

        public void setRegistrationId(String registrationId) {
            RegistrationId = registrationId;
        }

        public Integer getTheoryResponseUploadStatus() {
            return TheoryResponseUploadStatus;
        }

        public void setTheoryResponseUploadStatus(Integer theoryResponseUploadStatus) {
            TheoryResponseUploadStatus = theoryResponseUploadStatus;
        }

        public Integer getPracticalResponseUploadStatus() {
            return PracticalResponseUploadStatus;
        }

        public void setPracticalResponseUploadStatus(Integer practicalResponseUploadStatus) {
            PracticalResponseUploadStatus = practicalResponseUploadStatus;
        }

        public Integer getTheoryImageUploadStatus() {
            return TheoryImageUploadStatus;
        }

        public void setTheoryImageUploadStatus(Integer theoryImageUploadStatus) {
            TheoryImageUploadStatus = theoryImageUploadStatus;
        }

        public Integer getPracticalImageUploadStatus() {
            return PracticalImageUploadStatus;
        }

        public void setPracticalImageUploadStatus(Integer practicalImageUploadStatus) {
            PracticalImageUploadStatus = practicalImageUploadStatus;
        }

        public Integer getPracticalVideoUploadStatus() {
            return PracticalVideoUploadStatus;
        }

        public void setPracticalVideoUploadStatus(Integer practicalVideoUploadStatus) {
            PracticalVideoUploadStatus = practicalVideoUploadStatus;
        }

    }
}
