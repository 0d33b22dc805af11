/*
 * Holds one match-the-following row's views, the left-hand text and the choice spinner, found once
 * so each adapter bind can reuse them.
 */
package com.zentera.assessment.ciiskills;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentera.assessment.R;

public class MatchFollowingViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public Spinner spinner;

    public MatchFollowingViewHolder(View view) {
        super(view);
        title = view.findViewById(R.id.lhs);
        spinner = view.findViewById(R.id.spinner);
    }
}
