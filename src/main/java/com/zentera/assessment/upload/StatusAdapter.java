/*
 * RecyclerView adapter that shows one row per batch status entry: the candidate's name and
 * enrollment number, then five status lines rendered as HTML with a green or red word. Rows are
 * inflated from listitem_status, and StatusViewHolder caches their TextViews.
 */
package com.zentera.assessment.upload;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentera.assessment.R;

import java.util.ArrayList;
import java.util.List;

public class StatusAdapter extends RecyclerView.Adapter<StatusViewHolder> {
    List<UploadStatusModel.TabAssessmentBatchStatusDatum> list = new ArrayList<>();
    Context context;

    public StatusAdapter(List<UploadStatusModel.TabAssessmentBatchStatusDatum> list, Context context) {
        // Keeps the caller's list in place of the empty initial one, so it must not be null. Later
        // changes to that list appear only after the adapter is notified.
        this.list = list;
        this.context = context;
    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.listitem_status, parent, false);
        StatusViewHolder viewHolder = new StatusViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(StatusViewHolder holder, int position) {

        holder.candidateName.setText("Candidate name : " + list.get(position).getCandidateName());
        holder.enrollmentNum.setText("Enrollment no : " + list.get(position).getEnrollmentNumber());

        // Only a status of exactly 1 shows green Uploaded; any other value shows red Not Uploaded.
        // The trailing <br><br> adds blank space below each line.
        if (list.get(position).getTheoryImageUploadStatus() == 1) {
            holder.theoryImageUpload.setText(Html.fromHtml("Theory Image :<font color=green>Uploaded</font><br><br>"));
        } else {
            holder.theoryImageUpload.setText(Html.fromHtml("Theory Image :<font color=Red>Not Uploaded</font><br><br>"));
        }

        if (list.get(position).getPracticalImageUploadStatus() == 1) {
            holder.pracImageUpload.setText(Html.fromHtml("Practical Image :<font color=green>Uploaded</font><br><br>"));
        } else {
            holder.pracImageUpload.setText(Html.fromHtml("Practical Image :<font color=Red>Not Uploaded</font><br><br>"));
        }

        if (list.get(position).getTheoryResponseUploadStatus() == 1) {
            holder.theoryResponseUpload.setText(Html.fromHtml("Theory Response :<font color=green>Uploaded</font><br><br>"));
        } else {
            holder.theoryResponseUpload.setText(Html.fromHtml("Theory Response :<font color=Red>Not Uploaded</font><br><br>"));
        }

        if (list.get(position).getPracticalResponseUploadStatus() == 1) {
            holder.pracResponseUpload.setText(Html.fromHtml("Practical Response :<font color=green>Uploaded</font><br><br>"));
        } else {
            holder.pracResponseUpload.setText(Html.fromHtml("Practical Response :<font color=Red>Not Uploaded</font><br><br>"));
        }

        // The video upload status is read only when the planned flag is 1; otherwise the row shows
        // N/A whatever the upload status holds.
        if(list.get(position).getPracticalVideoUploadPlannedStatus()==1){

            if(list.get(position).getPracticalVideoUploadStatus()==1){
                holder.videoUpload.setText(Html.fromHtml("Video Status :<font color=green>Uploaded</font><br><br>"));
            } else {
                holder.videoUpload.setText(Html.fromHtml("Video Status :<font color=red>Not Uploaded</font><br><br>"));
            }
        } else {
            holder.videoUpload.setText(Html.fromHtml("Video Status :<font color=red>N/A</font><br><br>"));
        }


    }

    @Override
    public int getItemCount() {
        // Row count follows the list's current size.
        return list.size();
    }
}
