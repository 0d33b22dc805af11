/*
 * Drives a one-screen download of the day's schedule and question paper, shown as a three-step
 * status dialog. onCreate resets the download-status table to a single NOTYET row and opens the
 * dialog. onPrepareDialog reads that row, paints finished steps green and calls StartDownloading
 * if the paper step is not yet done. StartDownloading builds a scrambled request token, picks a
 * request URL by the stored mode and runs Callingwebservice. Its background step fetches a JSON
 * reply naming an XML location, then downloads that XML into responsexml_str. The UI step parses
 * the XML, stores it and runs the Parser passes, then leaves the screen.
 */
package com.zentera.assessment.downloadpaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentera.assessment.R;
import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.defaultresponse.DefaultResponse;
import com.zentera.assessment.miscellaneous.BatteryLevelListner;
import com.zentera.assessment.parserclass.Parser;
import com.zentera.assessment.parserclass.XMLParser;
import com.zentera.assessment.utils.AppUtils;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class DownloadingActivity extends Activity
{
    /**
     * context is never assigned in this class; code here uses DownloadingActivity.this or
     * getApplicationContext() instead.
     */
    Context context;
    SqliteDbhelper sqliteDbhelper;
    ProgressDialog dialog;
    String response_url;
    /**
     * handler is created in onCreate on the main thread, so every Runnable posted to it runs on
     * the UI thread, including those posted from onPostExecute.
     */
    Handler handler, handler1;
    DefaultResponse defaultRes;
    BatteryLevelListner batteryListner;
    /**
     * reversedata holds the reversed request token appended to the chosen URL; staticdata receives
     * the text of any exception from gettingDataFromXmlPath.
     */
    String staticdata = "", reversedata = "";
    Cursor cursor;
    AssetManager assetManager;
    Callingwebservice callingwebservice;
    /**
     * responsexml_str is shared between the background download and onPostExecute; date and id
     * come from the launching Intent and feed the request token.
     */
    String responsexml_str = "", date, id;
    private static final int DIALOG_DOWNLOAD = 1;
    /**
     * Set true only after the XML body has been fully read and escaped; onPostExecute saves data
     * only when this is true.
     */
    boolean datadownloaded = false;
    /**
     * Holds the last text passed to displayToast, read later by the posted Runnable.
     */
    String toastdata = "";
    /**
     * Copies of the three columns of the download-status row, compared case-insensitively against
     * "Done".
     */
    String downloadpaperStatus = "", getlocationStatus = "",
            savelocationStatus = "";
    TextView downloadpaperTextView, getlocationTextView, savelocationTextView;
    ImageView downloadpaperImageView, getlocationImageView, savelocationImageView; 
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);
      
        // Both extras may be null if the caller omitted them; they are concatenated into the token
        // as-is, so null becomes the text "null".
        date=getIntent().getStringExtra("date");
        id=getIntent().getStringExtra("id");
        assetManager = getAssets();
        sqliteDbhelper = SqliteDbhelper.getInstance(getApplicationContext());
        defaultRes = new DefaultResponse(getApplicationContext());
        // Clearing then re-adding the default row leaves exactly one status row, which
        // onPrepareDialog reads with a single moveToNext.
        sqliteDbhelper.delete_table_downloadstatus();
        handler = new Handler();
        sqliteDbhelper.addDefultdownloadStatus("NOTYET", "NOTYET", "NOTYET");
        defaultRes.defualtResponse();
        // showDialog first calls onCreateDialog, then onPrepareDialog, which is where the download
        // actually starts.
        showDialog(DIALOG_DOWNLOAD);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver is registered on every resume; onPause must unregister that same
        // instance, or the registration leaks.
        batteryListner = new BatteryLevelListner();
        this.registerReceiver(this.batteryListner, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the register in onResume; unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        this.unregisterReceiver(this.batteryListner);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        switch (id) {
        case DIALOG_DOWNLOAD:
            LayoutInflater factory = LayoutInflater.from(DownloadingActivity.this);
            final View downlaodDialogView = factory.inflate(
                    R.layout.downloadpaperstatus, null);
            final AlertDialog downloadDialog = new AlertDialog.Builder(this)
                    .create();
            
            // Not cancelable, so the back key does not close the dialog; only the exit image in
            // onPrepareDialog dismisses it.
            downloadDialog.setCancelable(false);
            downloadDialog.setTitle("Downloading Status");
            downloadDialog.setView(downlaodDialogView);
            // onPrepareDialog looks up the dialog's views
            downloadDialog.create();
            dialog = downloadDialog;
            break;
        }
        return dialog;
    }

   
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        switch (id) {
        case DIALOG_DOWNLOAD:
            final AlertDialog dialog1 = (AlertDialog) dialog;
            // These views are stored in fields so onPostExecute can later mark the paper step
            // green or red.
            downloadpaperTextView=(TextView)dialog1.findViewById(R.id.downloadpaper_textView);
            getlocationTextView=(TextView)dialog1.findViewById(R.id.getlocation_textView);
            savelocationTextView=(TextView)dialog1.findViewById(R.id.savelocation_textView2);
            downloadpaperImageView=(ImageView)dialog1.findViewById(R.id.downloadpaper_imageView);
            getlocationImageView=(ImageView)dialog1.findViewById(R.id.getlocation_imageView);
            savelocationImageView=(ImageView)dialog1.findViewById(R.id.saveloc_imageView);  
            ImageView button = (ImageView)dialog1.findViewById(R.id.exit_imageView);
            button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        	// Dismisses, finishes, then runs onBackPressed, which also cancels a
                        	// running Callingwebservice.
                        	dialog1.dismiss();
                        	DownloadingActivity.this.finish();
                            onBackPressed();
                        }
                    });
            
            
            
            Cursor cursor = sqliteDbhelper.getDownloadStatus();
            // Only the first row is read; with no row the user gets a toast and no download
            // starts.
            if(cursor.moveToNext())
            {
            	downloadpaperStatus = cursor.getString(0);
            	getlocationStatus = cursor.getString(1);
            	savelocationStatus = cursor.getString(2);
            	// equalsIgnoreCase matters because updateDownloadPaperStatus writes "DONE" while
            	// this checks "Done".
            	if(downloadpaperStatus.equalsIgnoreCase("Done"))
            	{
            		Drawable drawable=getResources().getDrawable(R.drawable.trueicon);
            		downloadpaperTextView.setText("Paper Download");
                	downloadpaperTextView.setTextColor(Color.GREEN);
                	downloadpaperImageView.setImageDrawable(drawable);
            	}
            	
            	if(getlocationStatus.equalsIgnoreCase("Done"))
            	{
            		Drawable drawable=getResources().getDrawable(R.drawable.trueicon);
            		getlocationTextView.setText("Location Done");
                	getlocationTextView.setTextColor(Color.GREEN);
                	getlocationImageView.setImageDrawable(drawable);
            	}
            	
            	if(savelocationStatus.equalsIgnoreCase("Done"))
            	{
            		Drawable drawable=getResources().getDrawable(R.drawable.trueicon);
            		savelocationTextView.setText("Save Location");
                	savelocationTextView.setTextColor(Color.GREEN);
                	savelocationImageView.setImageDrawable(drawable);
            	}
            	
            	
            	
            
            
            
            // Prevents a second download each time the dialog is prepared again after the paper
            // step has succeeded.
            if( !downloadpaperStatus.equalsIgnoreCase("Done"))
           	 StartDownloading();
            }
            else{
            // Posting defers the toast until after onPrepareDialog returns; it still runs on the
            // UI thread.
            handler.post(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), "No download status info " , Toast.LENGTH_SHORT).show();
					
				}
			});
            }
            // The local cursor shadows the field of the same name, so this closes only the one
            // opened above.
            cursor.close();
            break;
        }
    }
    
    //Canceling webservice if in execution 
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// cancel(true) interrupts doInBackground; onPostExecute is then not called, so nothing is
    	// saved.
    	if(callingwebservice != null) {
    		if(!callingwebservice.isCancelled())
    			callingwebservice.cancel(true);
    	}
    }

    public void displayToast(String toastdata) {
        // If called twice before the first Runnable runs, both toasts show the second text,
        // because the Runnable reads the field rather than the argument.
        this.toastdata = toastdata;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DownloadingActivity.this, DownloadingActivity.this.toastdata,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void StartDownloading() {
        // Only proceeds when no schedule is stored; otherwise it reports that data exists and
        // backs out of the screen.
        if (sqliteDbhelper.getSchedulerequest().equalsIgnoreCase("NO DATA")) {
            
            AppUtils.saveData(DownloadingActivity.this, "reqid", id);
            try {
                String hash_val = "YOUR_ACCESS_KEY_ID|" + date + "|" + id;
                Log.e("Download--->", date + "|" + id);
                // Base64.DEFAULT adds a newline at the end and every 76 characters; trim removes
                // the end one, and gettingFilepathFromServer strips any inner ones.
                byte[] data = hash_val.getBytes("UTF-8");
                String base64 = Base64.encodeToString(data, Base64.DEFAULT);

                // request token: 5 random digits + base64 payload + 5 random digits, reversed
                Random rn = new Random();
                String code = "";
                for (int i = 0; i < 5; i++) {
                    // nextInt(9) yields 0 to 8, so each padding character is a digit from 0 to 8,
                    // never 9.
                    int n = rn.nextInt(9);
                    code = code + n;
                }
                String c1 = (code.trim() + base64).trim();
                code = "";
                for (int i = 0; i < 5; i++) {
                    int n = rn.nextInt(9);
                    code = code + n;
                }
                c1 = (c1 + code.trim()).trim();

                // Example: padding 30721, payload P and padding 58406 give 30721P58406, which
                // reverses to 60485, reverse of P, then 12703.
                reversedata = new StringBuffer(c1).reverse().toString();
                reversedata = reversedata.trim();
                Log.e("reverse data---->", reversedata);
              cursor = sqliteDbhelper.getMode();

				// Assumes the mode table has a row; moveToNext on an empty cursor leaves getInt to
				// throw, and that exception is not caught here.
				cursor.moveToNext();
				int mode = cursor.getInt(cursor.getColumnIndex("mode"));
				cursor.close();
				// Only modes 0, 1 and 2 set response_url; any other value leaves it as it was,
				// which is null on a first run.
				switch (mode) {
				case 0:
					response_url = getResources().getString(R.string.demowebservice_request_URL)
							+ reversedata;
					break;
				case 1:
					response_url = getResources().getString(R.string.uapqawebservice_request_URL)
							+ reversedata;
					break;
				case 2:
					response_url = getResources().getString(R.string.livewebservice_request_URL)
							+ reversedata;
					break;
				}
               
                Log.e("ESCI DOWNLOAD", "StartDownloading: "+response_url);
               callingwebservice = new Callingwebservice();
                // The argument is not read by doInBackground; all inputs come from fields.
                callingwebservice.execute("datais");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } 
        } else {
            Toast.makeText(getApplicationContext(),
                    "Schedules and question paper are already downloaded.",
                    Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }
    class Callingwebservice extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();

        };

        protected String doInBackground(String... params) {
            // An empty result means the first request or its JSON parsing failed, so the XML fetch
            // is skipped and datadownloaded stays false.
            String RequestXMLURL = gettingFilepathFromServer();
            if (RequestXMLURL.length() > 0) {
                gettingDataFromXmlPath(RequestXMLURL);
            } 
            return null;
        };

        protected void onPostExecute(final String result) {
           
            // onPostExecute already runs on the UI thread; posting defers the work to a later
            // message on the same thread.
            handler.post(new Runnable() {
                @SuppressLint("SimpleDateFormat")
                @Override
                public void run() {
                	// Rechecks that no schedule is stored, so a result arriving after data was
                	// saved elsewhere is not written twice.
                	if (sqliteDbhelper.getSchedulerequest().equalsIgnoreCase("NO DATA") && datadownloaded) {
                		SimpleDateFormat dateformat = new SimpleDateFormat("dd-MM-yyyy");
						Date date = new Date();
						String curent_date = dateformat.format(date);
						try {
							InputStream is1 = assetManager.open("firstline.xml");
							// available() is taken as the full asset size and read in one call.
							int sizel = is1.available();
							byte[] bufferl = new byte[sizel];
							is1.read(bufferl);
							String firstline = new String(bufferl); 
							// The asset text is placed before the downloaded XML, separated by a
							// newline, before parsing.
							responsexml_str = firstline
									+ "\n" + responsexml_str;
							try {
								String prepareTest = responsexml_str;
								XMLParser parser = new XMLParser();
								Document doc = parser.getDomElement(prepareTest);
								NodeList nl = doc.getElementsByTagName("candidate");
								// No candidate element means nothing is stored and the paper step
								// is shown red.
								if (nl.getLength() == 0) {
									handler.post(new Runnable() {
										
										public void run() {
											
											Drawable drawable=getResources().getDrawable(R.drawable.falseicon);
							            	downloadpaperTextView.setTextColor(Color.RED);
							            	downloadpaperImageView.setImageDrawable(drawable);
							            	Toast.makeText(getApplicationContext(), "No scheduled candidate available for today.", Toast.LENGTH_SHORT).show();
										}
									});
									
								} else {
									//writing xml in database
									sqliteDbhelper.addSchedulerequest(responsexml_str,curent_date);
									// Upload status is reset to four NOTYET values only when a new
									// schedule with candidates is stored.
									sqliteDbhelper.clearUploadStatus();
									sqliteDbhelper.addDefulatuploadStatus("NOTYET", "NOTYET", "NOTYET", "NOTYET");
									// Marks the paper step done, so reopening the dialog shows it
									// green and does not download again.
									sqliteDbhelper.updateDownloadPaperStatus("DONE");
									 Drawable drawable=getResources().getDrawable(R.drawable.trueicon);
						            	downloadpaperTextView.setTextColor(Color.GREEN);
						            	downloadpaperImageView.setImageDrawable(drawable);
						            	
									Toast.makeText(getApplicationContext(), "Schedules and question paper downloaded successfully.", Toast.LENGTH_SHORT).show();
									Parser pr = new Parser(getApplicationContext());
									// The Parser calls run in this order after the XML is stored,
									// each on the UI thread.
									pr.parseXMl();
									pr.InstructionDetails();
									pr.saveUsersInfo();
									pr.parsePracticalQuestion();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Runs whether parsing succeeded or failed, but not if reading the
							// asset threw.
							DownloadingActivity.this.onBackPressed();
		
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Reached when a schedule already exists or the download did not complete.
						handler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "Unable to download Scheduled data", Toast.LENGTH_SHORT).show();
								Drawable drawable=getResources().getDrawable(R.drawable.falseicon);
				            	downloadpaperTextView.setTextColor(Color.RED);
				            	downloadpaperImageView.setImageDrawable(drawable);
							}
						});
					}
                }
            });
            super.onPostExecute(result);
        };
    }

    public String gettingFilepathFromServer() {
        String responsestring = "";
        String RequestXMLURL = "";
        try {
            HttpParams params = new BasicHttpParams();
            // Set the protocol version
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                    HttpVersion.HTTP_1_1);
            HttpClient httpclient = new DefaultHttpClient(params);
            HttpContext localContext = new BasicHttpContext();
            // Removes spaces and the newlines Base64 inserted into the token so HttpGet accepts
            // the URL.
            response_url=response_url.replaceAll(" ", "");
      	  response_url=response_url.replaceAll("\n", "");
            HttpGet httpGet = new HttpGet(response_url);
            HttpResponse response = httpclient.execute(httpGet, localContext);
            // gettting response string
            HttpEntity he = response.getEntity();
            byte[] responseBody = EntityUtils.toByteArray(he);
            responsestring = new String(responseBody, HTTP.UTF_8);
            Log.e("TAG-->", responsestring);
            // Expects an object whose GetScheduleData value is itself JSON text holding
            // RequestXMLURL; it is parsed twice to reach that field.
            JSONObject json_object1 = new JSONObject(responsestring);

            // json data
            String jsondata = json_object1.getString("GetScheduleData");
            json_object1 = new JSONObject(jsondata);
            RequestXMLURL = json_object1.getString("RequestXMLURL");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RequestXMLURL;
    }

    /**
     * Reads a bundled asset instead of the network, applies the same escaping as the download path
     * and saves the DOM to external storage before checking for candidates.
     */
    public void readFromLocal() {
        try {
            InputStream is1 = assetManager.open("ntabrequest.xml");
            int sizel = is1.available();
            byte[] bufferl = new byte[sizel];
            is1.read(bufferl);
            String responsexml_str = new String(bufferl);
            // Doubling single quotes, as in the download path, so it's becomes it''s.
            responsexml_str = responsexml_str.replaceAll("'", "''");
            responsexml_str = responsexml_str.replaceAll("&amp;lt;", "&lt;");
            responsexml_str = responsexml_str.replaceAll("&amp;gt;", "&gt;");
            XMLParser parser = new XMLParser();
            Document doc = parser.getDomElement(responsexml_str);
            NodeList nl = doc.getElementsByTagName("candidate");
            // Saving Downloaded Data into xml file
            String FILENAME =Environment.getExternalStorageDirectory().getPath()
                    + "/" +  "downloadata.xml";
            TransformerFactory transformerFactory = TransformerFactory
                    .newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult resultfile = new StreamResult(new File(FILENAME));
            transformer.transform(source, resultfile);
            // The file is written even when no candidate is found; only the database step depends
            // on the count.
            if (nl.getLength() == 0)
                Toast.makeText(getApplicationContext(),
                        "No scheduled candidate available for today.",
                        Toast.LENGTH_SHORT).show();
            else {
                sqliteDbhelper.clearUploadStatus();
                sqliteDbhelper.addDefulatuploadStatus("NOTYET", "NOTYET",
                        "NOTYET", "NOTYET");
                sqliteDbhelper
                        .addSchedulerequest(responsexml_str, "27th augst");
                Toast.makeText(getApplicationContext(),
                        "Schedules and question paper downloaded successfully.",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void gettingDataFromXmlPath(String XmlURL) {
        try {
            Log.e("------>", XmlURL);
            // URI.create throws IllegalArgumentException on a malformed address; the catch below
            // records it in staticdata.
            URI uri = URI.create(XmlURL);
            HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                    HttpVersion.HTTP_1_1);
            HttpClient httpClient = new DefaultHttpClient(params);
            HttpGet httpGet = new HttpGet(uri);
            HttpContext localContext = new BasicHttpContext();
            HttpResponse responsexml = httpClient.execute(httpGet, localContext);
            HttpEntity heXml = responsexml.getEntity();
            byte[] byte_array = EntityUtils.toByteArray(heXml);
            responsexml_str = new String(byte_array, HTTP.UTF_8);
            // Each single quote is doubled, so it's becomes it''s, and the double-escaped &amp;lt;
            // and &amp;gt; become &lt; and &gt;.
            responsexml_str = responsexml_str.replaceAll("'", "''");
            responsexml_str = responsexml_str.replaceAll("&amp;lt;", "&lt;");
            responsexml_str = responsexml_str.replaceAll("&amp;gt;", "&gt;");
            // Set last, so any exception above leaves datadownloaded false and onPostExecute
            // reports failure.
            datadownloaded = true;
        } catch (Exception e) {
            e.printStackTrace();
            staticdata = e.toString();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
