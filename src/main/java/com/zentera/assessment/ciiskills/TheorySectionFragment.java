/*
 * Runs one section of an assessment as a series of questions read from a database cursor. Each
 * question shows up to four options with optional base64 images, plus a video or paragraph link or
 * a match-the-following list for practical questions. onActivityCreated opens the question cursor
 * and calls createView, which renders the row the cursor sits on and records a "0" response the
 * first time a question is shown; Next, Previous and the summary dialog move that shared cursor
 * and call createView again. Option taps write the chosen number straight to the database, while
 * match-the-following pairs arrive through getSeqId and are collected in a map. Submit asks for
 * confirmation, closes the cursor and hands that map to the hosting TheoryActivity, and the mode
 * string Type decides whether Next and Previous step one row or skip to the next unanswered
 * question.
 */
package com.zentera.assessment.ciiskills;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentera.assessment.R;
import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Receives every tap wired in onActivityCreated through onClick, and match-the-following
 * selections through the MtfResponse callback getSeqId.
 */
public class TheorySectionFragment extends Fragment implements View.OnClickListener,View.OnTouchListener,MtfResponse
{
	private RadioButton option1,option2,option3,option4;
	private TextView question;
	RelativeLayout rl;
	private Button submit,next,previous,unanswered,summary;
	private TextView videoLink,paragraphLink;
	private ImageView imge;
	private ImageView op1Image,op2Image,op3Image,op4Image;
	/**
	 * Assigned from the current row only in practical mode; otherwise they keep their initial
	 * null, so both links stay hidden.
	 */
	String video,para;
	View view;
	/**
	 * Last decoded question and option bitmaps, kept so that tapping an image view can open the
	 * same bitmap in a popup.
	 */
	Bitmap decodedByte;
	Bitmap opt1Bitmap, opt2Bitmap, opt3Bitmap, opt4Bitmap;
	/**
	 * qsnid is the question on screen; option handlers store responses under it, and the
	 * unanswered scans in onClick overwrite it while they search.
	 */
	private String qpid,qsnid;
	private String qptypeid;
	private String sectionid;
	private String sectionName;
	/**
	 * Response code for the current question: "0" means no choice, "1" to "4" the option chosen.
	 */
	private String respnseOptionid;
	/**
	 * Taken from the "context" argument; "practical" switches every query to the practical
	 * variants and enables video, paragraph and match-the-following handling, and any other value
	 * uses the theory queries.
	 */
	String contexClass = "";
	HashMap<String,HashMap<String, String>> mtfMap = new HashMap<>();
	private SqliteDbhelper db;
	ArrayList<String> lis = new ArrayList<>();
	/**
	 * Match-the-following pairs per question id, filled by getSeqId and passed to submitResponse
	 * when the candidate submits.
	 */
	HashMap<String,ArrayList<String>> map = new HashMap<>();
	private String candidateId;
	ArrayList<String> mtfList = new ArrayList<>();
	ArrayList<String> trialList = new ArrayList<>();
	HashMap<String,String> trialMap = new HashMap<>();
	private static String TAG = "TheoryFragment--->";
	/**
	 * Question cursor shared by createView, navigation and the dialog; its position is the
	 * question on screen, so anything that moves it must restore it before calling createView.
	 */
	private Cursor cursor2;
	RecyclerView rcv;
	ArrayList<String> lhsList;
	String refQnId = "";
	/**
	 * Position of the question last rendered by createView, used to return there when a scan or
	 * the dialog leaves the cursor elsewhere.
	 */
	int current;
	/**
	 * "summary" makes Next and Previous step one row, "unanswered" makes them skip to the nearest
	 * question whose response is "0" or "-1"; DetailDialog also reads it to choose its layout.
	 */
	String Type;
	Context ctx;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_theory, container, false);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Registers this fragment with AppUtils as the MtfResponse receiver on every start, so
		// match-the-following selections are delivered to getSeqId.
		AppUtils.setMtfResponse(this);

	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Kept as ctx for the layout manager, adapter, intents and image popups.
		ctx = context;
	}

	/**
	 * Does all setup once the activity exists: reads the arguments, builds the temporary views for
	 * the candidate's set, wires every listener, opens cursor2 and renders the first question.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// getArguments() must be non-null and must carry "context", because contexClass is
		// compared with equalsIgnoreCase throughout the fragment.
		contexClass = getArguments().getString("context");
		candidateId = getArguments().getString("candidateid");
		sectionid = getArguments().getString("section");
		sectionName = getArguments().getString("section_name");
		db          = SqliteDbhelper.getInstance(getActivity().getApplicationContext());
		String type = "";

		// Column 17 of the first user row gives the set type for the temporary views; practical
		// mode builds its views over the practical MCQ data instead.
		Cursor c = db.getSetnameFromUserTable(candidateId);
		if(c.moveToNext())
		{
			type = c.getString(17);
		}
		c.close();

		if (contexClass.equalsIgnoreCase("practical"))
			db.createTempViewsPracticalMcq(db.getqpid(candidateId),type);
		else
			db.createTempViews(db.getqpid(candidateId), type);

		question    =(TextView)getView().findViewById(R.id.question);
		option1     =(RadioButton)getView().findViewById(R.id.option1);
		option1.setOnClickListener(this);
		option2     =(RadioButton)getView().findViewById(R.id.option2);
		option2.setOnClickListener(this);
		option3     =(RadioButton)getView().findViewById(R.id.option3);
		option3.setOnClickListener(this);
		option4     =(RadioButton)getView().findViewById(R.id.option4);
		option4.setOnClickListener(this);
		rl = (RelativeLayout) getView().findViewById(R.id.relativeLayout);
		rcv = (RecyclerView)getView().findViewById(R.id.rcv);
		rcv.setVisibility(View.GONE);
		submit      = (Button)getView().findViewById(R.id.submit);
		submit.setOnClickListener(this);
		previous    = (Button)getView().findViewById(R.id.previous);
		previous.setOnClickListener(this);
		next        = (Button)getView().findViewById(R.id.next);
		next.setOnClickListener(this);
		summary     = (Button)getView().findViewById(R.id.summary);
		summary.setOnClickListener(this);
		unanswered  = (Button)getView().findViewById(R.id.unanswered);
		unanswered.setOnClickListener(this);
		videoLink = (TextView) getView().findViewById(R.id.video_view);
		videoLink.setOnClickListener(this);
		view = (View)getView().findViewById(R.id.scroll);
		paragraphLink = (TextView) getView().findViewById(R.id.para_view);
		paragraphLink.setOnClickListener(this);
		imge = (ImageView) getView().findViewById(R.id.imageView1);
		op1Image = (ImageView) getView().findViewById(R.id.opImage1);
		op2Image = (ImageView) getView().findViewById(R.id.opImage2);
		op3Image = (ImageView) getView().findViewById(R.id.opImage3);
		op4Image = (ImageView) getView().findViewById(R.id.opImage4);

		imge.setOnClickListener(this);
		op1Image.setOnClickListener(this);
		op2Image.setOnClickListener(this);
		op3Image.setOnClickListener(this);
		op4Image.setOnClickListener(this);
		qpid        = db.getqpid(candidateId);
		String setType="";
		// Unlike the first read, this loop keeps column 17 of the last row returned, and that
		// value selects the set for the question query.
		Cursor c1=db.getSetnameFromUserTable(candidateId);
		while(c1.moveToNext())
		{
			Log.e("jnlknllllll", c1.getString(17));
			setType=c1.getString(17);
		}
		c1.close();

		if (contexClass.equalsIgnoreCase("practical"))
			cursor2 = db.getQuestionPracticalMcq(qpid, setType, sectionid);
		else
			cursor2 = db.getTempQuestion(qpid, setType, sectionid);

		// Puts the cursor on the first question; createView expects a valid row, so a section with
		// no questions has nothing it can render.
		cursor2.moveToNext();
		// Starts in plain one-step navigation.
		Type="summary";
			createView(cursor2);


	}

	/**
	 * Renders the row the given cursor sits on and must be passed cursor2, since the ClickImage
	 * test reads cursor2 directly. It peeks one row back and one row forward to enable Previous
	 * and Next, always returning to the starting row. It then loads the options, restores the
	 * saved answer and seeds a "0" response when none exists yet.
	 */
	public void createView(Cursor cursor)
	{
		String qnId = cursor.getString(cursor.getColumnIndex("qsnid"));
		String qnType;
		// Only practical questions have a type lookup; theory questions always use the four-option
		// layout.
		if (contexClass.equalsIgnoreCase("practical"))
			qnType = db.getQnType(qnId);
		else
			qnType = "";
		// Match-the-following replaces the option layout with a vertical list of left-hand items.
		if (contexClass.equalsIgnoreCase("practical") && qnType.equalsIgnoreCase("match the following"))
		{
			rcv.setVisibility(View.VISIBLE);
			rl.setVisibility(View.GONE);
			LinearLayoutManager mLayoutManager = new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false);
			rcv.hasFixedSize();
			rcv.setLayoutManager(mLayoutManager);
			lhsList = db.getLhsList(qnId);
			ArrayList<String> rhsList = new ArrayList<>();
			// Index 0 is a placeholder, so each right-hand choice list starts with no answer
			// picked.
			rhsList.add("Select answer");
			rhsList.addAll(db.getrhsList(qnId));
			// Each left-hand item gets a stored response of "0" under its sequence id, with a
			// fresh UUID, the first time the question is shown; "-1" from getMTFResponse means no
			// row exists yet, so a revisit keeps earlier matches.
			for (String lhsId : lhsList)
			{
				String uid= UUID.randomUUID().toString();
				String seqId = db.getLhsSequenceId(lhsId);
				String qId = qnId;
				String prevRespId = db.getMTFResponse(candidateId,qId,seqId);
				if (prevRespId.equalsIgnoreCase("-1"))
					db.addMTFResponse(candidateId,qId,seqId,"0",qnType,uid);
			}
			MatchFollowingAdapter adapter = new MatchFollowingAdapter(lhsList,rhsList,ctx,qnId,candidateId);
			rcv.setAdapter(adapter);
		}
		else
		{
			rcv.setVisibility(View.GONE);
			rl.setVisibility(View.VISIBLE);
		}
		// Clears every option first so a highlight from the previous question never carries over.
		option1.setChecked(false);
		option1.setSelected(false);
		option1.setBackgroundColor(0);
		option2.setChecked(false);
		option2.setSelected(false);
		option2.setBackgroundColor(0);
		option3.setChecked(false);
		option3.setSelected(false);
		option3.setBackgroundColor(0);
		option4.setChecked(false);
		option4.setSelected(false);
		option4.setBackgroundColor(0);

		// Calls ClickImage when the position p is non-zero and the question count is a multiple of
		// p+1; with 20 questions it fires at positions 1, 3, 4, 9 and 19, whose p+1 values 2, 4,
		// 5, 10 and 20 divide 20.
		if (cursor2.getPosition() != 0 &&(cursor.getCount() % (cursor2.getPosition() + 1) == 0))
			ClickImage();

		// Images start hidden and are shown below only when the row or option carries image data.
		imge.setVisibility(View.GONE);
		op1Image.setVisibility(View.GONE);
		op2Image.setVisibility(View.GONE);
		op3Image.setVisibility(View.GONE);
		op4Image.setVisibility(View.GONE);

		// Submit stays hidden except on the last question, where the forward peek below reveals
		// it.
		submit.setVisibility(View.INVISIBLE);
		respnseOptionid     = "0";

		// Peeks back to decide whether Previous is usable, and moveToNext then returns to the
		// original row. On row 0, moveToPrevious fails and leaves the cursor at -1, from which
		// moveToNext lands back on row 0.
		if(!(cursor.moveToPrevious()))
		{
			previous.setBackgroundColor(Color.parseColor("#58ACFA"));
			previous.setClickable(false);

		}
		else
		{
			previous.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_general));
			previous.setClickable(true);

		}
		cursor.moveToNext();

		if (contexClass.equalsIgnoreCase("practical"))
		{
			video       = cursor.getString(cursor.getColumnIndex("video"));
			para        = cursor.getString(cursor.getColumnIndex("paragraph"));
		}
		// A link shows only for a non-empty value; null and "" both hide it.
		if (video != null && !(TextUtils.isEmpty(video)))
			videoLink.setVisibility(View.VISIBLE);
		else
			videoLink.setVisibility(View.GONE);
		if(para != null && !(TextUtils.isEmpty(para)) && para.length() >0)
			paragraphLink.setVisibility(View.VISIBLE);
		else
			paragraphLink.setVisibility(View.GONE);


		qsnid        = cursor.getString(cursor.getColumnIndex("qsnid"));
		Log.e("pracqsnId-first",qnId);
		Log.e("pracqsnId",qsnid);
		qptypeid     = cursor.getString(cursor.getColumnIndex("qptypeid"));
		String imgage = cursor.getString(cursor.getColumnIndex("image"));
		// The image column must be non-null here; the jpeg data-URI prefix is stripped so only
		// base64 remains, and the decoded bitmap is kept in decodedByte for the popup.
		if(!imgage.equalsIgnoreCase(""))
		{
			imgage = imgage.replace("data:image/jpeg;base64,", "");
			imge.setVisibility(View.VISIBLE);
			byte[] decodedString = Base64.decode(imgage, Base64.DEFAULT);
			decodedByte          = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			imge.setImageBitmap(decodedByte);
		}
		// The label uses the 1-based position, so row 0 is shown as "1) " followed by the question
		// rendered from HTML.
		current     = cursor.getPosition();
		question.setText(cursor.getPosition()+1+") "+Html.fromHtml(cursor.getString(cursor.getColumnIndex("question"))));

		// Forward peek: on the last row moveToNext fails, so Next is disabled and Submit is shown,
		// and moveToPrevious steps back from the after-last position to that last row.
		if(!(cursor.moveToNext()))
		{
			next.setBackgroundColor(Color.parseColor("#58ACFA"));
			next.setClickable(false);
			submit.setVisibility(View.VISIBLE);
		}
		else
		{
			next.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_general));
			next.setClickable(true);
		}
		cursor.moveToPrevious();

		// Option rows fill slots 1 to 4 in cursor order, with column 1 holding the HTML text. A
		// missing row makes its slot invisible and blanks the image string so no stale image
		// shows, and rows past the fourth are ignored.
		Cursor option;
		if (contexClass.equalsIgnoreCase("practical"))
			option=db.getMCQOption(qsnid, qpid);
		else
			option=db.getoption(qsnid, qpid);

		if (option.moveToNext())
		{
			option1.setVisibility(View.VISIBLE);
			option1.setText(Html.fromHtml(option.getString(1)));
			imgage = option.getString(option.getColumnIndex("image"));
		}
		else
		{
			option1.setVisibility(View.INVISIBLE);
			imgage = "";
		}
		if(!imgage.equalsIgnoreCase(""))
		{
			imgage = imgage.replace("data:image/jpeg;base64,", "");
			op1Image.setVisibility(View.VISIBLE);
			byte[] decodedString = Base64.decode(imgage, Base64.DEFAULT);
			opt1Bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			op1Image.setImageBitmap(opt1Bitmap);
		}
		option1.setBackgroundColor(0);


		if (option.moveToNext())
		{
			option2.setVisibility(View.VISIBLE);
			option2.setText(Html.fromHtml(option.getString(1)));
			imgage = option.getString(option.getColumnIndex("image"));

		}
		else
		{
			option2.setVisibility(View.INVISIBLE);
			imgage = "";
		}
		if(!imgage.equalsIgnoreCase(""))
		{
			imgage = imgage.replace("data:image/jpeg;base64,", "");
			op2Image.setVisibility(View.VISIBLE);
			byte[] decodedString = Base64.decode(imgage, Base64.DEFAULT);
			opt2Bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			op2Image.setImageBitmap(opt2Bitmap);
		}
		option2.setBackgroundColor(0);

		if (option.moveToNext())
		{
			option3.setVisibility(View.VISIBLE);
			option3.setText(Html.fromHtml(option.getString(1)));
			imgage = option.getString(option.getColumnIndex("image"));
		}
		else
		{
			option3.setVisibility(View.INVISIBLE);
			imgage = "";
		}
		if(!imgage.equalsIgnoreCase(""))
		{
			imgage = imgage.replace("data:image/jpeg;base64,", "");
			op3Image.setVisibility(View.VISIBLE);
			byte[] decodedString = Base64.decode(imgage, Base64.DEFAULT);
			opt3Bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			op3Image.setImageBitmap(opt3Bitmap);
		}
		option3.setBackgroundColor(0);

		if (option.moveToNext())
		{
			option4.setVisibility(View.VISIBLE);
			option4.setText(Html.fromHtml(option.getString(1)));
			imgage = option.getString(option.getColumnIndex("image"));
		}
		else
		{
			option4.setVisibility(View.INVISIBLE);
			imgage = "";
		}
		if(!imgage.equalsIgnoreCase(""))
		{
			imgage = imgage.replace("data:image/jpeg;base64,", "");
			op4Image.setVisibility(View.VISIBLE);
			byte[] decodedString = Base64.decode(imgage, Base64.DEFAULT);
			opt4Bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			op4Image.setImageBitmap(opt4Bitmap);
		}
		option.close();

		// Stored codes "1" to "4" restore that option's highlight; "-1" and "0" match no case and
		// leave every option cleared, and a non-numeric value would make parseInt throw.
		String selectedResponse     = db.getTheoryResponse(candidateId,qsnid,contexClass);
		switch (Integer.parseInt(selectedResponse))
		{
			case 1:
				option1.setChecked(true);
				option1.setSelected(true);
				option1.setBackgroundColor(Color.parseColor("#A9D0F5"));
				option2.setChecked(false);
				option2.setSelected(false);
				option2.setBackgroundColor(0);
				option3.setChecked(false);
				option3.setSelected(false);
				option3.setBackgroundColor(0);
				option4.setChecked(false);
				option4.setSelected(false);
				option4.setBackgroundColor(0);
				break;
			case 2:
				option2.setChecked(true);
				option2.setSelected(true);
				option2.setBackgroundColor(Color.parseColor("#A9D0F5"));
				option1.setChecked(false);
				option1.setSelected(false);
				option1.setBackgroundColor(0);
				option3.setChecked(false);
				option3.setSelected(false);
				option3.setBackgroundColor(0);
				option4.setChecked(false);
				option4.setSelected(false);
				option4.setBackgroundColor(0);
				break;
			case 3:
				option3.setChecked(true);
				option3.setSelected(true);
				option3.setBackgroundColor(Color.parseColor("#A9D0F5"));
				option2.setChecked(false);
				option2.setSelected(false);
				option2.setBackgroundColor(0);
				option1.setChecked(false);
				option1.setSelected(false);
				option1.setBackgroundColor(0);
				option4.setChecked(false);
				option4.setSelected(false);
				option4.setBackgroundColor(0);
				break;
			case 4 :
				option4.setChecked(true);
				option4.setSelected(true);
				option4.setBackgroundColor(Color.parseColor("#A9D0F5"));
				option2.setChecked(false);
				option2.setSelected(false);
				option2.setBackgroundColor(0);
				option3.setChecked(false);
				option3.setSelected(false);
				option3.setBackgroundColor(0);
				option1.setChecked(false);
				option1.setSelected(false);
				option1.setBackgroundColor(0);
				break;
		}
		// Seeding "0" the first time a question is shown is what lets the dialog tell unseen
		// ("-1") from seen but unanswered ("0").
		if (!(contexClass.equalsIgnoreCase("practical")))
		{
			if (db.getTheoryResponse(candidateId, qsnid, contexClass).equalsIgnoreCase("-1"))
				db.addTheoryResponse(candidateId, qpid, qptypeid, qsnid, "0");
		}
		else
		{
			if(db.getMCQResponse(candidateId,qsnid).equalsIgnoreCase("-1"))
				db.addMCQResponse(candidateId,qpid,qptypeid,qsnid,"0");

		}

	}

	/**
	 * Dispatches every tap wired in onActivityCreated by view id.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.submit:


				// Submission needs confirmation; the dialog can only be closed through its two
				// buttons.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Response submission");
				builder.setMessage("Make sure you've attended minimum number of mandatory sections before submitting, tap OK to continue or Cancel to assure.")
						.setCancelable(false)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								dialogInterface.dismiss();
								// Once OK is tapped, this clears the stored match-the-following data for the
								// left-hand items of each such question; Cancel keeps it.
								if (contexClass.equalsIgnoreCase("practical"))
								{
									Cursor cur = db.getPracMCQQuestion(candidateId);
									while (cur.moveToNext())
									{
										String type = "";
										if(cur.getString(cur.getColumnIndex("qnType")) != null)
											 type = cur.getString(cur.getColumnIndex("qnType"));
										if(type != null && type.equalsIgnoreCase("match the following"))
										{
											String s =  cur.getString(cur.getColumnIndex("qsnid"));
											ArrayList<String> lhs = db.getLhsList(s);
											if(lhs!=null)
												for(int j=0;j<lhs.size();j++)
													AppUtils.deleteMtf(ctx,lhs.get(j));
										}
									}
								}
								// The cursor is closed before the hand-off, so no navigation may
								// follow submission; onDestroy and onDetach check isClosed so it
								// is not closed twice.
								cursor2.close();
								((TheoryActivity)getActivity()).submitResponse(map);
							}
						}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						dialogInterface.dismiss();
					}
				});
				AlertDialog an = builder.create();
				an.show();
				break;

			case R.id.next:
				// Unanswered mode scans forward from the current row and renders the first
				// question whose response is "0" or "-1".
				if (Type.equalsIgnoreCase("unanswered")) {

					Boolean flag = true;
					while (cursor2.moveToNext())
					{
						qsnid = cursor2.getString(cursor2.getColumnIndex("qsnid"));
						Log.e("qsnId Next", contexClass + "    " + qsnid);
						if (db.getTheoryResponse(candidateId, qsnid, contexClass).equalsIgnoreCase("0") || db.getTheoryResponse(candidateId, qsnid, contexClass).equalsIgnoreCase("-1")) {
							flag = false;
							createView(cursor2);
							break;
						}
					}
					// With no match the cursor has run past the last row, so it returns to current
					// and qsnid is reset to the question on screen, keeping option taps bound to
					// what is shown.
					if (flag) {
						Toast.makeText(getActivity().getApplicationContext(), "No more unanswered questions. tap summary to proceed further or to finally submit the assessment", Toast.LENGTH_LONG).show();
						cursor2.moveToPosition(current);
						qsnid = cursor2.getString(cursor2.getColumnIndex("qsnid"));
					}
				}
				else
					{
					if(cursor2.moveToNext())
						createView(cursor2);
					}
				break;
			case R.id.previous:
				// Same scan as Next, searching backward from the current row.
				if(Type.equalsIgnoreCase("unanswered")) {
					Boolean flag = true;

					while (cursor2.moveToPrevious())
					{
						qsnid = cursor2.getString(cursor2.getColumnIndex("qsnid"));

						Log.e("qsnId Previous", contexClass + "    " + qsnid);
						if (db.getTheoryResponse(candidateId, qsnid, contexClass).equalsIgnoreCase("0") || db.getTheoryResponse(candidateId, qsnid, contexClass).equalsIgnoreCase("-1")) {
							flag = false;
							createView(cursor2);
							break;
						}
					}
					if (flag) {
						Toast.makeText(getActivity().getApplicationContext(), "No more unanswered questions. tap summary to proceed further or to finally submit the assessment", Toast.LENGTH_LONG).show();
						cursor2.moveToPosition(current);
						qsnid = cursor2.getString(cursor2.getColumnIndex("qsnid"));
					}
				}

				else
						{
						if (cursor2.moveToPrevious())
							createView(cursor2);

						}
				break;
			case R.id.video_view:
				// Passes the video value of the current practical row to the viewer.
				Intent videoIntent     = new Intent(ctx,VideoVIewActivity.class).putExtra("video",video);
				startActivity(videoIntent);
				break;
			case R.id.option1:

				// isSelected marks the chosen option: tapping it again clears the answer to "0",
				// otherwise the choice is saved and every other option is cleared so only one
				// stays highlighted.
				if (option1.isSelected())
				{
					option1.setChecked(false);
					option1.setSelected(false);
					option1.setBackgroundColor(0);
					respnseOptionid = "0";
					// Only this clearing path catches a failed update and reports it with a toast;
					// the other option handlers let exceptions propagate.
					try
					{
						db.updateResponse(candidateId, qsnid, respnseOptionid,contexClass);
					}
					catch (Exception e)
					{
						Toast.makeText(ctx,"exception",Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					respnseOptionid = "1";
					db.updateResponse(candidateId, qsnid, respnseOptionid,contexClass);
					option1.setBackgroundColor(Color.parseColor("#A9D0F5"));
					option2.setBackgroundColor(0);
					option3.setBackgroundColor(0);
					option4.setBackgroundColor(0);
					option1.setSelected(true);
					option1.setChecked(true);
					option2.setChecked(false);
					option3.setChecked(false);
					option4.setChecked(false);
					option2.setSelected(false);
					option3.setSelected(false);
					option4.setSelected(false);
				}
				break;
			// Same toggle for the second option, saving code "2".
			case R.id.option2:
				if (option2.isSelected())
				{
					option2.setChecked(false);
					option2.setSelected(false);
					respnseOptionid = "0";
					db.updateResponse(candidateId, qsnid, respnseOptionid, contexClass);
					option2.setBackgroundColor(0);
				}
				else
				{
					respnseOptionid     = "2";
					db.updateResponse(candidateId, qsnid, respnseOptionid,contexClass);
					option2.setBackgroundColor(Color.parseColor("#A9D0F5"));
					option1.setBackgroundColor(0);
					option3.setBackgroundColor(0);
					option4.setBackgroundColor(0);
					option2.setSelected(true);
					option2.setChecked(true);
					option1.setChecked(false);
					option3.setChecked(false);
					option4.setChecked(false);
					option1.setSelected(false);
					option3.setSelected(false);
					option4.setSelected(false);
				}
				break;
			// Same toggle for the third option, saving code "3".
			case R.id.option3:
				if (option3.isSelected())
				{
					option3.setSelected(false);
					option3.setChecked(false);
					option3.setBackgroundColor(0);
					respnseOptionid = "0";
					db.updateResponse(candidateId, qsnid, respnseOptionid,contexClass);
				}
				else
				{
					respnseOptionid = "3";
					db.updateResponse(candidateId, qsnid, respnseOptionid, contexClass);
					option3.setBackgroundColor(Color.parseColor("#A9D0F5"));
					option2.setBackgroundColor(0);
					option1.setBackgroundColor(0);
					option4.setBackgroundColor(0);
					option3.setSelected(true);
					option3.setChecked(true);
					option1.setChecked(false);
					option2.setChecked(false);
					option4.setChecked(false);
					option1.setSelected(false);
					option2.setSelected(false);
					option4.setSelected(false);
				}
				break;
			// Same toggle for the fourth option, saving code "4".
			case R.id.option4:
				if (option4.isSelected())
				{
					option4.setChecked(false);
					option4.setSelected(false);
					option4.setBackgroundColor(0);
					respnseOptionid = "0";
					db.updateResponse(candidateId, qsnid, respnseOptionid,contexClass);
				}
				else
				{
					respnseOptionid = "4";
					db.updateResponse(candidateId, qsnid, respnseOptionid,contexClass);
					option4.setBackgroundColor(Color.parseColor("#A9D0F5"));
					option2.setBackgroundColor(0);
					option3.setBackgroundColor(0);
					option1.setBackgroundColor(0);
					option4.setSelected(true);
					option4.setChecked(true);
					option1.setChecked(false);
					option2.setChecked(false);
					option3.setChecked(false);
					option1.setSelected(false);
					option2.setSelected(false);
					option3.setSelected(false);
				}
				break;
			case R.id.summary:
				// Each tap builds a new dialog, so its question counter starts at zero; Type is
				// set before show() because the dialog's onCreate, run by the first show, reads it
				// to choose the layout.
				DetailDialog dialog  = new DetailDialog(getActivity());
				dialog.setCancelable(false);
				Type="summary";
				dialog.show();
				break;
			case R.id.unanswered:
				// Same dialog in unanswered mode, which also switches Next and Previous into
				// skipping mode.
				DetailDialog dialog1  = new DetailDialog(getActivity());
				dialog1.setCancelable(false);
				Type="unanswered";
				dialog1.show();
				break;
			case R.id.para_view:
				Intent p     = new Intent(ctx,ParagraphActivity.class).putExtra("para",para);
				startActivity(p);
				break;
			case R.id.imageView1:
				// Opens the last decoded question bitmap; the view is visible only when the
				// current row had an image.
				AppUtils.showImagePopup(ctx,decodedByte);
				break;
			case R.id.opImage1:
				AppUtils.showImagePopup(ctx,opt1Bitmap);
				break;
			case R.id.opImage2:
				AppUtils.showImagePopup(ctx,opt2Bitmap);
				break;
			case  R.id.opImage3:
				AppUtils.showImagePopup(ctx,opt3Bitmap);
				break;
			case R.id.opImage4:
				AppUtils.showImagePopup(ctx,opt4Bitmap);
				break;
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Submit may already have closed the cursor, hence the check.
		if (!cursor2.isClosed())
			cursor2.close();

	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		if (!cursor2.isClosed())
			cursor2.close();
	}

	/**
	 * This collects match-the-following answers per question id as "lSeqId,rSeqId" strings. The
	 * first entry creates the list and later ones append to it, so repeated calls add duplicates.
	 * The map is handed to submitResponse on Submit.
	 */
	@Override
	public void getSeqId(String lSeqId, String rSeqId, String qId)
	{


		String s = lSeqId+","+rSeqId;
		if(map.containsKey(qId))
		{
			mtfList = map.get(qId);
			for(int i=0;i<mtfList.size();i++)
			{
				mtfList.get(i).split(",")[0].equalsIgnoreCase(lSeqId);
			}
			mtfList.add(s);
			map.put(qId,mtfList);
		}
		else
		{
			ArrayList<String> arr = new ArrayList<>();
			arr.add(s);
			map.put(qId, arr);
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	/**
	 * Grid of numbered question buttons, four per row, built by walking cursor2. In summary mode
	 * every question gets a button styled by its response (unseen "-1", seen "0", answered
	 * otherwise), while unanswered mode leaves answered ones out. A button or the close icon moves
	 * cursor2 and re-renders through createView.
	 */
	class DetailDialog extends Dialog
	{

		Button btn[];
		Boolean flag;
		String qsnid;
		/**
		 * Row index of the question being added; it advances once per cursor row in both modes, so
		 * button k always jumps to row k.
		 */
		int qsnNo = 0;

		public DetailDialog(Context context)
		{
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.summaryactivity);
			TextView detail = (TextView) findViewById(R.id.textView1);
			TextView up = (TextView) findViewById(R.id.textView2);
			View line = (View) findViewById(R.id.view2);
			LinearLayout.LayoutParams localLayoutParams;

			switch (Type)
			{
				case "summary":

					detail.setText("SUMMARY");
					up.setVisibility(View.VISIBLE);
					line.setVisibility(View.VISIBLE);
					LinearLayout linearInner1 = (LinearLayout) findViewById(R.id.linearQuestion);
					linearInner1.removeAllViews();
					// Resets to before the first row so the loop walks every row from 0; this
					// moves the fragment's own cursor, which is why closing restores current.
					cursor2.moveToPosition(-1);
					btn = new Button[cursor2.getCount()];

					// The outer loop builds one horizontal row and the inner loop adds up to four
					// buttons to it, so 10 questions give rows of 4, 4 and 2.
					for (int i = 1; i <= cursor2.getCount(); )
					{
						LinearLayout linearInner2 = new LinearLayout(getContext());
						linearInner2.setOrientation(LinearLayout.HORIZONTAL);
						for (int j = 1; j < 5 && i <= cursor2.getCount(); j++, i++)
						{
							cursor2.moveToNext();

							// The question id is read by position: column 3 in practical mode,
							// column 2 otherwise.
							if(contexClass.equalsIgnoreCase("practical"))
								qsnid =  cursor2.getString(3);
							else
								qsnid =  cursor2.getString(2);
							btn[qsnNo] = new Button(getContext());
							if (db.getTheoryResponse(candidateId, qsnid, contexClass).equalsIgnoreCase("-1"))
							{
								btn[qsnNo].setText(String.valueOf(qsnNo + 1));
								btn[qsnNo].setBackgroundDrawable(getResources().getDrawable(R.drawable.button_unseen));
								btn[qsnNo].setOnClickListener(handleOnClick(qsnNo));
								Log.d("-1", qsnid + db.getTheoryResponse(candidateId, qsnid, contexClass));
								qsnNo++;
							}
							else if (db.getTheoryResponse(candidateId, qsnid, contexClass).equalsIgnoreCase("0"))
							{
								btn[qsnNo].setText(String.valueOf(qsnNo + 1));
								btn[qsnNo].setBackgroundDrawable(getResources().getDrawable(R.drawable.button_seen));
								btn[qsnNo].setOnClickListener(handleOnClick(qsnNo));
								Log.d("0", qsnid + db.getTheoryResponse(candidateId, qsnid, contexClass));
								qsnNo++;
							}
							else
							{
								btn[qsnNo].setText(String.valueOf(qsnNo + 1));
								btn[qsnNo].setBackgroundDrawable(getResources().getDrawable(R.drawable.button_answered));
								btn[qsnNo].setOnClickListener(handleOnClick(qsnNo));
								qsnNo++;
							}

							localLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							localLayoutParams.setMargins(10, 0, 10, 0);
							// qsnNo has already been advanced, so the button just built sits at
							// qsnNo - 1.
							btn[qsnNo - 1].setLayoutParams(localLayoutParams);
							linearInner2.addView(btn[qsnNo - 1]);

						}
						localLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						localLayoutParams.setMargins(0, 10, 0, 0);
						linearInner2.setLayoutParams(localLayoutParams);
						linearInner1.addView(linearInner2);
					}
					ImageButton imge = (ImageButton) findViewById(R.id.close);
					imge.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							// Closing without a choice returns to the question that was on screen
							// before the dialog.
							cursor2.moveToPosition(current);
							createView(cursor2);
							dismiss();

						}
					});
					break;


				case "unanswered":
					detail.setText("UNANSWERED");
					up.setVisibility(View.INVISIBLE);
					line.setVisibility(View.INVISIBLE);
					LinearLayout linearInner3 = (LinearLayout) findViewById(R.id.linearQuestion);
					linearInner3.removeAllViews();
					cursor2.moveToPosition(-1);
					btn = new Button[cursor2.getCount()];
					int j = 0;
					// u counts questions still unanswered, and zero triggers the empty-state view
					// below.
					int u = 0;
					for (int i = 1; i <= cursor2.getCount(); )
					{
						LinearLayout linearInner2 = new LinearLayout(getContext());
						linearInner2.setOrientation(LinearLayout.HORIZONTAL);
						for (j = 1; j < 5 && i <= cursor2.getCount(); j++, i++)
						{
							flag = true;
							cursor2.moveToNext();

							if(contexClass.equalsIgnoreCase("practical"))
								qsnid =  cursor2.getString(3);
							else
								qsnid =  cursor2.getString(2);
							btn[qsnNo] = new Button(getContext());
							if (db.getTheoryResponse(candidateId, qsnid, contexClass).equalsIgnoreCase("-1"))
							{
								btn[qsnNo].setText(String.valueOf(qsnNo + 1));
								btn[qsnNo].setBackgroundDrawable(getResources().getDrawable(R.drawable.button_unseen));
								btn[qsnNo].setOnClickListener(handleOnClick(qsnNo));
								qsnNo++;
								u++;

							}
							else if (db.getTheoryResponse(candidateId, qsnid, contexClass).equalsIgnoreCase("0"))
							{
								btn[qsnNo].setText(String.valueOf(qsnNo + 1));
								btn[qsnNo].setBackgroundDrawable(getResources().getDrawable(R.drawable.button_seen));
								btn[qsnNo].setOnClickListener(handleOnClick(qsnNo));
								qsnNo++;
								u++;

							}
							else
							{
								// answered questions get no button here
								qsnNo++;
								// flag false keeps an answered question out of the grid while
								// qsnNo still advances, so later buttons keep their row numbers.
								flag = false;
							}
							if (flag)
							{
								localLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								localLayoutParams.setMargins(10, 0, 10, 0);
								btn[qsnNo - 1].setLayoutParams(localLayoutParams);
								btn[qsnNo - 1].setLayoutParams(localLayoutParams);
								linearInner2.addView(btn[qsnNo - 1]);
							}

						}
						localLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						localLayoutParams.setMargins(0, 10, 0, 0);
						linearInner2.setLayoutParams(localLayoutParams);
						linearInner3.addView(linearInner2);
					}
					// With nothing unanswered the dialog shows the no_unanswered layout and Type
					// falls back to summary, so Next and Previous step normally again.
					if(u==0)
					{
						LayoutInflater inflater = LayoutInflater.from(getContext());
						View inflatedLayout= inflater.inflate(R.layout.no_unanswered,linearInner3, false);
						linearInner3.addView(inflatedLayout);
						Type="summary";
					}

					ImageButton imge1 = (ImageButton) findViewById(R.id.close);
					imge1.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							cursor2.moveToPosition(current);
							createView(cursor2);

							dismiss();
						}
					});
					break;

			}
		}

		/**
		 * Builds a listener that jumps straight to cursor row no, renders it and closes the
		 * dialog; Type is left as it was, so unanswered mode keeps skipping from the new row.
		 */
		View.OnClickListener handleOnClick(final int no)
		{
			return new View.OnClickListener()
			{
				public void onClick(View v)
				{
					cursor2.moveToPosition(no);
					createView(cursor2);
					dismiss();
				}
			};

		}
	}

	/**
	 * Lets the host close the question cursor; cursor2 must not be navigated or passed to
	 * createView afterwards.
	 */
	public void CloseOpenCursors()
	{
		cursor2.close();
	}

	/**
	 * Asks the activity to run its ClickImage only when getMidTheoryFilename returns the text
	 * "null", compared case-insensitively.
	 */
	private void ClickImage()
	{
		if(db.getMidTheoryFilename(candidateId).equalsIgnoreCase("null"))
			((TheoryActivity)getActivity()).ClickImage();

	}

	/**
	 * Returns true, consuming every touch event delivered to this listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return true;
	}
}
