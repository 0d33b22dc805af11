/*
 * Runs one request and reply: while a blocking progress dialog shows, the background thread writes
 * the stored schedule response, half-closes its output and reads lines until the server closes.
 * The reply lines are joined without separators and compared to SUCCESS, ignoring case. On a
 * match, the host saved in ipAdrress goes to ClientMediaAsyncTask; otherwise a failure dialog
 * appears. Any exception leaves the result null, which counts as a failure.
 */
package com.zentera.assessment.miscellaneous;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.zentera.assessment.database.SqliteDbhelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Sends the stored schedule response to port 8080 of the given host, reads the reply, then starts
 * the media upload once the reply is SUCCESS.
 */
public class ClientResponseAsyncTask extends AsyncTask<String, Void, String> {

	private Activity activity;
	private static String TAG = "ClientAsync-->";
	private SqliteDbhelper db;
	private PrintWriter out;
	private String ipAdrress;
	private ProgressDialog pDialog;

	private Socket socket;

	private InputStream is;

	public ClientResponseAsyncTask(Activity activity) {

		this.activity = activity;
		db = SqliteDbhelper.getInstance(activity.getApplicationContext());
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new ProgressDialog(activity);
		pDialog.setCancelable(false);
		pDialog.setMessage("Sending responses to local server.");
		pDialog.show();

	}

	@Override
	protected String doInBackground(String... params) {

		StringBuilder responseString = null;

		try {
			// The host is kept so onPostExecute can pass the same address to the media upload.
			ipAdrress = params[0];
			socket = new Socket(
					params[0],
					ServerDialog.SERVER_PORT);

			is = socket.getInputStream();

			BufferedReader breader = new BufferedReader(
					new InputStreamReader(is));
			out = new PrintWriter(socket.getOutputStream(), true);

			String schedule = db.getScheduleresponse();

			out.write(schedule);

			out.flush();
			// Half-closing tells the server the request is complete, and the read loop below ends
			// only when the server closes its side.
			socket.shutdownOutput();

			String line = "";
			StringBuilder total = new StringBuilder();

			while ((line = breader.readLine()) != null) {

				// readLine drops line breaks, so a reply of SUCCESS followed by a newline still
				// matches.
				total.append(line);

			}

			responseString = total;

			is.close();

		} catch (UnknownHostException e) {
			Log.e(TAG + "2", Log.getStackTraceString(e));
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG + "3", Log.getStackTraceString(e));
			e.printStackTrace();
		} catch (NullPointerException e) {
			Log.e(TAG + "4", Log.getStackTraceString(e));
			e.printStackTrace();
		} catch (Exception e) {
			Log.e(TAG + "5", Log.getStackTraceString(e));
		}

		// The result is null when the connection or write failed before any reply was read.
		return responseString != null ? responseString.toString()
				: null;
	}

	@Override
	protected void onPostExecute(String result) {

		try {
			pDialog.dismiss();

			// A null result also fails this test, so no media upload starts.
			if (!"SUCCESS".equalsIgnoreCase(result)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(
						"Response synchronization failed!!! try again...")
						.setCancelable(true)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});
				android.support.v7.app.AlertDialog alert11 = builder.create();
				alert11.show();
				alert11.setCancelable(true);
				return;
			} 
		} catch (Exception e) {
			// If showing the dialog throws, control falls through to the media upload below.
			Log.e(TAG + "6", Log.getStackTraceString(e));

		}

		// Runs after a good response sync, using the same address.
		new ClientMediaAsyncTask(activity).execute(ipAdrress);
	}

}
