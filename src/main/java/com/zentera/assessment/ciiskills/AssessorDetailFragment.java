/*
 * Lets the assessor confirm the preloaded name for a batch (YES) or enter a different one (NO),
 * and requires a photo before saving. Each choice is stored at once through UpdateNameSelected,
 * and the typed name is stored while typing through UpdateAssessor. The photo filename is created
 * on the first tap and passed to CameraActivity; it is written to the database only when the
 * result code is 1. onResume restores the choice, the name and the photo from
 * getBatchAssessorDetail. onActivityCreated locks the form when the saved response file already
 * carries an assessorname for this batch. Save calls AddAssessorDetails with a timestamp and moves
 * DetailsActivity on to FacilitatorDetailFragment.
 */
package com.zentera.assessment.ciiskills;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zentera.assessment.R;
import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.defaultresponse.AnnexureResponse;
import com.zentera.assessment.miscellaneous.ReadFromStorage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AssessorDetailFragment extends Fragment {
    private TextView label;
    private RadioButton yes, no;
    private Button save;
    /**
     * filename is "" until a photo name exists, and save checks for that; postname holds the
     * trimmed typed name.
     */
    private String bid, filename, postname, datetime;
    /**
     * Shared by onResume and onActivityResult, and each closes it after reading.
     */
    private Cursor cursor;
    private SqliteDbhelper db;
    private EditText name;
    private ImageView dp;
    private AnnexureResponse annexureResponse;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_assessor_detail, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bid = getArguments().getString("bid");
        // Reset here; onResume runs later and replaces it with a stored filename if one exists.
        filename = "";
        db = SqliteDbhelper.getInstance(getActivity().getApplicationContext());
        dp = (ImageView) getView().findViewById(R.id.assessorImage);
        dp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is generated only once and reused for retakes, e.g. bid "B1" at millis
                // 123 gives "Image-Assessor-B1-123.jpg".
                if (filename.equalsIgnoreCase(""))
                    filename = "Image-Assessor-" + bid + "-" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(new Intent(getActivity().getApplicationContext(), CameraActivity.class).putExtra("filename", filename), 1);
            }
        });
        label = (TextView) getView().findViewById(R.id.tv);
        yes = (RadioButton) getView().findViewById(R.id.radioYes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSelected is tracked alongside isChecked so that tapping an already chosen YES
                // clears it; a checked RadioButton does not uncheck itself on a click, and with
                // neither option selected, save refuses.
                if (yes.isSelected()) {
                    yes.setSelected(false);
                    yes.setChecked(false);
                } else {
                    db.UpdateNameSelected(bid, "prename");
                    yes.setSelected(true);
                    no.setSelected(false);
                    no.setChecked(false);
                }
                // Clearing the text fires the watcher, but empty text is never stored, so the
                // database keeps the last typed name.
                name.setText("");
                name.setVisibility(View.GONE);
            }
        });
        no = (RadioButton) getView().findViewById(R.id.radioNo);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name field becomes visible in both branches, even when NO is being
                // deselected.
                if (no.isSelected()) {
                    no.setSelected(false);
                    no.setChecked(false);
                } else {
                    db.UpdateNameSelected(bid, "postname");
                    yes.setChecked(false);
                    yes.setSelected(false);
                    no.setSelected(true);
                }
                name.setVisibility(View.VISIBLE);
            }
        });
        save = (Button) getView().findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 24-hour "yyyy-MM-dd HH:mm:ss" timestamp passed to AddAssessorDetails.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date();
                datetime = dateFormat.format(date);
                postname = name.getText().toString().trim();
                // Checks run in this order: an option is chosen, then a photo name exists, then,
                // for NO only, a non-empty name.
                if (yes.isSelected() || no.isSelected()) {
                    if (!filename.equalsIgnoreCase("")) {
                        FacilitatorDetailFragment facilitatorDetailFragment = new FacilitatorDetailFragment();
                        // YES needs no name write, because the choice was already stored as
                        // "prename" when it was tapped.
                        if (yes.isSelected()) {
                            annexureResponse.AddAssessorDetails(bid, datetime);
                            ((DetailsActivity) getActivity()).setFragment(facilitatorDetailFragment, bid);
                            ((DetailsActivity) getActivity()).setTitle("Facilitator's Details");
                        } else {
                            if (!postname.equalsIgnoreCase("")) {
                                // Stores the final trimmed name before AddAssessorDetails runs.
                                db.UpdateAssessor(bid, postname);
                                annexureResponse.AddAssessorDetails(bid, datetime);
                                ((DetailsActivity) getActivity()).setFragment(facilitatorDetailFragment, bid);
                                ((DetailsActivity) getActivity()).setTitle("Facilitator's Details");
                            } else
                                Toast.makeText(getActivity().getApplicationContext(), "Assessor's name is mandatory in case of a no.", Toast.LENGTH_LONG).show();
                        }
                    } else
                        Toast.makeText(getActivity().getApplicationContext(), "Assessor's image is mandatory.", Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getActivity().getApplicationContext(), "Please select any of the options.", Toast.LENGTH_LONG).show();
            }
        });
        name = (EditText) getView().findViewById(R.id.name);
        // Created after the save listener is set; this works because the listener reads the field
        // only when clicked.
        annexureResponse = new AnnexureResponse(getActivity());

        // Lock the form when the stored response already holds assessor details for this batch.
        String responseFilename;
        String batchcode;
        responseFilename = db.getResponseFilename();
        // The string "null" from getResponseFilename means no response file, so the lock check is
        // skipped.
        if (!responseFilename.equalsIgnoreCase("null")) {
            Log.e("Working--->", responseFilename);
            ReadFromStorage readFromStorage = new ReadFromStorage(getActivity().getApplicationContext());
            Document doc = readFromStorage.ReadFromStorage(responseFilename);
            NodeList info = doc.getElementsByTagName("annexure");
            for (int i = 0; i < info.getLength(); i++) {
                Element element = (Element) info.item(i);
                batchcode = element.getAttribute("bid");
                // The loop stops at the first annexure with this bid, whether or not it carries an
                // assessorname.
                if (batchcode.equalsIgnoreCase(bid)) {
                    if (element.hasAttribute("assessorname")) {
                        yes.setClickable(false);
                        no.setClickable(false);
                        dp.setClickable(false);
                        save.setClickable(false);
                        save.setBackgroundColor(Color.parseColor("#F7FE2E"));
                        save.setText("saved");
                        name.setEnabled(false);
                    }
                    break;
                }
            }
        }
        // Attached last, so the name.setText in onResume also triggers it and writes the restored
        // name back unchanged.
        name.addTextChangedListener(textWatcher);
    }

    TextWatcher textWatcher = new TextWatcher() {
        long lastPress = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (System.currentTimeMillis() - lastPress > 100) {
                // Every change that leaves non-empty trimmed text is written straight away, e.g.
                // typing "Ab" stores "A" and then "Ab".
                postname = name.getText().toString();
                postname = postname.trim();
                if (postname.length() > 0)
                    db.UpdateAssessor(bid, postname);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Restores the saved photo, prompt and choice each time the screen becomes visible,
        // including after returning from the camera.
        cursor = db.getBatchAssessorDetail(bid);
        if (cursor.moveToNext()) {
            // Only a non-empty stored filename is used; the path is external storage, then
            // sdcardpath, then the response folder, "/" and the filename.
            if (cursor.getString(cursor.getColumnIndex("filename")) != null && !cursor.getString(cursor.getColumnIndex("filename")).equalsIgnoreCase("")) {
                filename = cursor.getString(cursor.getColumnIndex("filename"));
                String filepath = Environment.getExternalStorageDirectory().getPath() + getResources().getString(R.string.sdcardpath) + db.getResponseFoldername() + "/" + filename;
                Log.e("filepath-->", filepath);
                if (new File(filepath).exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at a quarter of the width and height, e.g. a 4000x3000 photo becomes
                    // 1000x750, to keep the preview small in memory.
                    options.inSampleSize = 4;
                    Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
                    dp.setImageBitmap(bitmap);
                }
            }
            label.setText("Tap 'YES' to confirm that you are " + cursor.getString(cursor.getColumnIndex("prename")) +
                    " else tap 'NO', mention your name and click a photo for identification.");
            // A null nameselected means no choice has been made yet, so YES is the default and
            // "prename" is stored.
            if (cursor.getString(cursor.getColumnIndex("nameselected")) != null) {
                if (cursor.getString(cursor.getColumnIndex("nameselected")).equalsIgnoreCase("postname")) {
                    no.setSelected(true);
                    no.setChecked(true);
                    yes.setSelected(false);
                    yes.setChecked(false);
                    name.setVisibility(View.VISIBLE);
                    name.setText(cursor.getString(cursor.getColumnIndex("postname")));
                } else {
                    no.setSelected(false);
                    no.setChecked(false);
                    yes.setSelected(true);
                    yes.setChecked(true);
                    name.setVisibility(View.GONE);
                }
            } else {
                db.UpdateNameSelected(bid, "prename");
                no.setSelected(false);
                no.setChecked(false);
                yes.setSelected(true);
                yes.setChecked(true);
                name.setVisibility(View.GONE);
            }
        }
        cursor.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1 counts as a photo taken and stores the filename. Any other code
        // resets filename to "" only when the database has no filename, so the next tap creates a
        // new name and save still asks for a photo. onResume runs after this and loads the stored
        // image.
        if (requestCode == 1) {
            if (resultCode != 1) {
                cursor = db.getBatchAssessorDetail(bid);
                if (cursor.moveToNext()) {
                    if (cursor.getString(cursor.getColumnIndex("filename")) == null) {
                        filename = "";
                    }
                }
                cursor.close();
            } else
                db.UpdateAssessorFilename(bid, filename);
        }
    }
}
