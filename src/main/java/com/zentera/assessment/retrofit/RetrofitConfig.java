/*
 * Declares the two GET calls made relative to the base URL chosen in RetrofitClient: one fetches
 * software version data, the other a batch's upload status. Each sends its arguments as query
 * parameters and has Gson parse the reply into the named model.
 */
package com.zentera.assessment.retrofit;

import com.zentera.assessment.upload.ForceUpdateModel;
import com.zentera.assessment.upload.UploadStatusModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RetrofitConfig {

    @GET("GetSoftwareDataRequest")
    Call<ForceUpdateModel> getUpdate(@Query("SoftwareTypeId") String softwareTypeId,
                                       @Query("SoftwareId") String softwareId);

    @GET("GetTabAssessmentBatchStatusDataRequest")
    Call<UploadStatusModel> getStatus(@Query("AssessmentRequestId") String assessmentRequestId,
                                      @Query("AssessmentBatchId") String assessmentBatchId);
}
