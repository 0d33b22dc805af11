/*
 * Uploads candidate image files from a response folder on external storage, one multipart POST per
 * database row whose status is N, and marks each accepted file in the database. uploadImages
 * starts an AsyncTask: onPreExecute shows a timed progress dialog, doInBackground walks the image
 * rows and calls callingServlet for each, and onPostExecute reports the result. The shared flag is
 * set true before the loop and cleared by any failed upload, so the final toast tells whether
 * every attempted upload succeeded. The mode row, re-read for each file, picks which of three
 * upload URLs is used.
 */
package com.zentera.assessment.upload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zentera.assessment.R;
import com.zentera.assessment.database.SqliteDbhelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CandidateImageUpload {

    private static final String TAG = "Candidate";
    SqliteDbhelper db;
    private Context context;
    Cursor cursor;
    Boolean flag = false;
    ProgressDialog pdialog;
    Handler handler;
    private int uploadCount;

    Activity activity;

    Cursor cursorMode;

    /**
     * Handler binds to the looper of the constructing thread, so the object must be built on a
     * thread that has one, normally the main thread; toasts from the worker thread are posted
     * through it.
     */
    public CandidateImageUpload(Context c, Activity activity) {
        context = c;
        db = SqliteDbhelper.getInstance(c);
        handler = new Handler();
        this.activity = activity;
    }

    public void uploadImages() {

        // The path is the external storage root, then the sdcardpath resource, then the response
        // folder name from the database, ending with '/' so doInBackground can append a file name
        // directly.
        new uploadImage(Environment.getExternalStorageDirectory().getPath() + context.getResources().getString(R.string.sdcardpath) + db.getResponseFoldername() + "/").execute();
    }

    /**
     * Runs on the AsyncTask's worker thread. A missing file is skipped and leaves flag unchanged;
     * every other failure path sets flag false.
     */
    public void callingServlet(String imgPath, String filename) {
        System.gc();
        File file = new File(imgPath);
        if (file.exists()) {
            int serverResponseCode = 0;
            String url = null;
            // Expects the mode table to hold a row. Modes 0, 1 and 2 map to the three upload URLs;
            // any other value leaves url null, so opening the connection fails into one of the
            // catch blocks below.
            cursorMode = db.getMode();
            cursorMode.moveToNext();
            int mode = cursorMode.getInt(cursorMode.getColumnIndex("mode"));
            switch (mode) {

                case 0:
                    url = context.getResources().getString(R.string.demoUpload_URL);
                    break;
                case 1:
                    url = context.getResources().getString(R.string.uapqaUpload_URL);
                    break;
                case 2:
                    url = context.getResources().getString(R.string.liveUpload_URL);
                    break;
            }

            Log.e("ZENTERA UPLOAD IMAGE URL", "callingServlet: " + url);
            Log.e("ZENTERA UPLOAD IMAGE PATH", "callingServlet: " + imgPath);
            cursorMode.close();
            try {
                FileInputStream fileInputStream = new FileInputStream(new File(imgPath));
                HttpURLConnection httpConn = (HttpURLConnection) new URL(url).openConnection();
                httpConn.setDoInput(true);
                httpConn.setDoOutput(true);
                httpConn.setUseCaches(false);
                int bytesRead, bytesAvailable, bufferSize;
                int maxBufferSize = 1024 * 1024;
                String boundary = "*****";
                bytesAvailable = (int) file.length();
                httpConn.setRequestMethod("POST");
                httpConn.setRequestProperty("file", file.getName());
                Log.e("CANDIDATE IMAGE", "callingServlet: " + file.getName());
                httpConn.setRequestProperty("ENCTYPE", "multipart/form-data");
                // The boundary declared here must match the delimiter lines written below: the
                // part starts with '--' plus the boundary, and the body ends with '--', the
                // boundary and '--'.
                httpConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                httpConn.setRequestProperty("Connection", "Keep-Alive");
                DataOutputStream stream = new DataOutputStream(httpConn.getOutputStream());
                stream.writeBytes("--" + boundary + "\r\n");
                stream.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"" + file.getName() + "\"\r\n");
                stream.writeBytes("\r\n");
                // available() on a file stream reports the bytes still unread, so the file goes
                // out in chunks of at most 1 MiB. For a 2.5 MiB file the chunks are 1 MiB, 1 MiB
                // and 512 KiB; then bufferSize becomes 0, read returns 0 and the loop stops. The
                // buffer is sized once, and later chunks never exceed it because available() only
                // shrinks. An empty file sends no bytes.
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] mBuffer = new byte[bufferSize];
                bytesRead = fileInputStream.read(mBuffer, 0, bufferSize);
                while (bytesRead > 0) {
                    stream.write(mBuffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(mBuffer, 0, bufferSize);
                }
                stream.writeBytes("\r\n");
                stream.writeBytes("--" + boundary + "--" + "\r\n");

                // getResponseCode completes the request and waits for the status; any code other
                // than 200 counts as a failure.
                serverResponseCode = httpConn.getResponseCode();
                String serverResponse = "";

                Log.e(TAG, "callingServlet:serverResponseCode " + serverResponseCode);
                if (serverResponseCode == 200) {
                    DataInputStream dataInputStream = new DataInputStream(httpConn.getInputStream());
                    String thisData = "";
                    // readLine drops line breaks, so the joined text must still parse as one JSON
                    // object.
                    while ((thisData = dataInputStream.readLine()) != null) {
                        serverResponse += thisData;
                    }
                    Log.e(TAG, "callingServlet: " + serverResponse);
                    // A body that is not a JSON object throws JSONException and clears flag.
                    // Success needs an 'error' member whose text equals 'false', ignoring case; a
                    // missing member counts as failure.
                    JSONObject jsonObject = new JSONObject(serverResponse);
                    // only a failure changes flag, so a later success cannot hide an earlier failure
                    if (jsonObject.has("error") && jsonObject.getString("error").equalsIgnoreCase("false")) {
                        db.UpdateImageStatus(filename);
                        uploadCount++;
                    } else {
                        flag = false;
                    }
                } else {
                    flag = false;
                }
                fileInputStream.close();
                stream.flush();
                stream.close();
            } catch (JSONException e) {
                flag = false;
                e.printStackTrace();
            } catch (final IOException e) {
                flag = false;
                Log.e("Debug", "error: " + Log.getStackTraceString(e));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Unable to upload images", Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {
                flag = false;
                Log.e("CANDIDATE", "callingServlet: " + Log.getStackTraceString(e));
            }
        }
        System.gc();
    }

    class uploadImage extends AsyncTask<Void, Integer, String> {

        String filepath;

        public uploadImage(String filepath) {
            this.filepath = filepath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog and timer appear only when the context is not an OverallActivity. In that
            // case the context must be an IndividualActivity, since it is cast to one when the
            // timer ends and in onPostExecute.
            if (!context.getClass().getSimpleName().equalsIgnoreCase("OverallActivity")) {

                pdialog = new ProgressDialog(activity);
                pdialog.setMessage("Uploading images...");
                pdialog.setCancelable(false);
                pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pdialog.setProgress(0);
                cursor = db.getCandidatesImages();
                pdialog.setMax(10);
                pdialog.show();
                uploadCount = 0;

                // Runs 10 seconds, ticking about once a second, so progress climbs toward the max
                // of 10. When it ends it updates the button and dismisses the dialog whether or
                // not the upload has finished; onPostExecute therefore dismisses only if the
                // dialog is still showing.
                new CountDownTimer(10000, 1000) {

                    int cou = 0;
                    private boolean warned = false;

                    public void onTick(long millisUntilFinished) {
                        cou++;
                        pdialog.setProgress(cou);
                    }

                    public void onFinish() {

                        ((IndividualActivity) context).changeButtonStatus();

                        pdialog.dismiss();
                    }
                }.start();
                cursor.close();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // Reset before the loop so each run counts as a success until callingServlet reports a
            // failure.
            flag = true;
            cursor = db.getCandidatesImages();
            while (cursor.moveToNext()) {
                String status = cursor.getString(cursor.getColumnIndex("status"));
                // Only rows whose status is N, in either case, are sent.
                if (status.equalsIgnoreCase("N")) {
                    String filepath = this.filepath + cursor.getString(cursor.getColumnIndex("filename"));
                    callingServlet(filepath, cursor.getString(cursor.getColumnIndex("filename")));
                    if (!context.getClass().getSimpleName().equalsIgnoreCase("OverallActivity")) {

                    }
                }
            }
            cursor.close();
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (!context.getClass().getSimpleName().equalsIgnoreCase("OverallActivity")) {
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (!context.getClass().getSimpleName().equalsIgnoreCase("OverallActivity")) {
                if (pdialog.isShowing()) {
                    pdialog.dismiss();
                }
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // With no N rows, or only missing files, flag stays true and the success toast
                    // is shown.
                    if (flag) {
                        if (!context.getClass().getSimpleName().equalsIgnoreCase("OverallActivity")) {
                            ((IndividualActivity) context).changeButtonStatus();
                        }

                        Toast.makeText(context, "Response images uploaded", Toast.LENGTH_LONG).show();
                    } else {

                        Toast.makeText(context, "Upload failed, try again!!!", Toast.LENGTH_LONG).show();

                    }

                }
            });
        }
    }
}
