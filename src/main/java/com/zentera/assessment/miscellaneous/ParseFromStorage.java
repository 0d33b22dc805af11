/*
 * Imports a schedule XML file chosen from storage as a background task, with a non-cancelable
 * progress dialog shown meanwhile. The import only runs when the database reports no stored
 * schedule request. Otherwise the task toasts and marks the data as present. Importing resets the
 * download status and default responses, then reads, cleans and checks the file before saving it.
 * On success onPostExecute runs four Parser steps in order on the stored data. On failure it shows
 * a generic error unless present was set.
 */
package com.zentera.assessment.miscellaneous;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.defaultresponse.DefaultResponse;
import com.zentera.assessment.parserclass.Parser;
import com.zentera.assessment.parserclass.XMLParser;

import java.io.File;
import java.io.FileInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ParseFromStorage extends AsyncTask<Void, Void, Boolean> {

	ProgressDialog pdialog;
	Handler handler = new Handler();
	SqliteDbhelper db;
	/**
	 * This is set when data already exists or the file has no candidate, so onPostExecute skips
	 * the error toast.
	 */
	Boolean present = false;
	Activity activity;
	String newFile;

	public ParseFromStorage(Activity activity, String newFile) {
		this.activity = activity;
		this.newFile = newFile;
		db = SqliteDbhelper.getInstance(activity.getApplicationContext());
	}

	protected void onPreExecute() {
		pdialog = new ProgressDialog(activity);
		pdialog.setMessage("Fetching data from storage...");
		pdialog.setCancelable(false);
		pdialog.show();
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		String request = db.getSchedulerequest();
		Boolean flag = false;
		// Only the exact value "NO DATA", ignoring case, triggers an import; any other value skips
		// it and leaves flag false.
		if (request.equalsIgnoreCase("NO DATA")) {
			prepareStore();
			flag = StoreData();
		} else {
			// Toasts must run on the UI thread, so they are posted through the handler bound to
			// the thread that built this task.
			handler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(
							activity.getApplicationContext(),
							"Schedules and question paper has already been stored.",
							Toast.LENGTH_SHORT).show();
				}
			});
			present = true;
		}

		return flag;
	}

	protected void onPostExecute(Boolean result) {
		pdialog.dismiss();
		// result is true only when StoreData saved a file holding at least one candidate element.
		if (result) {
			Parser parser = new Parser(activity.getApplicationContext());
			parser.parseXMl();
			parser.InstructionDetails();
			parser.saveUsersInfo();
			parser.parsePracticalQuestion();
		} else if (!present) {
			Toast.makeText(activity.getApplicationContext(),
					"Some error occured!!!", Toast.LENGTH_SHORT).show();
		}
		super.onPostExecute(result);
	}

	/**
	 * Must run before StoreData: it clears the download-status table, reinserts one row with every
	 * status at NOTYET, then writes the default responses.
	 */
	private void prepareStore() {
		DefaultResponse response = new DefaultResponse(
				activity.getApplicationContext());
		db.delete_table_downloadstatus();
		db.addDefultdownloadStatus("NOTYET", "NOTYET", "NOTYET");
		response.defualtResponse();
	}

	private Boolean StoreData() {
		FileInputStream fis = null;
		Boolean sysnc = false;

		try {
			fis = new FileInputStream(new File(newFile));
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer);
			fis.close();
			String file = new String(buffer);
			// Doubles single quotes, turns double-escaped entities back into single ones, and
			// drops every character outside printable ASCII (0x20 to 0x7E). For example "it's
			// &amp;lt;b&amp;gt;" becomes "it''s &lt;b&gt;", and line breaks and tabs are removed
			// too.
			String backstoragevalue = file.replaceAll("'", "''");
			String backstoragevalue1 = backstoragevalue.replaceAll("&amp;lt;",
					"&lt;");
			String backstoragevalue2 = backstoragevalue1.replaceAll(
					"&amp;gt;", "&gt;");
			String newxml = backstoragevalue2.replaceAll("[^\\x20-\\x7e]", "");

			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(newxml);
			NodeList nl = doc.getElementsByTagName("candidate");
			// A file without candidate elements is rejected: present is set so onPostExecute shows
			// only this toast, and sysnc stays false.
			if (nl.getLength() == 0) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(
								activity.getApplicationContext(),
								"File selected is inadequate.",
								Toast.LENGTH_SHORT).show();
					}
				});
				present = true;
			} else {
				sysnc = true;
				// The upload status is reset to four NOTYET values before the cleaned XML is saved
				// as the schedule request.
				db.clearUploadStatus();
				db.addDefulatuploadStatus("NOTYET", "NOTYET", "NOTYET", "NOTYET");
				db.addSchedulerequest(newxml, "27th augst");
				
				handler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(
								activity.getApplicationContext(),
								"Schedules and question paper downloaded successfully.",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

		} catch (Exception em) {
			// Any read or parse failure leaves sysnc false, so the generic error toast appears
			// unless present was already set.
			Log.e("OfflineStorage--->", em.toString());
			em.printStackTrace();
		}
		return sysnc;
	}
}
