/*
 * Holds the seven TextViews of one status row. They are looked up once when the row is inflated,
 * so StatusAdapter can set their text on each bind without searching the view tree again.
 */
package com.zentera.assessment.upload;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zentera.assessment.R;

public class StatusViewHolder extends RecyclerView.ViewHolder {

    /**
     * Package-private so StatusAdapter, in the same package, writes them directly; an id missing
     * from the layout leaves its field null.
     */
    TextView candidateName, enrollmentNum, theoryImageUpload, pracImageUpload,
            theoryResponseUpload, pracResponseUpload, videoUpload;

    public StatusViewHolder(View itemView) {
        super(itemView);

        candidateName = itemView.findViewById(R.id.candidate_name);
        enrollmentNum = itemView.findViewById(R.id.enroll_num);
        theoryImageUpload = itemView.findViewById(R.id.theory_image_upload);
        theoryResponseUpload = itemView.findViewById(R.id.theory_response_upload);
        videoUpload = itemView.findViewById(R.id.video_upload);
        pracImageUpload = itemView.findViewById(R.id.prac_image_upload);
        pracResponseUpload = itemView.findViewById(R.id.prac_resp_upload);
    }
}
