package com.zentera.assessment.ciiskills;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.zentera.assessment.R;
import com.zentera.assessment.defaultresponse.AnnexureResponse;

import org.w3c.dom.Element;

/**
 * Annexure of the batch in the "bid" extra: assessor, then facilitator, then the Annexure-M list,
 * each fragment calling setFragment for the next. A question opens over the list, and back
 * returns to it. The fragments' setTitle calls set the action bar title.
 */
public class DetailsActivity extends AppCompatActivity {
    private String bid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        bid = getIntent().getStringExtra("bid");
        // Starts at the first step not yet saved in the response: a saved step's form is locked.
        Element annexure = new AnnexureResponse(this).checkExistance(bid);
        if (annexure != null && annexure.hasAttribute("facilitatorname")) {
            setTitle("Annexure-M");
            setFragment(new AnnexureFragment(), bid);
        } else if (annexure != null && annexure.hasAttribute("assessorname")) {
            setTitle("Facilitator's Details");
            setFragment(new FacilitatorDetailFragment(), bid);
        } else {
            setTitle("Assessor's Details");
            setFragment(new AssessorDetailFragment(), bid);
        }
    }

    public void setFragment(Fragment fragment, String bid) {
        Bundle args = new Bundle();
        args.putString("bid", bid);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public void setAnnexureFieldFragment(Fragment fragment, String field, int position) {
        Bundle args = new Bundle();
        args.putString("bid", bid);
        args.putString("field", field);
        args.putInt("position", position);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }
}
