/*
 * Collects video names from the stored schedule XML plus candidate images not yet synced, then
 * streams them over one socket while a horizontal progress dialog tracks the count sent. The wire
 * order is the item count as the bytes of its decimal text, then, for each file, its name bytes
 * followed by its content bytes, each written as a serialized object. flag is set true in
 * doInBackground, cleared by any failure in SendMedia, and read by onPostExecute.
 */
package com.zentera.assessment.miscellaneous;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.zentera.assessment.R;
import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.parserclass.XMLParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Uploads pending videos and candidate images to port 8081 of the given host, then marks responses
 * as locally synced when every file went.
 */
public class ClientMediaAsyncTask extends
		AsyncTask<String, Integer, String> {

	/**
	 * Static, so the socket and stream are shared by every instance of this task.
	 */
	private static ObjectOutputStream oos;
	private static String TAG = "ClientMediaAsyncTask";
	private static Socket socket;
	private Activity activity;
	private SqliteDbhelper db;
	private boolean flag;

	private ProgressDialog pdialog;
	private Handler handler;
	/**
	 * mediaCount is the progress denominator; uploadCount counts files fully written to the
	 * stream.
	 */
	private int percentage, mediaCount, uploadCount;

	public ClientMediaAsyncTask(Activity activity) {
		this.activity = activity;
		db = SqliteDbhelper.getInstance(activity.getApplicationContext());
		handler = new Handler();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pdialog = new ProgressDialog(activity);
		pdialog.setMessage("Uploading images...");
		pdialog.setCancelable(false);
		pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pdialog.setProgress(0);
		pdialog.setMax(100);
		pdialog.show();
		uploadCount = 0;
		percentage = 0;

	}

	@Override
	protected String doInBackground(String... params) {
		ArrayList<String> items = getVideoFileNames();

		// The denominator counts every candidate image row, whatever its sync status, plus the
		// videos chosen by getVideoFileNames.
		mediaCount = db.getCandidatesImages().getCount() + items.size();
		Cursor cursor = db.getCandidatesImages();
		flag = true;
		while (cursor.moveToNext()) {

			// Only images whose local_sync_status is N are queued; videos were already filtered
			// while their names were gathered.
			if (cursor.getString(
					cursor.getColumnIndex("local_sync_status"))
					.equalsIgnoreCase("N")) {

				items.add(cursor.getString(cursor
						.getColumnIndex("filename")));

			}

		}

		cursor.close();

		SendMedia(items, params[0]);

		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		pdialog.setProgress(values[0]);

	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// SendMedia clears flag when any file or the connection failed; the retry sends again.
		if (flag)
			db.updateReponseLocalSyncStatus();
		pdialog.dismiss();
	}

	private void SendMedia(ArrayList<String> items, String serverIP) {

		try {

			String filename;
			socket = new Socket(serverIP,
					ServerDialog.FILE_SERVER_PORT);

			oos = new ObjectOutputStream(socket.getOutputStream());

			// Example: seven items send the bytes of the text "7" before any file.
			oos.writeObject(String.valueOf(items.size()).getBytes());
			oos.flush();
			int i;

			for (i = 0; i < items.size(); i++) {

				File files = new File(
						Environment.getExternalStorageDirectory()
								+ activity.getResources().getString(
										R.string.sdcardpath)
								+ db.getResponseFoldername() + "/" + items.get(i));
				// The buffer holds the whole file, so each file is read into memory at once.
				byte[] mybytearray = new byte[(int) files.length()];

				try {

					BufferedInputStream bis = new BufferedInputStream(
							new FileInputStream(files));
					filename = files.getName();
					bis.read(mybytearray, 0, mybytearray.length);

					oos.writeObject(filename.getBytes());
					oos.flush();
					oos.writeObject(mybytearray);
					oos.flush();

					uploadCount++;
					// Integer percentage: 3 sent out of a mediaCount of 7 gives 300 / 7 = 42. With
					// nothing queued the loop never runs, so there is no division by zero.
					percentage = (uploadCount * 100) / mediaCount;
					publishProgress(percentage);

					// Names containing ".mp4" are marked as videos, all others as images. Only a
					// file that was sent is marked.
					if (items.get(i).contains(".mp4")) {
						db.updateVideoLocalSyncStatus(items.get(i));
					} else {
						db.updateImageLocalSyncStatus(items.get(i));
					}
				} catch (FileNotFoundException e) {
					// A missing or unreadable file skips only that item, and the loop goes on, but
					// flag stays false, so responses are not marked as synced.
					flag = false;
					e.printStackTrace();
				} catch (IOException e) {
					flag = false;
					e.printStackTrace();
				}
			}

		} catch (IOException e) {
			flag = false;
			Log.e(TAG + "10", Log.getStackTraceString(e));
		} catch (Exception e) {
			flag = false;
			Log.e(TAG + "11", Log.getStackTraceString(e));
		} finally {
			// Closing the socket closes its stream too, whether the upload ran or failed.
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e) {
				flag = false;
				Log.e(TAG + "10", Log.getStackTraceString(e));
			}
		}
	}

	private ArrayList<String> getVideoFileNames() {

		ArrayList<String> items = new ArrayList<String>();
		try {
			/* Xml Parsing Instantiation */
			NodeList nl;
			Element e1;
			XMLParser parser = new XMLParser();
			// Video names come from the filename attributes of video elements in the stored
			// schedule response.
			String xml = db.getScheduleresponse();
			Document doc = parser.getDomElement(xml);

			nl = doc.getElementsByTagName("video");

			// The response folder is listed once, and each video name is checked against that
			// listing.
			String[] list = new File(Environment.getExternalStorageDirectory()
					.getPath()
					+ activity.getResources().getString(R.string.sdcardpath)
					+ db.getResponseFoldername() + "/").list();
			for (int i = 0; i < nl.getLength(); i++) {

				e1 = (Element) nl.item(i);

				String filename = e1.getAttribute("filename");

				String videoBlanckStatus = db.getvideodetail(filename);

				// A video on disk is queued when its blank status or its local sync status is N;
				// one not on disk gets status NOTAVAILABLE and is not sent.
				if (Arrays.asList(list).contains(filename)) {
					if (videoBlanckStatus.equalsIgnoreCase("N")
							|| db.getVideoLocalSyncStatus(filename)
									.equalsIgnoreCase("N")) {

						items.add(filename);
					}
				} else {
					db.updateVideoStatus(filename, "NOTAVAILABLE");
				}

			}
		} catch (NullPointerException e) {
			// A parse or lookup failure, including a null folder listing, ends the scan and
			// returns the names gathered so far.
			Log.e(TAG, Log.getStackTraceString(e));
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
			e.printStackTrace();
		}

		return items;
	}

}
