/*
 * Lists the practical questions for the first group entry's question paper and lets the user open
 * each one on its own screen. onCreate reads bcode, qpid and bid from the first matching user row,
 * builds the image filename and calls createView. createView adds one false slot in status for
 * each question, and a question's slot becomes true when it is tapped. The submit button opens the
 * camera only when every slot is true. A camera result code of 1 runs Submit, which updates every
 * group entry and closes the screen.
 */
package com.zentera.assessment.ciiskills;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentera.assessment.R;
import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.defaultresponse.PracticalResponse;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Practical2Activity extends AppCompatActivity {
	private PracticalResponse pr;
	private String bid,qpid;
	private ProgressDialog pDialog;
	private Cursor cursor;
	private String[] group;
	private String bcode="";
	private String startTime,filename;
	private SqliteDbhelper db;
	/**
	 * One flag per question, in display order. It is sized in createView, so the submit handler
	 * depends on createView having already run.
	 */
	private Boolean []status;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("Practical questions");
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		setContentView(R.layout.activity_practical2);
		group=getIntent().getStringArrayExtra("group");
		db=SqliteDbhelper.getInstance(getApplicationContext());
		// Captured once when the screen opens and passed to every response record in Submit.
		startTime=new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(new Date());
		// The group extra needs at least one entry, and only the first entry is used for this
		// lookup.
		cursor = db.getUser(group[0]);
		// only the first matching row is used
		if(cursor.moveToNext()) {
			bcode=cursor.getString(cursor.getColumnIndex("bcode"));
			qpid = cursor.getString(cursor.getColumnIndex("qpid"));
			bid = cursor.getString(cursor.getColumnIndex("bid"));
		}
		cursor.close();
		// If no row matched, bid is still null and the concatenation writes the text "null" into
		// the name.
		filename="Image-practical-AllInOne-"+bid+"-"+String.valueOf(System.currentTimeMillis())+".jpg";
		// Turns slashes in bid into dashes so they cannot act as path separators, e.g. bid "A/1"
		// gives "-A-1-".
		filename=filename.replaceAll("/","-");
		pr=new PracticalResponse(getApplicationContext());
       createView();
		Button button=(Button)findViewById(R.id.submit);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Boolean allmarked=true;
				// With no questions the loop does not run, allmarked stays true and the camera
				// opens at once.
				for(int i=0;i<status.length;i++){
					if(!status[i]){
						allmarked=false;break;
					}
				}
				if(!allmarked){
					Toast.makeText(getApplicationContext(),"Question(s) are left to be attempted",Toast.LENGTH_LONG).show();
				}
				else {
					// Request code 1 is the one onActivityResult checks before submitting.
					startActivityForResult(new Intent(getApplicationContext(), CameraActivity.class)
								.putExtra("filename", filename)
								.putExtra("caller", "PracticalActivity"), 1);
				}
			}
		});
	}
	public void createView(){
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		//inflate the one question n times
		LinearLayout mainquestionlayout=(LinearLayout)findViewById(R.id.pracMain);
		// Clearing first means a repeat call rebuilds the list instead of appending to it.
		mainquestionlayout.removeAllViews();
		View header=layoutInflater.inflate(R.layout.no_unanswered,mainquestionlayout,false);
		TextView title_bcode=(TextView)header.findViewById(R.id.text);
		title_bcode.setText(bcode);
		title_bcode.setTextColor(Color.parseColor("#FE2E2E"));
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		param.setMargins(10,20,10,20);
		title_bcode.setLayoutParams(param);
		mainquestionlayout.addView(header);
		//adding line
		View lineitem=new View(getApplicationContext());
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 2);
		layoutParams1.setMargins(0, 20, 0, 20);
		lineitem.setLayoutParams(layoutParams1);
		lineitem.setBackgroundColor(Color.parseColor("#3b5998"));
		mainquestionlayout.addView(lineitem);
		cursor = db.getPracQuestions(qpid);
		// Sized to the row count before the loop, so index-1 covers 0 to count-1.
		status=new Boolean[cursor.getCount()];
		int index=1;
		while (cursor.moveToNext()) {
			View v=layoutInflater.inflate(R.layout.activity_practical2_questions,mainquestionlayout,false);
			final TextView readQuestion = (TextView)v.findViewById(R.id.pracQuestion);
			// Html.fromHtml turns stored markup into plain text for display.
			String quest = Html.fromHtml(cursor.getString(cursor.getColumnIndex("question"))).toString();
			readQuestion.setText(index+") "+quest);
			String qsnid = cursor.getString(cursor.getColumnIndex("questionid"));
			// Passes index-1 so the listener flips this question's own slot in status.
			v.setOnClickListener(handleOnClick(qsnid,index-1));
			mainquestionlayout.addView(v);//adding to the main layout
			status[index-1]=false;
			index++;
		}
		cursor.close();
	}
	View.OnClickListener handleOnClick(final String qsnid, final int index) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				Intent i=new Intent(getApplicationContext(),Practical2Phase2Activity.class);
				i.putExtra("group",group);
				i.putExtra("qsnid",qsnid);
				i.putExtra("qpid",qpid);
				// The slot is set on the tap itself, before the detail screen opens, whatever
				// happens there.
				status[index]=true;
				startActivity(i);
			}
		};
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Submits only for request code 1 with result code 1.
		if(requestCode==1 && resultCode==1)
		{
			new Submit().execute();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	class Submit extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, which blocks input while the updates run.
			pDialog = new ProgressDialog(Practical2Activity.this);
			pDialog.setMessage("Submitting the responses");
			pDialog.setCancelable(false);
			pDialog.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			//update photo filename, response and status for each group entry
			for(int i = 0; i<group.length; i++){
				db.UpdatePracticalFilename(group[i],filename);
				pr.PracticalResponseData(group[i],startTime);
				db.UpdatePracticalStatus(group[i],"Y");
				db.updateLocalStatus(group[i]);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// Dismisses the dialog before finish() closes the screen.
			pDialog.cancel();
			finish();
		}
	}
}
