package com.zentera.assessment.ciiskills;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zentera.assessment.R;
import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.miscellaneous.CustomAdapter;

import java.util.ArrayList;

/**
 * Candidates of the batch in the "bid" extra with their theory and practical ticks. A row opens
 * the candidate's assessment; the menu starts the group practical.
 */
public class CandidateListView extends AppCompatActivity {
    private String bid;
    private SqliteDbhelper db;
    private CustomAdapter adapter;
    private ArrayList<String> ids = new ArrayList<>(), names = new ArrayList<>(), enrollments = new ArrayList<>();
    private ArrayList<String> theory = new ArrayList<>(), prac = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Candidates");
        setContentView(R.layout.activity_candidate_list);
        bid = getIntent().getStringExtra("bid");
        db = SqliteDbhelper.getInstance(getApplicationContext());
        Cursor c = db.getBatchCandidates(bid);
        while (c.moveToNext()) {
            ids.add(c.getString(c.getColumnIndex("candidateid")));
            names.add(c.getString(c.getColumnIndex("candidatename")));
            enrollments.add(c.getString(c.getColumnIndex("enrollmentnumber")));
        }
        c.close();
        // The ticks are filled in onResume, before the list is first drawn.
        adapter = new CustomAdapter(this, ids, names, theory, prac, enrollments);
        ListView list = (ListView) findViewById(R.id.candidateList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getApplicationContext(), IntermediateActivity.class);
                i.putExtra("candidate", ids.get(position));
                i.putExtra("bid", bid);
                i.putExtra("theoryStatus", theory.get(position));
                i.putExtra("pracStatus", prac.get(position));
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // New lists each time: updatelistview clears the ones it held.
        theory = new ArrayList<>();
        prac = new ArrayList<>();
        for (String id : ids) {
            theory.add(db.getTheoryStatus(id) ? "Y" : "N");
            prac.add(db.getPracticalStatus(id) ? "Y" : "N");
        }
        adapter.updatelistview(theory, prac);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 1, Menu.NONE, "Group Practical").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            // Only candidates whose practical is not done join the group.
            ArrayList<String> group = new ArrayList<>();
            for (int i = 0; i < ids.size(); i++) {
                if (prac.get(i).equals("N")) group.add(ids.get(i));
            }
            if (group.isEmpty()) {
                Toast.makeText(getApplicationContext(), "No candidate left for practical", Toast.LENGTH_LONG).show();
            } else {
                startActivity(new Intent(getApplicationContext(), Practical2Activity.class).putExtra("group", group.toArray(new String[0])));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
