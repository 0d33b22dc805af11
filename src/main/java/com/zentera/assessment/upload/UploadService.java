/*
 * Runs as a started Android service that uploads assessment results to one of three server sets,
 * chosen by a mode value read from the local database. The results are recorded videos, a gzipped
 * schedule-response XML and candidate images. onCreate must run first: it opens the database
 * helper, reads the mode, stamps an upload date and fills the static video URL. onStartCommand
 * reads one status row and starts background tasks for each part not yet marked DONE. Those tasks
 * share the fields below, and the service stops itself once isVideoUploaded, isXmlUploaded and
 * isImageUploaded are all true, or at once when no status row exists.
 */
package com.zentera.assessment.upload;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.zentera.assessment.R;
import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.defaultresponse.DefaultResponse;
import com.zentera.assessment.parserclass.XMLParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class UploadService extends Service {

    /**
     * Static, so it outlives this service instance. It is filled only while empty, which means the
     * first mode seen in the process decides the video URL until the process ends.
     */
    public static String Upload_URL = "";
    private static final CharSequence TAG = "";
    SqliteDbhelper db;
    DateFormat dateFormat;
    /**
     * Selects the URL set: 0, 1 or 2 pick the matching resource strings in each switch below. It
     * stays 0 when the mode table has no row.
     */
    int mode = 0;
    /**
     * Video progress state, filled by getVideoFileNames and read by Upload and callingServlet().
     * number_of_files counts queued videos, uploaded_number counts "UPLOAD DONE" answers, and
     * percentage is derived from the two.
     */
    ArrayList<String> videofilenameList = new ArrayList<>();
    int number_of_files = 0;
    int uploaded_number = 0;
    int percentage = 0;
    /**
     * Formatted once in onCreate as dd-MM-yyyy HH:mm:ss. Upload.onPostExecute stamps with this
     * value, while callingServlet() stamps each video with a fresh time.
     */
    String uploaddate = "";
    String tabresonseXmlFilename = "";
    /**
     * Set by uploadResponse on the main thread and read later by senddata on a background thread
     * as the body to compress.
     */
    String scheduleResponse = "";
    Cursor cursor;
    /**
     * Per-video working state: Upload sets filename and filepath before each call to the
     * no-argument callingServlet, which reads them instead of taking parameters.
     */
    String filepath = "", filename = "";
    /**
     * Completion flags checked together before every stopSelf call; each is set by its own upload
     * path.
     */
    boolean isVideoUploaded,isImageUploaded,isXmlUploaded;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Columns 0, 1 and 2 hold the video, XML and image statuses, and column 3 holds a file
        // name sent by FileNameWebservice.
        cursor = db.getUploadStatus();
        BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Intent in_1 = new Intent(this, IndividualActivity.class);
        in_1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notification opens IndividualActivity above any copy already in the back
        // stack; FLAG_ONE_SHOT lets the PendingIntent fire only once.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, in_1, PendingIntent.FLAG_ONE_SHOT);
        android.support.v4.app.NotificationCompat.Builder mBuilder = new android.support.v4.app.NotificationCompat.Builder(UploadService.this);
        mBuilder.setContentText("Uploading").setAutoCancel(true).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).
                setContentIntent(resultPendingIntent).
                setSmallIcon(R.drawable.folder_icon);
        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        int color = Color.YELLOW;
        mBuilder.setLights(color, 1000, 300);
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // This progress notification uses id 0, separate from the foreground notification posted
        // with id 1 below.
        mNotifyMgr.notify(0, mBuilder.build());

        // On API 26 and later the channel must exist before startForeground can post a
        // notification on CHANNEL_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(mNotifyMgr);
            Notification notification =
                    new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                            .build();
            startForeground(1, notification);
        }
        // Only the first row is read. With no row there is nothing recorded to upload, so the
        // service stops.
        if (cursor.moveToNext()) {
            String videoUploadStatus = cursor.getString(0);
            String xmlUploadStatus = cursor.getString(1);
            String imageUploadStatus = cursor.getString(2);
            // a part with nothing left to send counts as uploaded, else the service never stops
            isVideoUploaded = videoUploadStatus.equalsIgnoreCase("DONE");
            isXmlUploaded = xmlUploadStatus.equalsIgnoreCase("DONE");

            // uploadVideos may mark isVideoUploaded itself when no pending video is found.
            if(!videoUploadStatus.equalsIgnoreCase("DONE"))
            {
                uploadVideos();
            }
           // The XML upload can also be started from Upload.onPostExecute once every queued video
           // is answered, so it may run twice in one start.
           if(!xmlUploadStatus.equalsIgnoreCase("DONE"))
           {
               uploadResponse();

           } if(!imageUploadStatus.equalsIgnoreCase("DONE"))
           {
               // Column 3's file name is reported through sendfilename on a background thread,
               // which clears the schedule tables if the server answers "Success".
               String filename = cursor.getString(3);
               new FileNameWebservice().execute(filename);
           }

            // Image upload starts whatever the image status is, because uploadImage itself picks
            // rows with status N. execute() queues these tasks on AsyncTask's default serial
            // executor, so they run one at a time in the order started.
            new uploadImage(Environment.getExternalStorageDirectory().getPath() + getApplicationContext().getResources().getString(R.string.sdcardpath) +
                    db.getResponseFoldername() + "/").execute();
        } else {
           stopSelf();
        }
        // The background tasks open their own cursors, so closing this one does not affect them.
        cursor.close();
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand again and rereads the status row.
        return START_STICKY;
    }
    /**
     * Shared by the channel and the foreground notification; both must use the same id.
     */
    private static final String CHANNEL_ID = "1250012";
    public String channel_name = "Assessment";

    /**
     * Creating a channel whose id already exists only updates it, so calling this on every start
     * command is harmless.
     */
    private void createNotificationChannel(NotificationManager mNotificationManager) {
        // NotificationChannel exists only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = channel_name;
            String description = "Assessment DESC";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The helper is a singleton built on the application context, so it is not tied to this
        // service's lifetime.
        db = SqliteDbhelper.getInstance(getApplicationContext());
        dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        uploaddate = dateFormat.format(new Date());
        Cursor cursor = db.getMode();
        if (cursor.moveToNext()) {
            mode = cursor.getInt(cursor.getColumnIndex("mode"));
        }
        // A mode outside 0 to 2 matches no case and leaves Upload_URL empty.
        if (Upload_URL.length() <= 0) {
            switch (mode) {
                case 0:
                    Upload_URL = getResources().getString(R.string.demoVideoUpload_URL);
                    break;
                case 1:
                    Upload_URL = getResources().getString(R.string.uapqaUpload_URL);
                    break;
                case 2:
                    Upload_URL = getResources().getString(R.string.liveUpload_URL);
                    break;
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through startService.
        return null;
    }

    /**
     * Uploads one candidate image as a multipart POST and marks it in the database only when the
     * JSON answer has "error" equal to "false". For modes 1 and 2 the target resource is the same
     * one used for Upload_URL, while mode 0 uses demoUpload_URL.
     */
    public void callingServlet(String filePath,String filename) {

        //Clear garbage
        System.gc();
        int serverResponseCode = 0;
        File file1 = new File(filePath);
        // A missing file sends nothing and leaves isImageUploaded unchanged.
        if (file1.exists()) {
            String urlString = null;
            switch (mode) {
                case 0:
                    urlString = getResources().getString(R.string.demoUpload_URL);
                    break;

                case 1:
                    urlString = getResources().getString(R.string.uapqaUpload_URL);
                    break;

                case 2:
                    urlString = getResources().getString(R.string.liveUpload_URL);
                    break;
            }

            Log.e("ASSESSMENT UPLOAD IMAGE URL","callingServlet: "+urlString);
            Log.e("ASSESSMENT UPLOAD IMAGE PATH","callingServlet: "+filePath);

            try {
                FileInputStream fileInputStream = new FileInputStream(new File(filePath));

                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                double length = file1.length();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("file", file1.getName());
                Log.e("CANDIDATE IMAGE","callingServlet: "+file1.getName());
                conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                // The boundary must match the Content-Type header and the delimiter lines written
                // to the body, including the closing "--" form.
                String boundary = "*****";
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                conn.setRequestProperty("Connection", "Keep-Alive");
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.writeBytes("--" + boundary + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"" + file1.getName() + "\"" + "\r\n");
                dos.writeBytes("\r\n");
                // Chunks are at most 1 MiB. For a 2.5 MiB file, with available() giving the
                // remaining bytes, the reads are 1 MiB, 1 MiB and 0.5 MiB. The next read asks for
                // 0 bytes, returns 0 and ends the loop.
                int bufferSize = Math.min(fileInputStream.available(), 1024 * 1024);
                byte[] buffer = new byte[bufferSize];
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    dos.write(buffer, 0, bufferSize);
                    bufferSize = Math.min(fileInputStream.available(), 1024 * 1024);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                dos.writeBytes("\r\n");
                dos.writeBytes("--" + boundary + "--" + "\r\n");

                // Asking for the response code sends the request, so the whole body and closing
                // boundary must be written before this.
                serverResponseCode = conn.getResponseCode();
                if (serverResponseCode == 200) {
                    StringBuilder sb = new StringBuilder();
                    DataInputStream inputStream = new DataInputStream(conn.getInputStream());

                    String line;

                    while ((line = inputStream.readLine()) != null) {

                        sb.append(line);
                    }
                    // A 200 body must be a JSON object. A non-JSON body throws JSONException,
                    // which skips the flag and stop logic below.
                    JSONObject imageresponse = new JSONObject(sb.toString());
                    if (imageresponse.has("error")) {

                        if (imageresponse.getString("error").equalsIgnoreCase("false")) {
                            db.UpdateImageStatus(filename);
                            Log.e("fileImageee---->", "uploaded");
                        }
                    }
                }

                //close the streams //
                fileInputStream.close();
                dos.flush();
                dos.close();
                isImageUploaded = true;

                // The service stops only when all three flags are true. Each flag is set by its
                // own upload path, after a request that threw no exception, whatever the server
                // answered, or when that part has nothing to send.
                if(isImageUploaded&&isVideoUploaded&&isXmlUploaded)
                {
                    // Any exception before this point leaves isImageUploaded false for this call,
                    // so the service does not stop through this path.
                    stopSelf();
                }
            } catch (MalformedURLException e) {

            } catch (JSONException e) {

                e.printStackTrace();
            } catch (IOException e) {

            } catch (Exception e) {
                Log.e("CANDIDATE", "callingServlet: " + Log.getStackTraceString(e));
            }
        }

        //Clear garbage
        System.gc();
    }

    /**
     * The list and counter are fields, so a second call on the same instance adds to what is
     * already queued.
     */
    public void uploadVideos() {
        getVideoFileNames();
        if(videofilenameList.size()>0)
        {
            new Upload().execute("calling servlet");
        } else {
            isVideoUploaded = true;
        }
    }

    /**
     * Sends each queued video in turn on a background thread. A name whose file is still in the
     * response folder and whose database status is not "Y" is uploaded, and a name missing from
     * the folder is marked NOTAVAILABLE.
     */
    public class Upload extends AsyncTask<String, Void, String> {
        @SuppressLint("SimpleDateFormat")
        @Override
        protected String doInBackground(String... args) {
            try {
                String s = Environment.getExternalStorageDirectory().getPath()
                        + getApplicationContext().getResources().getString(R.string.sdcardpath)
                        + db.getResponseFoldername() + "/";
                File f = new File(s);
                // File.list returns null when the folder is missing; the resulting exception is
                // caught below and no video is sent.
                String files[] = f.list();
                if (files.length != 0) {
                    for (int i = 0; i < videofilenameList.size(); i++) {
                        filename = videofilenameList.get(i);
                        if (Arrays.asList(files).contains(filename)) {
                            String Stat = db.getvideodetail(filename);
                            Log.i("video file staus", Stat);
                            if (!Stat.equals("Y")) {   //if video is not uploaded
                                filepath = Environment.getExternalStorageDirectory().getPath() +
                                        getApplicationContext().getResources().getString(R.string.sdcardpath) +
                                        db.getResponseFoldername() + "/" + filename;
                                Log.i("filenameeeeeee", "uploading file name" + filename);
                                // This runs synchronously on the task thread, so videos go one
                                // after another, and filename and filepath stay valid until it
                                // returns.
                                callingServlet();   //upload a single video
                            }
                        } else {
                            db.updateVideoStatus(filename, "NOTAVAILABLE");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // percentage reaches 100 only when every counted video got an "UPLOAD DONE" line. Only
            // then is the overall video status set to DONE, the last filename stamped again and
            // the XML upload started from the main thread.
            if (percentage >= 100) {
                uploaded_number = 0;
                db.updateVideoUploadStatus("DONE");
                db.updateVideoStatus(filename, "Y", uploaddate);
                db.updateUVideoStatus(filename, "DONE");
                uploadResponse();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Sends the file at the filepath field as a raw POST body with its name and size in headers.
     * It then reads the answer line by line, and each "UPLOAD DONE" line marks the current
     * filename uploaded and advances the progress count.
     */
    public void callingServlet() {
        String serverresponse = "";
        int serverResponseCode = 0;
        System.gc();

        File file1 = new File(filepath);
        String urlString = Upload_URL;
        HttpURLConnection conn = null;

        try {
            FileInputStream fileInputStream = new FileInputStream(new File(filepath));
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            double length = file1.length();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("fileName", file1.getName());
            // The size is a double, so a 1048576-byte file is sent as "1048576.0".
            conn.setRequestProperty("fileSize", "" + length);
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

            // Same chunking as the image upload but capped at 200 KiB: a 500 KiB file goes as 200,
            // 200 and 100 KiB reads.
            int bufferSize = Math.min(fileInputStream.available(), 1024 * 200);
            byte[] buffer = new byte[bufferSize];
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            while (bytesRead > 0) {
                dos.write(buffer, 0, bufferSize);
                bufferSize = Math.min(fileInputStream.available(), 1024 * 200);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            fileInputStream.close();
            dos.flush();
            dos.close();
            // The flag is set once the body is sent, before the server's answer is read in the
            // next block.
            isVideoUploaded = true;
            if(isImageUploaded&&isVideoUploaded&&isXmlUploaded)
            {
                stopSelf();
            }
            Log.e("Filevideosss====", "uploaded");
        } catch (MalformedURLException ex) {
            Log.e("Debug", "error: " + ex.getMessage(), ex);
        } catch (IOException ioe) {
            Log.e("Debug", "error: " + ioe.getMessage(), ioe);
        }
        // The answer is read in a separate try, so a failure while sending is logged before the
        // response is read.
        try {
            serverResponseCode = conn.getResponseCode();
            serverresponse = "";
            DataInputStream inputStream = new DataInputStream(conn.getInputStream());

            String line;
            while ((line = inputStream.readLine()) != null) {
                serverresponse = serverresponse + line;
                Log.e("Server Response", "Server Response " + line);
                if (line.equalsIgnoreCase("UPLOAD DONE")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                    String uploaddate = sdf.format(new Date());
                    db.updateVideoStatus(filename, "Y", uploaddate);
                    db.updateUVideoStatus(filename, "DONE");
                    // The overall status stays PENDING after each file; only Upload.onPostExecute
                    // sets it to DONE after the last file.
                    db.updateVideoUploadStatus("PENDING");
                    uploaded_number += 1;
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Integer division: with 3 queued files, the answers give 33, 66 and then 100.
                    percentage = (uploaded_number * 100) / number_of_files;
                    // uploaded_number is reset at 100, but percentage keeps its value for
                    // Upload.onPostExecute to test.
                    if (percentage >= 100) {
                        uploaded_number = 0;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            inputStream.close();
        } catch (IOException ioex) {
            Log.e("Debug", "error: " + ioex.getMessage(), ioex);
        }

        System.gc();
    }


    /**
     * Counts candidate plus annexure elements in the stored schedule response; 2 candidates and 1
     * annexure give 3. Any exception during parsing returns 0, because tmpLength is assigned only
     * after both lookups succeed.
     */
    public int getCandidateLength() {

        int tmpLength = 0;
        NodeList nl2 = null;
        NodeList nl3 = null;
        try {
            String xml = db.getScheduleresponse();
            Document doc = new XMLParser().getDomElement(xml);
            nl2 = doc.getElementsByTagName("candidate");
            nl3 = doc.getElementsByTagName("annexure");
            tmpLength = nl2.getLength() + nl3.getLength();

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmpLength;
    }


    /**
     * Starts the XML upload only when the schedule response holds at least one candidate or
     * annexure. If the text is empty after trimming, nothing is sent and isXmlUploaded stays
     * false.
     */
    public void uploadResponse() {
        if (getCandidateLength() > 0) {
            try
            {
                scheduleResponse = db.getScheduleresponse().trim();
                scheduleResponse = scheduleResponse.trim();
                // Every CR and LF is removed, so a multi-line document becomes a single line
                // before compression.
                scheduleResponse = scheduleResponse.replaceAll("(\\r|\\n)", "");
                scheduleResponse = scheduleResponse.trim();
                if(scheduleResponse.length()>0) {
                    new Callingwebservice().execute(scheduleResponse);
                }
            }catch(Exception e)
            {
                e.printStackTrace();
                // Both callers, onStartCommand and Upload.onPostExecute, run on the main thread,
                // which the Toast requires.
                Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();
            }

        }
    }
    /**
     * Queues every video whose database status (column 2) is "N" and whose file name (column 1) is
     * in the response folder. Rows whose file is absent are marked NOTAVAILABLE. If the folder is
     * missing, the null file array makes Arrays.asList throw, the exception is swallowed, and
     * nothing is queued.
     */
    public void getVideoFileNames(){
        try {
            // reading all files available in folder//
            String s = Environment.getExternalStorageDirectory().getPath()
                    + getApplicationContext().getResources().getString(R.string.sdcardpath)
                    + db.getResponseFoldername() + "/";
            File f = new File(s);
            String files[] = f.list();

            Cursor cursor = db.getvideodetails();
            while (cursor.moveToNext()) {
                String videofilename = cursor.getString(1);
                String Stat = cursor.getString(2);
                if (Arrays.asList(files).contains(videofilename)) {    //get all available videos in the response folder of the tablet
                    if (Stat.equals("N")) {                                           //video is not uploaded to server
                        number_of_files += 1;                                        //increase the number of files
                        videofilenameList.add(videofilename);                     // add filename to the list for uploading
                    }
                } else {
                    db.updateVideoStatus(videofilename, "NOTAVAILABLE");
                }
            }
            cursor.close();
        } catch (NullPointerException npe) {

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a response file name with a GET to the mode's response-data URL. When the body
     * contains "Success", it clears both schedule tables and then stores a default response. It is
     * called from background threads only: FileNameWebservice and senddata.
     */
    public void sendfilename(String RespXmlFileNames)
    {
        byte[] body = null;
        try {
            HttpParams httpparams = new BasicHttpParams();
            httpparams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            DefaultHttpClient client = new DefaultHttpClient(httpparams);
            HttpGet httpget = null;

            switch (mode) {
                case 0:
                    // The name is appended to the URL as is. Characters not allowed in a URI make
                    // URI.create throw, and the catch below absorbs that.
                    httpget = new HttpGet(URI.create(getResources().getString(R.string.demowebservice_responsedata_URL)+ RespXmlFileNames));
                    break;
                case 1:
                    httpget = new HttpGet(URI.create(getResources().getString(R.string.uapqawebservice_responsedata_URL)+ RespXmlFileNames));
                    break;
                case 2:
                    httpget = new HttpGet(URI.create(getResources().getString(R.string.livewebservice_responsedata_URL)+ RespXmlFileNames));
                    break;
            }

            HttpContext localContext = new BasicHttpContext();
            HttpResponse response = client.execute(httpget, localContext);
            HttpEntity entity = response.getEntity();
            body = EntityUtils.toByteArray(entity);
            String bodyText = new String(body, "UTF-8");

            // The match is a case-sensitive substring test on the UTF-8 decoded body.
            if(bodyText.contains("Success"))
            {
                Log.e("fileName---->", "uploaded");
                // The tables are cleared before DefaultResponse repopulates them, so the default
                // response is not mixed with the old one.
                db.delete_table_scheduleresponse();
                db.delete_table_schedulerequest();
                addingDefaultResponse();
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void addingDefaultResponse()
    {
        new DefaultResponse(this).defualtResponse();
    }

    /**
     * Posts the schedule response as a multipart part holding base64 of its gzip bytes, named
     * after the database's response file name. Only a JSON answer with "error" equal to "false"
     * reports the name and marks the XML DONE.
     */
    public void senddata() {
        try {
            URL url = null;
            switch (mode) {
                case 0:
                    url = new URL(getResources().getString(R.string.demoresponse_URL));
                    break;

                case 1:
                    url = new URL(getResources().getString(R.string.uapqaresponse_URL));
                    break;

                case 2:
                    url = new URL(getResources().getString(R.string.liveresponse_URL));
                    break;
            }


            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("ENCTYPE", "multipart/form-data");
            String boundary = "*****";
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            conn.setRequestProperty("Connection", "Keep-Alive");
            // Kept in a field so the same name is used in the header, in the part's filename and
            // in the later sendfilename and status calls.
            tabresonseXmlFilename = db.getResponseFilename();
            conn.setRequestProperty("fileName", tabresonseXmlFilename);

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.writeBytes("--" + boundary + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"" + tabresonseXmlFilename + "\"" + "\r\n");
            dos.writeBytes("\r\n");
            // compress uses the scheduleResponse field set by uploadResponse. Base64.DEFAULT wraps
            // its output with line breaks every 76 characters.
            dos.writeBytes(Base64.encodeToString(compress(scheduleResponse),Base64.DEFAULT));
            dos.writeBytes("\r\n");
            dos.writeBytes("--" + boundary + "--" + "\r\n");
            int serverResponseCode = conn.getResponseCode();
            serverResponseCode = conn.getResponseCode();
            String serverResponseMessage = "";
            if (serverResponseCode == 200) {
                StringBuilder sb = new StringBuilder();
                DataInputStream inputStream = new DataInputStream(conn.getInputStream());
                String line;

                while ((line = inputStream.readLine()) != null) {
                    sb.append(line);
                    Log.e("INDIVIDUAL", "senddata: "+line );
                }
                inputStream.close();
                serverResponseMessage = sb.toString();
                Log.e("INDIVIDUAL", "callingServlet: "+serverResponseMessage);
                Log.i("response from server", "");
            }

            // On a non-200 answer the message stays empty, and new JSONObject("") throws. The
            // catch below then runs, so isXmlUploaded stays false.
            JSONObject response_data = new JSONObject(serverResponseMessage);
            if (response_data.has("error")) {

                if (response_data.getString("error").equalsIgnoreCase("false")) {
                    // sendfilename runs synchronously on this thread, so the schedule tables may
                    // already be cleared when the status is set to DONE.
                    sendfilename(tabresonseXmlFilename);
                    db.updateXmlUploadStatus("DONE", tabresonseXmlFilename);
                    Log.e("file---->", "uploaded");
                }
            }
            //close the streams //
            dos.flush();
            dos.close();
            // This is reached only when the answer parsed as JSON, whatever its "error" value.
            isXmlUploaded = true;
            if(isImageUploaded&&isVideoUploaded&&isXmlUploaded)
            {
                stopSelf();
            }
        } catch (Exception e) {

            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * Gzips the string's bytes in the platform default charset, which is UTF-8 on Android. The
     * string length only sets the stream's starting capacity. Closing the gzip stream writes its
     * trailer, so it must happen before toByteArray.
     */
    public static byte[] compress(String string) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream(string.length());
        GZIPOutputStream gzip = new GZIPOutputStream(os);
        gzip.write(string.getBytes());
        gzip.close();
        byte[] compressed = os.toByteArray();
        os.close();
        return compressed;
    }

    /**
     * Runs senddata off the main thread; the result is always null and nothing is done with it.
     */
    class Callingwebservice  extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String status = null;
            senddata();
            return status;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }


    class FileNameWebservice  extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... filenames) {
            // Only the first argument is used; callers pass exactly one name.
            String filename = filenames[0];
            sendfilename(filename);
            return null;
        }
    }

    /**
     * Holds the response folder path, ending in a slash, to which each image's file name is
     * appended.
     */
    class uploadImage extends AsyncTask<Void, Integer,String>{
        String  filepath = "";
        public uploadImage(String filepath)
        {
            this.filepath = filepath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            Cursor cursor = db.getCandidatesImages();
            boolean waiting = false;
            while(cursor.moveToNext()){
                String ImageStat = cursor.getString(cursor.getColumnIndex("status"));
                // Only rows whose status is "N", in any case, are sent. Each callingServlet call
                // blocks this thread, so images upload one at a time.
                if(ImageStat.equalsIgnoreCase("N")){
                    waiting = true;
                    String fileName = filepath+cursor.getString(cursor.getColumnIndex("filename"));
                    callingServlet(fileName,cursor.getString(cursor.getColumnIndex("filename")));
                }
            }
            cursor.close();
            // with no image waiting, callingServlet never ran to set the flag and stop the service
            if(!waiting)
            {
                isImageUploaded = true;
                if(isVideoUploaded&&isXmlUploaded)
                {
                    stopSelf();
                }
            }
            return null;
        }
    }
}
