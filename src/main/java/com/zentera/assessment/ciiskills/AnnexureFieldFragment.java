package com.zentera.assessment.ciiskills;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zentera.assessment.R;
import com.zentera.assessment.database.SqliteDbhelper;

/**
 * One Annexure-M question. The answer goes into the column named by "field" of the batch's
 * annexure row and the remark into field + "remark". Image fields take a photo instead, and its
 * file name is the answer.
 */
public class AnnexureFieldFragment extends Fragment {
    private String bid, field, filename;
    private SqliteDbhelper db;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_annexure_field, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bid = getArguments().getString("bid");
        field = getArguments().getString("field");
        filename = "";
        db = SqliteDbhelper.getInstance(getActivity().getApplicationContext());
        ((TextView) getView().findViewById(R.id.question)).setText(getResources().getStringArray(R.array.annexure_questions)[getArguments().getInt("position")]);
        final RadioButton yes = (RadioButton) getView().findViewById(R.id.radioYes);
        final RadioButton no = (RadioButton) getView().findViewById(R.id.radioNo);
        final EditText remark = (EditText) getView().findViewById(R.id.remark);
        Button photo = (Button) getView().findViewById(R.id.takePhoto);
        // the same image fields AnnexureResponse writes without a remark
        final boolean image = field.matches("batchImage|centerImage|internalAttendanceImage");
        getView().findViewById(R.id.answer).setVisibility(image ? View.GONE : View.VISIBLE);
        photo.setVisibility(image ? View.VISIBLE : View.GONE);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filename.equalsIgnoreCase(""))
                    filename = "Image-" + field + "-" + bid + "-" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                startActivityForResult(new Intent(getActivity().getApplicationContext(), CameraActivity.class).putExtra("filename", filename), 1);
            }
        });
        ((Button) getView().findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An image field was stored when its photo came back.
                if (image)
                    getActivity().onBackPressed();
                else if (yes.isChecked() || no.isChecked()) {
                    db.updateAnnexure(bid, field, yes.isChecked() ? "Yes" : "No");
                    db.updateAnnexure(bid, field + "remark", remark.getText().toString().trim());
                    getActivity().onBackPressed();
                } else
                    Toast.makeText(getActivity().getApplicationContext(), "Please select any of the options.", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 means the camera saved the photo.
        if (requestCode == 1 && resultCode == 1) {
            db.updateAnnexure(bid, field, filename);
            Toast.makeText(getActivity().getApplicationContext(), "Image saved.", Toast.LENGTH_LONG).show();
        }
    }
}
