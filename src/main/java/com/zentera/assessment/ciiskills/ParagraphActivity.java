/*
 * Shows the text passed in the "para" extra on its own screen, with a back image that finishes the
 * activity.
 */
package com.zentera.assessment.ciiskills;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentera.assessment.R;

public class ParagraphActivity extends Activity {
    private TextView paraTextView;
    private ImageView backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paragraph);
        paraTextView = findViewById(R.id.para_txt);
        backBtn = findViewById(R.id.bck_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String para = getIntent().getStringExtra("para");
        // A missing or empty extra shows a fixed placeholder message instead of a blank view.
        if(para!=null && !TextUtils.isEmpty(para)){
            paraTextView.setText(para);
        }else {
            paraTextView.setText("No Text to Display");
        }
    }
}
