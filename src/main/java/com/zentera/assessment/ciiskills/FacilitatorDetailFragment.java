/*
 * Shows a form for confirming a batch's facilitator: Yes accepts the stored name, No asks for a
 * typed name, and a photo is required either way. onActivityCreated wires the views and locks the
 * form if the schedule XML already has a facilitator name for this batch. onResume reloads the
 * saved choice, name and photo from the database. The camera result stores the photo's file name.
 * Save checks the inputs, adds the annexure record and moves on to the annexure screen.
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
import com.zentera.assessment.parserclass.XMLParser;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FacilitatorDetailFragment extends Fragment{


    /**
     * Batch id from the fragment arguments, used as the key for every database call and file name
     * here.
     */
    private String bid;
    private RadioButton yes,no;
    private EditText name;
    private Button save;
    private String postname;
    private Cursor cursor;
    private SqliteDbhelper db;
    /**
     * Empty means no photo name exists yet, and Save refuses to proceed until it has one.
     */
    private String filename;
    private ImageView image;
    private AnnexureResponse annexureResponse;
    private TextView label;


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
        // Throws if the fragment was created without arguments, so callers must pass "bid".
        bid = getArguments().getString("bid");
        filename = "";
        db=SqliteDbhelper.getInstance(getActivity().getApplicationContext());
        image = (ImageView) getView().findViewById(R.id.assessorImage);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The name is made only once, so retaking the photo reuses it. For bid "12" it is
                // "Image-Facilitator-12-", then the current milliseconds, then ".jpg".
                if (filename.equalsIgnoreCase("")){
                    filename = "Image-Facilitator-"+bid+"-"+String.valueOf(System.currentTimeMillis())+".jpg";
                }

                // Request code 1 ties the result to the check in onActivityResult.
                startActivityForResult(new Intent(getActivity().getApplicationContext(),CameraActivity.class).putExtra("filename",filename),1);
            }
        });
        label = (TextView) getView().findViewById(R.id.tv);
        yes = (RadioButton) getView().findViewById(R.id.radioYes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The selected flag is used as this button's own toggle state, separate from
                // checked. A second tap clears it without writing to the database.
                if (yes.isSelected()){
                    yes.setSelected(false);
                    yes.setChecked(false);
                }else {

                    db.UpdateFacilitatorNameSelected(bid,"prename");
                    yes.setSelected(true);
                    no.setSelected(false);
                    no.setChecked(false);
                }
                // Choosing Yes, or clearing it, empties and hides the name field. Any typed name
                // stays in the database, because the watcher writes only non-empty text.
                name.setText("");
                name.setVisibility(View.GONE);
            }
        });
        no = (RadioButton) getView().findViewById(R.id.radioNo);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Mirrors the Yes handler, but the name field is shown in both branches.
                if (no.isSelected()){
                    no.setSelected(false);
                    no.setChecked(false);
                }else {
                    db.UpdateFacilitatorNameSelected(bid,"postname");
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
            public void onClick(View view) {
                postname = name.getText().toString().trim();
                // Checks run in a fixed order: an option must be chosen, then a photo must exist,
                // then a No needs a name.
                if (!yes.isSelected() && !no.isSelected()){
                    Toast.makeText(getActivity().getApplicationContext(), "Please select any of the options.", Toast.LENGTH_LONG).show();
                }else {
                    if (!filename.equalsIgnoreCase("")){
                        AnnexureFragment annexureFragment = new AnnexureFragment();
                        // The timestamp looks like "2000-01-31 14:05:09", using the device's
                        // current time.
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = new Date();
                        if (yes.isSelected()){
                            annexureResponse.AddFacilitatorDetails(bid,dateFormat.format(date));
                            db.insertBatchAnnexure(bid);
                            ((DetailsActivity)getActivity()).setFragment(annexureFragment,bid);
                            ((DetailsActivity)getActivity()).setTitle("Annexure-M");
                        }else if (!postname.equalsIgnoreCase("")){
                            // The name is written as shown in the field, trimmed, before the
                            // annexure record is added.
                            db.UpdateFacilitator(bid,postname);
                            annexureResponse.AddFacilitatorDetails(bid,dateFormat.format(date));
                            db.insertBatchAnnexure(bid);
                            ((DetailsActivity)getActivity()).setFragment(annexureFragment,bid);
                            ((DetailsActivity)getActivity()).setTitle("Annexure-M");
                        }else if (postname.equalsIgnoreCase("")){
                            Toast.makeText(getActivity().getApplicationContext(), "Facilitator's name is mandatory in case of a no.", Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(getActivity().getApplicationContext(), "Facilitator's image is mandatory.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // The listeners above use name and annexureResponse, which are set only here. That works
        // because the listeners run only after this method returns.
        name = (EditText) getView().findViewById(R.id.name);
        name.setHint("Facilitator's name");
        name.addTextChangedListener(textWatcher);

        annexureResponse = new AnnexureResponse(getActivity());

        String response = db.getScheduleresponse();

        XMLParser parser = new XMLParser();
        Document doc = parser.getDomElement(response);
        // The response must parse, or doc is null and this line throws.
        NodeList nlannexure = doc.getElementsByTagName("annexure");

        // Lock the form when facilitator details for this batch were already submitted
        for (int i = 0; i < nlannexure.getLength(); i++) {
            Element e = (Element) nlannexure.item(i);

            // The bid is matched case-insensitively. The loop stops at the first match whether or
            // not it locks the form.
            if (e.getAttribute("bid").equalsIgnoreCase(bid)) {

                if (e.hasAttribute("facilitatorname")){

                    // This runs after the listeners are set, because setOnClickListener makes a
                    // view clickable again.
                    yes.setClickable(false);
                    no.setClickable(false);
                    image.setClickable(false);
                    save.setClickable(false);
                    save.setBackgroundColor(Color.parseColor("#F7FE2E"));
                    save.setText("saved");
                    name.setEnabled(false);
                }

                break;
            }
        }

    }


    TextWatcher textWatcher = new TextWatcher() {

        long lastPress = 0;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Each change with a non-empty trimmed name is written straight to the database.
            // Clearing the field leaves the last stored name in place.
            if (System.currentTimeMillis()-lastPress>100) {
                postname = name.getText().toString();
                postname = postname.trim();
                if (postname.length() > 0) {

                    db.UpdateFacilitator(bid, postname);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the camera, so the preview and choice
        // reflect the database.
        cursor = db.getBatchFacilitatorDetail(bid);

        // Only the first row is read. With no row, the form keeps its current state and the label
        // is not filled in.
        if (cursor.moveToNext()){
            // The stored file name takes over the in-memory one, so a photo saved in an earlier
            // session counts for Save.
            if (cursor.getString(cursor.getColumnIndex("filename"))!=null && !cursor.getString(cursor.getColumnIndex("filename")).equalsIgnoreCase("")) {

                filename = cursor.getString(cursor.getColumnIndex("filename"));

                // The path is external storage, plus the sdcardpath string resource, plus the
                // response folder name from the database, plus the file name.
                String imagePath = Environment.getExternalStorageDirectory()
                        .getPath()+getResources().getString(R.string.sdcardpath)+db.getResponseFoldername()+"/"+ filename;
                Log.e("filepath-->",imagePath);
                File f = new File(imagePath);
                if (f.exists()){

                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    // A sample size of 4 decodes at a quarter of the width and height, so 1/16 of
                    // the pixels, which keeps the preview small in memory.
                    bmOptions.inSampleSize = 4;
                    Bitmap myBitmap = BitmapFactory.decodeFile(imagePath,bmOptions);
                    image.setImageBitmap(myBitmap);
                }

            }
            label.setText("Tap 'YES' to confirm that you are "+cursor.getString(cursor.getColumnIndex("prename"))
                    +" else tap 'NO', mention your name and click a photo for identification.");

            // A stored "postname" restores No with the saved name. Any other stored value restores
            // Yes.
            if (cursor.getString(cursor.getColumnIndex("nameselected"))!=null) {
                if (cursor.getString(cursor.getColumnIndex("nameselected")).equalsIgnoreCase("postname")) {
                    no.setSelected(true);
                    no.setChecked(true);
                    yes.setSelected(false);
                    yes.setChecked(false);
                    name.setVisibility(View.VISIBLE);
                    name.setText(cursor.getString(cursor.getColumnIndex("postname")));
                }else {
                    no.setSelected(false);
                    no.setChecked(false);
                    yes.setSelected(true);
                    yes.setChecked(true);
                    name.setVisibility(View.GONE);
                }
            }else {
                // With no stored choice, Yes becomes the default and is saved, so Save can proceed
                // without a tap.
                db.UpdateFacilitatorNameSelected(bid,"prename");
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

        // Result code 1 means the camera saved the photo
        if (requestCode==1 && resultCode!=1){

            // If the camera did not save, the generated name is dropped when the database has no
            // file name. Save then asks for a photo again, and the next tap makes a fresh name.
            cursor = db.getBatchFacilitatorDetail(bid);

            if (cursor.moveToNext()){
                if (cursor.getString(cursor.getColumnIndex("filename"))==null){
                    filename="";
                }
            }
            cursor.close();

        }else if (requestCode==1 && resultCode==1){
            // The file name is saved only on success, which is what onResume later reads back.
            db.UpdateFacilitatorFilename(bid,filename);
        }
    }

}
