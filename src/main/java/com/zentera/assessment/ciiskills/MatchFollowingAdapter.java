/*
 * Binds one row per left-hand item of a match-the-following question. Each row has a spinner over
 * the right-hand options, whose first entry is a disabled grey hint. The index a row last chose is
 * kept in AppUtils storage under the left-hand text and restored on bind. When the user touches a
 * spinner and picks an option, the choice is saved locally, the response and matched sequence-id
 * pair are written through the database helper, and AppUtils' MtfResponse receiver is notified.
 */
package com.zentera.assessment.ciiskills;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zentera.assessment.R;
import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MatchFollowingAdapter extends RecyclerView.Adapter<MatchFollowingViewHolder> {
    List<String> lhsList = new ArrayList<>();
    List<String> rhsList = new ArrayList<>();
    Context context;
    String qnId;
    String candidateId;
    SqliteDbhelper db;
    /**
     * One flag for the whole adapter rather than per row; any spinner's touch sets it and every
     * bind clears it.
     */
    boolean check;

    public MatchFollowingAdapter(List<String> lList, List<String> rhsList1, Context context, String qnid, String candidateID) {
        lhsList = lList;
        rhsList = rhsList1;
        this.context = context;
        this.qnId = qnid;
        this.candidateId = candidateID;
        db = new SqliteDbhelper(context);
    }


    @Override
    public MatchFollowingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_matchfollowing, parent, false);

        return new MatchFollowingViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MatchFollowingViewHolder holder, final int position) {
        holder.title.setText(lhsList.get(position));
        // A row bound now was not touched, even if another row was before it.
        check = false;
        String arr[] = new String[rhsList.size()];
        String[] strArray = rhsList.toArray(arr);
        // The spinner shows rhsList itself, so a selected index i is also the index into rhsList
        // used in the listener.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, rhsList) {

            @Override
            public boolean isEnabled(int position) {
                if (position == 0)
                // Disable the first item from Spinner
                // First item will be use for hint
                {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    // Set the hint text color gray
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
        holder.spinner.setAdapter(adapter);
        // Restores the saved index for this left-hand text; a stored 0 leaves the hint showing.
        // Integer.valueOf throws NumberFormatException if the stored value is not numeric.
        String name = AppUtils.getValue(context, lhsList.get(position));
        if (name != null && !TextUtils.isEmpty(name) && !name.equalsIgnoreCase("null")) {
            int s = Integer.valueOf(name);
            if (s != 0)
                holder.spinner.setSelection(s);
        }


        holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                Log.e("clicked", "onItemSelect");
                // setSelection and the first bind also fire this callback. check becomes true only
                // on a touch and false again on each bind, so untouched rows record 0.
                if (check) {
                    // Stores the zero-based index for restoring, but writes i + 1 as the response:
                    // picking index 2 saves "2" locally and "3" in the database. The sequence ids
                    // are then looked up by option text and left-hand text and stored as the
                    // matched pair.
                    AppUtils.saveData(context, lhsList.get(position), String.valueOf(i));
                    db.updateResponse(candidateId, qnId, String.valueOf(i + 1), "practical");
                    String seqId = db.getSequenceId(rhsList.get(i));
                    String lhsSeqId = db.getLhsSequenceId(lhsList.get(position));
                    db.updateMTFResponse(candidateId, qnId, seqId, lhsSeqId);
                    AppUtils.getMtfResponse().getSeqId(lhsSeqId, seqId, qnId);
                } else {
                    db.updateResponse(candidateId, qnId, String.valueOf(0), "practical");

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        holder.spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                check = true;
                // Returning false leaves the touch to the spinner so its drop-down still opens.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // Rows come from the left-hand list; rhsList only supplies each spinner's options.
        return lhsList.size();
    }
}
