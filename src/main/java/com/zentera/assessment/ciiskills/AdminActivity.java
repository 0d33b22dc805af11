package com.zentera.assessment.ciiskills;

import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;

/**
 * Base of the assessor's screens. Its options menu holds item 2 (centre images), which
 * PreAnnexureActivity handles; subclasses that take clicks override onClick.
 */
public class AdminActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 2, Menu.NONE, "Centre Images");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
    }
}
