/*
 * Runs a dialog that hosts two TCP servers so another device can push assessment results into this
 * one. A background thread first makes sure a response folder exists, then takes turns: it accepts
 * one connection on the response port, then one on the media port. A response client sends an XML
 * document. That document is merged into the schedule response stored in the database, and when
 * both sides hold the same paper type the user is asked which copy to keep. A media client sends
 * files, which are written under the response folder and recorded in the database. The merged XML
 * is written back to the database and also to a gzip+Base64 file in the folder.
 */
package com.zentera.assessment.miscellaneous;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentera.assessment.R;
import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.parserclass.XMLParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.GZIPOutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServerDialog extends Dialog {
	
	public ServerDialog(Context context) {
		super(context);

	}
	/**
	 * Port for the XML response connection; FILE_SERVER_PORT below is for media files, and each is
	 * bound once per dialog by the server thread.
	 */
	public static final int SERVER_PORT = 8080;
	public final static int FILE_SERVER_PORT = 8081;
	/**
	 * Both sockets are opened by the server thread and closed in onDetachedFromWindow, which makes
	 * a pending accept throw and ends that thread.
	 */
	private ServerSocket socServer,socMediaServer;
	private TextView ipText;
	private TextView currentStatus;
	private ImageView close;
	private XMLParser parser;
	private static String TAG = "ServerDialog-->";
	/**
	 * Filenames and identities taken from the paper versions the user rejected; entries are added
	 * on a handler thread and acted on when the close icon is pressed.
	 */
	private ArrayList<String> redundantFiles;
	private LinearLayout conflictViewer;
	/**
	 * Index of the version the user picked in the conflict view: 0 is the copy already on the
	 * device, 1 is the received copy, and -1 means nothing has been picked yet.
	 */
	private int resolvedValue;
	private Handler handler;
	/**
	 * Set to 0 by a click on the UI thread and polled by the merge thread; volatile makes the
	 * click visible to that thread, and because resolvedValue is written first it is visible too.
	 */
	private volatile int buttonClicked;
	private SqliteDbhelper db;
	private Thread serverThread;
	private ProgressBar waitingBar;
	private ClientHandler clientHandler= null;
	private MediaClientHandler mediaclientHandler= null;
	/**
	 * Static absolute path of the response folder, set by the server thread before any socket is
	 * opened, so both handler types can rely on it being set.
	 */
	private static String rootFolder;
	private Intent intent;
	private Uri uri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_server);
		ipText = (TextView) findViewById(R.id.serverIP);
		currentStatus = (TextView) findViewById(R.id.statusLabel);
		currentStatus.setText("Waiting for client...");
		waitingBar = (ProgressBar) findViewById(R.id.progressBar);
		waitingBar.setIndeterminate(true);
		waitingBar.setVisibility(View.INVISIBLE);
		// Needs ipText, so this call must stay after ipText is looked up.
		getDeviceIpAddress();
		conflictViewer = (LinearLayout) findViewById(R.id.conflictViewer);

		close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing is refused while either handler thread is still running, so a merge or
				// file write is never cut off by the sockets being closed.
				if((clientHandler!=null && clientHandler.isAlive()) || (mediaclientHandler!=null && mediaclientHandler.isAlive()))
				{
					Toast.makeText(getContext(), "In the middle of process, wait for it to finish", Toast.LENGTH_LONG).show();

				}else{
					// The rejected entries are passed to the database delete methods only here, on
					// close, and never while a transfer is running.
					if(redundantFiles.size()>0)
					{
						waitingBar.setVisibility(View.VISIBLE);
						currentStatus.setText("Deleting redundant" +
								" media files.");
						deleteMediaFile();
					}
					// onDetachedFromWindow closes both server sockets
					dismiss();
				}

			}
		});

		// Created before serverThread starts, because handler threads append to this list.
		redundantFiles = new ArrayList<String>();
		intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		db = SqliteDbhelper.getInstance(getContext());
		handler = new Handler();
		
		// Runs off the UI thread because accept blocks; every UI change it makes goes through
		// handler.post.
		serverThread = new Thread(new Runnable() {
			

			public void run() {
				try {
					// The stored string "null" means no folder has been chosen yet, so a new name
					// is built and saved; later dialogs reuse the saved name.
					if(db.getResponseFoldername().equalsIgnoreCase("null"))
					{
					
						SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy");
						String  todaysDate = s.format(new Date());
						
						Cursor c = db.getDistinctBatch();
						// The first bid starts the name and each later row adds "-bid". For bids
						// B1 and B2 the name becomes "B1-B2-<dd-MM-yyyy>-<millis>"; with no rows
						// it starts with "-".
						String batchID = c.moveToFirst() ? c.getString(c.getColumnIndex("bid")) : "";
						while (c.moveToNext()) {
							batchID+="-"+ c.getString(c.getColumnIndex("bid"));
						}
						String folderName = batchID+"-"+ todaysDate+"-"+String.valueOf(System.currentTimeMillis());

						File folder = new File(Environment.getExternalStorageDirectory().getPath()+ getContext().getResources().getString(R.string.sdcardpath)
								+ folderName);
						if (!folder.exists()) {
							folder.mkdirs();
						}
						c.close();
						db.updateReponseFoldername(folderName);
					}
					// Built again from the stored name every time, so the path is the same whether
					// the folder was just created or already existed.
					rootFolder = Environment.getExternalStorageDirectory()+ getContext().getResources().getString(R.string.sdcardpath)
							+ db.getResponseFoldername();

					socServer = new ServerSocket(SERVER_PORT);
					socMediaServer = new ServerSocket(FILE_SERVER_PORT);
					// Each pass blocks for one response connection and then for one media
					// connection, so a second response client is not accepted until a media client
					// has connected.
					while(true)
					{
						Socket client = socServer.accept();
						// A new response handler starts only when none exists yet, or when both
						// earlier handlers have finished; otherwise the socket is closed at once.
						if(clientHandler==null )
						{
							clientHandler = new ClientHandler(client);
							clientHandler.start();
							handler.post(new Runnable() {

								@Override
								public void run() {    			
									waitingBar.setVisibility(View.VISIBLE);
									currentStatus.setText("Connected, fetching response file...");

								}
							});

						}else if(!clientHandler.isAlive() && !mediaclientHandler.isAlive())
						{
							clientHandler = new ClientHandler(client);
							clientHandler.start();
							handler.post(new Runnable() {

								@Override
								public void run() {    			
									waitingBar.setVisibility(View.VISIBLE);
									currentStatus.setText("Connected, fetching response file...");

								}
							});
						}else{
							// The busy case: the extra connection is dropped and the user is told
							// about it.
							client.close();
							handler.post(new Runnable() {

								@Override
								public void run() {    			
									
									Toast.makeText(getContext(), "Another client is trying to connect.", Toast.LENGTH_LONG).show();
									
								}
							});
							
						}
						Socket temp = socMediaServer.accept();
						// A media connection is accepted unless the previous media handler is
						// still alive; a dead or missing handler is replaced.
						if(mediaclientHandler==null )
						{
							mediaclientHandler = new MediaClientHandler(temp);
							mediaclientHandler.start();
							handler.post(new Runnable() {

								@Override
								public void run() {    			
									waitingBar.setVisibility(View.VISIBLE);
									// The response status has priority: the media text is shown
									// only once the response handler has finished.
									if(!clientHandler.isAlive())
										currentStatus.setText("fetching media files...");

								}
							});

						}else if(mediaclientHandler.isAlive()){
							temp.close();
							handler.post(new Runnable() {

								@Override
								public void run() {    			
									
									Toast.makeText(getContext(), "Another client is trying to connect.", Toast.LENGTH_LONG).show();
									
								}
							});
						}else{
							mediaclientHandler = new MediaClientHandler(temp);
							mediaclientHandler.start();
							handler.post(new Runnable() {

								@Override
								public void run() {    			
									waitingBar.setVisibility(View.VISIBLE);
									if(!clientHandler.isAlive())
										currentStatus.setText("fetching media files...");

								}
							});

						}
						
					}

				} catch (IOException e) {
					// Also reached on a normal close, because closing a ServerSocket makes its
					// blocked accept throw.
					Log.e(TAG, "Socket " + Log.getStackTraceString(e));

				}
			}
		});
		serverThread.start();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){

		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;        
		}
		return false;
	}

	/**
	 * Walks every interface and shows each non-loopback IPv4 address (4-byte form), so when there
	 * are several the last one found stays on screen.
	 */
	public void getDeviceIpAddress() {
		String ip = " ";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();

					if (!inetAddress.isLoopbackAddress()) {
						if (inetAddress.getAddress().length == 4) {
							ip = inetAddress.getHostAddress();           
							ipText.setText(ip);
						}
					}
				}
			}
		} catch (SocketException ex) {
			// If the interfaces cannot be listed, the label keeps its layout text.
			Log.e("ERROR:", ex.toString());            

		}   
	}

	/**
	 * Handles one response connection: it reads all text, answers SUCCESS or FAIL, and on success
	 * merges the XML while still on this thread.
	 */
	class ClientHandler extends Thread {
		private PrintWriter out = null;
		private Socket mySocket;
		private InputStream is = null;

		private ClientHandler(Socket inSocket) {
			mySocket = inSocket;
		}

		public void run() {
			BufferedReader in;
			try {
				is = mySocket.getInputStream();
				if (out == null) {
					out = new PrintWriter(mySocket.getOutputStream(), true);                    
				}
				in = new BufferedReader(new InputStreamReader(is));
				StringBuilder sb = new StringBuilder();
				String line = null;
				// Reads until the client ends its output. readLine drops line breaks, so
				// "<a>\n<b/>\n</a>" becomes "<a><b/></a>". The client can only read the reply
				// after it has half-closed its own side.
				while ((line = in.readLine()) != null) {
					sb.append(line);                   
				}
				String fullresponse = sb.toString();

				// A null Document from the parser is taken as invalid input. The text is parsed
				// once here and again for LoadNewContent.
				if(validXML(fullresponse)!=null)
				{
					// The autoflush of PrintWriter does not apply to write, so this reply reaches
					// the client only when out.close flushes it.
					out.write("SUCCESS");
					handler.post(new Runnable() {

						@Override
						public void run() {    			

							currentStatus.setText("Fetching responses...");

						}
					});
					// Blocks this thread, possibly for a long time, while conflicts wait for a
					// user choice; the socket stays open until the merge ends.
					LoadNewContent(validXML(fullresponse));

				}else{
					out.write("FAIL");
				}
				
				out.close();
				is.close();
				mySocket.close();
				
			}catch (IOException e) {
				e.printStackTrace();			
			}catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * Stores a fresh parser in the shared parser field as a side effect.
	 */
	private Document validXML(String text)
	{
		parser = new XMLParser();
		Document validDoc = parser.getDomElement(text);
		return validDoc;

	}
	/**
	 * Receives media as a sequence of serialized byte arrays: first the file count, then a
	 * filename and its content for each file.
	 */
	class MediaClientHandler extends Thread {
		
		private Socket mySocket;
		
		public MediaClientHandler(Socket inSocket) {
			mySocket = inSocket;
		}
		public void run() {
			ObjectInputStream is;
			try {
				is = new ObjectInputStream(mySocket.getInputStream()) {
					// Only the byte[] class ("[B") may be deserialized. Any other class descriptor
					// raises InvalidClassException, an IOException, and the outer catch ends the
					// whole transfer.
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
						if (!"[B".equals(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "Unexpected class in media stream");
						}
						return super.resolveClass(desc);
					}
				};
				byte[] lenbyte = (byte[]) is.readObject();
				// The count is sent as decimal text, for example the bytes of "3" for three files;
				// text that is not a number throws NumberFormatException, which the last catch
				// logs.
				int len = Integer.parseInt(new String(lenbyte));
				for (int i = 0; i < len; i++) {
					
					byte[] filenamebyte = (byte[]) is.readObject();
					String filename = new String(filenamebyte);
					
					File outputFile = new File(rootFolder, filename);
					// A name that leads outside the folder is skipped, but its content object is
					// still read so the next filename lines up with the stream.
					if (!isInsideRootFolder(outputFile)) {
						is.readObject();
						continue;
					}

					FileOutputStream fos = null;
					try {
						byte[] mybytearray = (byte[]) is.readObject();
						fos = new FileOutputStream(outputFile);
						fos.write(mybytearray);

						// Reuses the dialog's intent and uri fields; each written file is
						// broadcast so the media scanner picks it up.
						intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						uri = Uri.fromFile(outputFile);
						intent.setData(uri);
						getContext().sendBroadcast(intent);
						
					} catch (ClassNotFoundException e) {

						e.printStackTrace();
					}

					finally {
						if (fos != null)
							fos.close();
					}
					

					// A name containing ".mp4" anywhere, such as "clip.mp4", is stored as an
					// unviewed video with the current timestamp; every other name is stored as an
					// image.
					if (filename.contains(".mp4")) {
						SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
						String  todaysTimestamp = s.format(new Date());
						db.addNewVideo(filename, "N", todaysTimestamp, "");
						
					}
					else
					{
						db.AddImageFilename(filename, "", "", "");
					}
						

				}
				is.close();
				mySocket.close();

			} catch (IOException e) {

				Log.e(TAG + "10", Log.getStackTraceString(e));
			} catch (ClassNotFoundException e) {

				Log.e(TAG + "11", Log.getStackTraceString(e));
			} catch (Exception e) {

				Log.e(TAG + "12", Log.getStackTraceString(e));

			}
			// Runs after success or any failure, so the progress bar is always hidden when the
			// media thread ends.
			handler.post(new Runnable() {

				@Override
				public void run() {  

					waitingBar.setVisibility(View.INVISIBLE);
					currentStatus.setText("Media files stored...");

				}
			});
		}

		/**
		 * Canonical paths resolve ".." and symlinks. With root /x/root, "../a.jpg" becomes
		 * /x/a.jpg and is rejected. The added separator stops a sibling such as /x/root2 from
		 * passing a plain prefix check.
		 */
		private boolean isInsideRootFolder(File file) throws IOException {
			String base = new File(rootFolder).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		}
		
		
		}

	/**
	 * Merges the received document into the stored schedule response. Candidates are matched by
	 * candidateid and papers by type, ignoring case, and only the first assessment element on each
	 * side is used.
	 */
	private void LoadNewContent(Document returnDoc) throws InterruptedException
	{
		String ExistingSchedResponseText = db.getScheduleresponse();
		parser = new XMLParser();
		Document existingDoc = parser.getDomElement(ExistingSchedResponseText);
		NodeList Candidates = returnDoc.getElementsByTagName("candidate");
		// New candidates go under the first "candidates" element of the stored document.
		Element rootNode=(Element)existingDoc.getElementsByTagName("candidates").item(0);
		Element matchedCandidate,matchedAssessment,matchedQpaper;

		for (int candCount = 0; candCount < Candidates.getLength(); candCount++) {
			buttonClicked =-1;
			resolvedValue=-1;
			Element newCandidate = (Element) Candidates.item(candCount);

			if ((matchedCandidate = ContainsElement(
					existingDoc.getElementsByTagName("candidate"),
					"candidateid", newCandidate.getAttribute("candidateid"))) != null) {

				String sender_candidateid = matchedCandidate.getAttribute("candidateid");
				matchedAssessment=(Element) matchedCandidate.getElementsByTagName("assessment").item(0);
				
				Element newCandidate_assessment=(Element)newCandidate.getElementsByTagName("assessment").item(0);
				NodeList newAsessment = newCandidate_assessment
						.getElementsByTagName("qpapertype");

				// Each paper type of the received candidate is either new and appended, or a
				// conflict that waits for the user's choice.
				for (int assessCount = 0; assessCount < newAsessment.getLength(); assessCount++) {
						Element newqpaperType = (Element) newAsessment.item(assessCount);

				if ((matchedQpaper=ContainsElement(matchedAssessment.getElementsByTagName("qpapertype"), "type",newqpaperType.getAttribute("type")))!= null) {

							buttonClicked =-1;
							resolvedValue=-1;
							DisplayConflict(new Element[]
									{matchedQpaper,newqpaperType},sender_candidateid);
							
							// wait until the user picks one of the conflicting versions
							while (buttonClicked==-1)
							{
								// Polling happens on the response handler thread; the UI thread
								// stays free to show the rows and take the click.
								Thread.sleep(100);
							}

							// 1 means the received copy was chosen: the stored element's files are
							// recorded as rejected and the element is replaced by an imported
							// copy, which is placed last in the assessment.
							if(resolvedValue==1)
							{
								CreateEliminationList(matchedQpaper);
								matchedAssessment.removeChild(matchedQpaper);
								matchedAssessment.appendChild(existingDoc.importNode(newqpaperType, true));

							}else
							{
								
								// Otherwise the stored copy stays unchanged and the files named by
								// the received copy are recorded as rejected.
								CreateEliminationList(newqpaperType);
							}
							

				} else{
					// importNode is required because the received node belongs to another Document
					// and cannot be appended directly.
					matchedAssessment
							.appendChild(existingDoc.importNode(newqpaperType,
									true));
				}
				}
			} else {
				rootNode.appendChild(existingDoc.importNode(newCandidate, true));
			}

		}
		// Only after every candidate is handled is the merged document saved and the status reset
		// for the next client.
		writeResponseXml(existingDoc);
		handler.post(new Runnable() {

			@Override
			public void run() {    			

				waitingBar.setVisibility(View.INVISIBLE);
				currentStatus.setText("Done, waiting for client...");

			}
		});


	}


	/**
	 * Records every file name of a rejected paper: its identity, its start and main image names,
	 * the mid image for "Theory" papers, and each video filename.
	 */
	private void CreateEliminationList(Element rejectNode)
	{
		parser = new XMLParser();

		redundantFiles.add(rejectNode.getAttribute("identity"));// add the checking identity
		redundantFiles.add(parser.getValue(rejectNode, "startimagefilename"));
		redundantFiles.add(parser.getValue(rejectNode, "imagefilename"));

		if(rejectNode.getAttribute("type").equalsIgnoreCase("Theory"))// if it is theory type, add the scenario image.
		{
			redundantFiles.add(parser.getValue(rejectNode, "midimagefilename"));
		}

		NodeList videoList=rejectNode.getElementsByTagName("video");
		for (int vidCount = 0; vidCount < videoList.getLength(); vidCount++) {
			Element video = (Element) videoList.item(vidCount);
			redundantFiles.add(video.getAttribute("filename"));// add all the videos
		}
	}

	/**
	 * Sends each recorded name to the database by type: names containing ".mp4" go to deleteVideo
	 * and all others to deleteImage.
	 */
	private void deleteMediaFile() {
		for (int fileCount = 0; fileCount < redundantFiles.size(); fileCount++) {
			
						
			if (redundantFiles.get(fileCount).contains(".mp4"))
			{
				db.deleteVideo(redundantFiles.get(fileCount));
			}else{
				
				db.deleteImage(redundantFiles.get(fileCount));
			}
		}	
	}
	
	/**
	 * Returns the first element whose attribute equals value, ignoring case, or null. The flag is
	 * needed because searchedElement still holds the last element after a loop that found no
	 * match.
	 */
	private Element ContainsElement(NodeList searchedList, String attr,
			String value) {
		
			boolean flag= false;
			Element searchedElement=null;
			for (int ecount = 0; ecount < searchedList.getLength(); ecount++) {
				searchedElement = (Element) searchedList.item(ecount);
				
				if (searchedElement.getAttribute(attr).equalsIgnoreCase(value)) {
					flag= true;
					break;
				}
			}
			if(flag)
			{
				return searchedElement;
			}else{
				return null;
			}
		
		
	}

	/**
	 * The array holds the stored version at index 0 and the received one at index 1; that order is
	 * what gives resolvedValue its meaning.
	 */
	private void DisplayConflict(final Element[] existingAssement,final String candiateid) {

		handler.post(new Runnable() {

			public void run() {    			

				currentStatus.setText("Seems to be some conflicts...");
				LayoutInflater inflater = LayoutInflater.from(getContext());
				conflictViewer.removeAllViews();
				parser = new XMLParser();

				TextView tv = new TextView(getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				int margin = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP,5,
						getContext().getResources().
						getDisplayMetrics());
				lp.setMargins(margin, 0, 0, 0);
				tv.setLayoutParams(lp);
				tv.setText("Select the one to be kept.");
				conflictViewer.addView(tv);

				for (int count = 0; count < existingAssement.length; count++) 
				{       

					View row = inflater.inflate(R.layout.conflict_row,conflictViewer,false);

					RelativeLayout btClick = (RelativeLayout) row.findViewById(R.id.conflictRow);
					// The click listener keeps this row's index, so clicking a row reports 0 or 1
					// to the waiting merge loop.
					btClick.setOnClickListener(handleOnClick(count));
					TextView cid = (TextView) row.findViewById(R.id.candidateID);
					cid.setText(candiateid);

					TextView cname = (TextView) row.findViewById(R.id.name);
					// The candidate name comes from the local user table; when no row matches, a
					// placeholder is shown.
					Cursor c = db.getUser(candiateid);
					if(c.moveToNext())
					{
						cname.setText(c.getString(c.getColumnIndex("candidatename")));
					}else{
						cname.setText("Name not available");
					}
					c.close();
					TextView cTime = (TextView) row.findViewById(R.id.time);
					cTime.setText(parser.getValue(existingAssement[count], "startdatetime"));
					TextView cAssType = (TextView) row.findViewById(R.id.assessmentType);
					cAssType.setText(existingAssement[count].getAttribute("type"));
					TextView cVersion = (TextView) row.findViewById(R.id.versionType);
					if(count==0)
					{
						cVersion.setText("Saved on this device");
					}
					else
					{
						cVersion.setText("Received from client");
					}
					
					conflictViewer.addView(row);


				}
			}

		});

	}

	View.OnClickListener handleOnClick(final int val) {
		
		return new View.OnClickListener() {
			public void onClick(View v) {
				// resolvedValue is written before buttonClicked, so the merge loop never sees the
				// click without the chosen index.
				resolvedValue=val;
				buttonClicked=0;
				conflictViewer.removeAllViews();

				
			}
		};
	}

	/**
	 * Saves the merged XML to the database and then writes that saved text to a file; a transform
	 * failure is only logged and the file step still runs.
	 */
	private void writeResponseXml(Document ResponseXmlDoc) {
		String todaysDate;
		try{

			DOMSource domSource = new DOMSource(ResponseXmlDoc);
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);

			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.transform(domSource, result);
			db.updateScheduleresponse(writer.toString());

		} catch (TransformerException t) {
			t.printStackTrace();
		}
		String responseFilename = db.getResponseFilename();
		// As with the folder, "null" means no filename yet. A new name is the fixed prefix
		// followed by every bid, the date and the millis, for example
		// prefix-B1-B2-<dd-MM-yyyy>-<millis>.txt, and it is then reused.
		if(responseFilename.equalsIgnoreCase("null"))
		{

			SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy");
			 todaysDate = s.format(new Date());
			
			Cursor c = db.getDistinctBatch();
			responseFilename = "CIISkillsResponse1104";
			while (c.moveToNext()) {
				responseFilename += "-"+c.getString(c.getColumnIndex("bid"));
				
			}
			c.close();
			responseFilename+= "-"+todaysDate+"-"+String.valueOf(System.currentTimeMillis())+".txt";
			db.updateReponseFilename(responseFilename);
		}

		String targetFilepath = rootFolder+ "/" + responseFilename;
		//create file
		File file = new File(targetFilepath);
		FileOutputStream fos=null;
		try {
			// The file holds Base64 text of the gzipped XML, not the XML itself, so a reader must
			// decode and then gunzip it.
			String compressedstring=Base64.encodeToString(compress(db.getScheduleresponse()),Base64.DEFAULT);
			
			fos = new FileOutputStream(file);
			fos.write(compressedstring.getBytes());
			fos.flush();
			fos.close();
			
			Intent intent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent1.setData(Uri.fromFile(file));
			getContext().sendBroadcast(intent1);


		} catch (Exception e) {
			Log.e(TAG,Log.getStackTraceString(e));

		}

	}
	
	/**
	 * Encodes with the platform default charset. The string length only sets the buffer's starting
	 * size, and it grows as needed.
	 */
	public static byte[] compress(String string) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream(string.length());
        GZIPOutputStream gos = new GZIPOutputStream(os);
        gos.write(string.getBytes());
        // Closing the gzip stream writes the final block and trailer; the bytes taken before that
        // would be incomplete.
        gos.close();
        byte[] compressed = os.toByteArray();
        os.close();
        return compressed;
    }
	
	

	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// dismissed by the close icon or by back: the ports are freed for the next dialog
		try {
			if (socMediaServer != null)
				socMediaServer.close();
			if (socServer != null)
				socServer.close();
		} catch (IOException e) {
			Log.e(TAG, "Socket " + Log.getStackTraceString(e));
		}
		// Dropping the handler references lets a new dialog start with null handlers; threads that
		// are still running are not stopped here.
		clientHandler= null;
		mediaclientHandler= null;
		serverThread = null;

	
	}


}
