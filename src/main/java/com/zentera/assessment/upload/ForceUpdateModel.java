/*
 * Gson model for the reply to RetrofitConfig.getUpdate: a top-level SoftwareData array whose
 * elements map onto SoftwareDatum fields by the JSON names in @SerializedName. The converter built
 * in RetrofitClient uses a default Gson, which ignores @Expose, so the annotated fields are read
 * whether or not they carry it.
 */
package com.zentera.assessment.upload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class ForceUpdateModel {

    /**
     * Stays null when the reply has no SoftwareData key, so callers must check before iterating.
     */
    @SerializedName("SoftwareData")
    @Expose
    private List<SoftwareDatum> softwareData = null;

    public List<SoftwareDatum> getSoftwareData() {
        return softwareData;
    }

    public void setSoftwareData(List<SoftwareDatum> softwareData) {
        this.softwareData = softwareData;
    }

    /**
     * Each field is a boxed number or a String, so a key missing from a list element leaves that
     * field null rather than 0 or empty.
     */
    public class SoftwareDatum {

        @SerializedName("SoftwareId")
        @Expose
        private Integer softwareId;
        @SerializedName("SoftwareName")
        @Expose
        private String softwareName;
        @SerializedName("SoftwareTypeId")
        @Expose
        private Integer softwareTypeId;
        @SerializedName("SoftwareTypeName")
        @Expose
        private String softwareTypeName;
        @SerializedName("SoftwareDescription")
        @Expose
        private String softwareDescription;
        @SerializedName("CurrentVersionId")
        @Expose
        private Integer currentVersionId;
        @SerializedName("CurrentVersionNumber")
        @Expose
        private String currentVersionNumber;
        @SerializedName("CurrentVersionFileName")
        @Expose
        private String currentVersionFileName;
        @SerializedName("CurrentVersionDescription")
        @Expose
        private String currentVersionDescription;
        /**
         * Integer, not int: a caller comparing it with a number unboxes it and so needs the key to
         * have been present.
         */
        @SerializedName("EnforceUpdate")
        @Expose
        private Integer enforceUpdate;
        /**
         * Kept as the text sent by the server; nothing here checks that it forms a valid address.
         */
        @SerializedName("CurrentVersionFileUrl")
        @Expose
        private String currentVersionFileUrl;

        /**
         * The accessors only read and write the fields, with no conversion or validation.
         */
        public Integer getSoftwareId() {
            return softwareId;
        }

        public void setSoftwareId(Integer softwareId) {
            this.softwareId = softwareId;
        }

        public String getSoftwareName() {
            return softwareName;
        }

        public void setSoftwareName(String softwareName) {
            this.softwareName = softwareName;
        }

        public Integer getSoftwareTypeId() {
            return softwareTypeId;
        }

        public void setSoftwareTypeId(Integer softwareTypeId) {
            this.softwareTypeId = softwareTypeId;
        }

        public String getSoftwareTypeName() {
            return softwareTypeName;
        }

        public void setSoftwareTypeName(String softwareTypeName) {
            this.softwareTypeName = softwareTypeName;
        }

        public String getSoftwareDescription() {
            return softwareDescription;
        }

        public void setSoftwareDescription(String softwareDescription) {
            this.softwareDescription = softwareDescription;
        }

        public Integer getCurrentVersionId() {
            return currentVersionId;
        }

        public void setCurrentVersionId(Integer currentVersionId) {
            this.currentVersionId = currentVersionId;
        }

        public String getCurrentVersionNumber() {
            return currentVersionNumber;
        }

        public void setCurrentVersionNumber(String currentVersionNumber) {
            this.currentVersionNumber = currentVersionNumber;
        }

        public String getCurrentVersionFileName() {
            return currentVersionFileName;
        }

        public void setCurrentVersionFileName(String currentVersionFileName) {
            this.currentVersionFileName = currentVersionFileName;
        }

        public String getCurrentVersionDescription() {
            return currentVersionDescription;
        }

        public void setCurrentVersionDescription(String currentVersionDescription) {
            this.currentVersionDescription = currentVersionDescription;
        }

        public Integer getEnforceUpdate() {
            return enforceUpdate;
        }

        public void setEnforceUpdate(Integer enforceUpdate) {
            this.enforceUpdate = enforceUpdate;
        }

        public String getCurrentVersionFileUrl() {
            return currentVersionFileUrl;
        }

        public void setCurrentVersionFileUrl(String currentVersionFileUrl) {
            this.currentVersionFileUrl = currentVersionFileUrl;
        }

    }
}
