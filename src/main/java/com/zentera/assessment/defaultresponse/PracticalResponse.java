/*
 * Builds the practical-exam response for one candidate and saves it. PracticalResponseData parses
 * the stored schedule response XML into the shared doc field. It then attaches a qpapertype
 * element built by writeInResponseXml to the candidate's assessment, creating candidate and
 * assessment elements when no candidate matches. writeResponseXml serializes the updated DOM back
 * into the database and fixes a response file name and folder name once, storing both. It then
 * writes the whole response, gzip-compressed and Base64-encoded, to that file on external storage;
 * startTime, endTime and doc must be set before writeInResponseXml runs, and failures go to
 * timestamped log files instead of being thrown.
 */
package com.zentera.assessment.defaultresponse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.zentera.assessment.R;
import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.parserclass.XMLParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// response of practical qp

@SuppressLint("SimpleDateFormat")
public class PracticalResponse {

	/**
	 * Singleton helper obtained in the constructor; every read and write of candidates, pictures,
	 * marks and the stored response goes through it.
	 */
	private SqliteDbhelper db;
	private Context context;
	/**
	 * Identity image name, overwritten on each writeInResponseXml call and only read inside that
	 * call.
	 */
	String filename;
	private String startTime, endTime;
	/**
	 * Set in PracticalResponseData and read by writeInResponseXml, so every element it creates
	 * belongs to the same DOM document it is later appended to.
	 */
	private Document doc;
		
	public PracticalResponse(Context context){
		this.context = context;
		db = SqliteDbhelper.getInstance(context);
	}
	
	/**
	 * stTime is stored as given while endTime is taken as now; both must be set here before
	 * writeInResponseXml copies them into text nodes.
	 */
	public void PracticalResponseData(String candidateid, String stTime) {

		this.startTime = stTime;
		Date en = new Date();
		// The pattern has two spaces between date and time, and that exact text is what lands in
		// enddatetime.
		SimpleDateFormat eTime = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
		endTime = eTime.format(en);
		
		Boolean foundCandidate = false;

		String scheduleresponse = db.getScheduleresponse();

		XMLParser parser = new XMLParser();
		doc = parser.getDomElement(scheduleresponse);
		// Matching is case-insensitive and stops at the first hit; the qpapertype goes into that
		// candidate's first assessment element.
		NodeList nl = doc.getElementsByTagName("candidate");

		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			if (e.getAttribute("candidateid").equalsIgnoreCase(candidateid)) {
				e.getElementsByTagName("assessment").item(0).appendChild(writeInResponseXml(candidateid));
				foundCandidate = true;
				break;
			}
		}

		// New candidate: qptypeid comes from its own lookup, and scheduleid and assessorid come
		// from the first row of getUser.
		if (!foundCandidate) {
			Element root = (Element) doc.getElementsByTagName("candidates").item(0);
			Element candidate = doc.createElement("candidate");
			candidate.setAttribute("candidateid", candidateid);
			candidate.setAttribute("qptypeid", db.get_qptypeid(candidateid));
			Cursor cu = db.getUser(candidateid);
			try {
				// If getUser returns no row, getString throws and the catch below logs it, so the
				// new candidate is never appended.
				cu.moveToNext();
				String scheduleid = cu.getString(cu.getColumnIndex("scheduleid"));
				String assessorid = cu.getString(cu.getColumnIndex("assessorid"));
				cu.close();

				candidate.setAttribute("scheduleid", scheduleid);
				candidate.setAttribute("assessorid", assessorid);
				Element assessment = doc.createElement("assessment");
				assessment.setAttribute("qpid", db.getqpid(candidateid));
				assessment.appendChild(writeInResponseXml(candidateid));
				candidate.appendChild(assessment);
				// Appended to the first candidates element only after all its attributes and
				// children are set.
				root.appendChild(candidate);

			} catch (Exception e) {
				cu.close();
				
				// The name includes the current millis, so each failure writes its own log file.
				String readLogTxt = Environment.getExternalStorageDirectory().getPath()
						+ "/CertiplateLog1P" + String.valueOf(System.currentTimeMillis())+".txt";

			    File file = new File(readLogTxt);
			    String newLogData = "";
			    SimpleDateFormat date = new SimpleDateFormat("dd-MM-yyyy");
			    String createdOn = date.format(new Date());
			    String rootLog = "";
			    
			    if (file.exists()) {
			    	rootLog = file.toString();
			    }

			    try {
			        FileOutputStream f = new FileOutputStream(file);
			        Writer errors = new StringWriter();
			        e.printStackTrace(new PrintWriter(errors));
			        newLogData = errors.toString();
			        f.write((rootLog + "\n\n" + createdOn + "\n" + newLogData).getBytes());
			        f.flush();
			        f.close();
			    } catch (IOException ee) {
			        ee.printStackTrace();
			    }
			}
		}
		// Runs on both paths, even after a logged failure, so the document is stored with whatever
		// was attached to it.
		writeResponseXml(doc);
	}

	/**
	 * Builds a detached qpapertype element; on any exception it logs and still returns the element
	 * as built so far, so a partial element can be appended.
	 */
	private Node writeInResponseXml(String candidateid) {

		Element qpapertype = doc.createElement("qpapertype");

		try {
			
			qpapertype.setAttribute("type", "Practical");
			qpapertype.setAttribute("qptypeid", db.get_qptypeid(candidateid));
			
			
			
			filename = db.getPracticalIdentityImage(candidateid);
			qpapertype.setAttribute("identity", filename);
			String timestamp  = db.getPictureTakenDateTime(filename);
			String latitude  = db.getPictureLatitude(filename);
			qpapertype.setAttribute("timestamp", timestamp);
			// Location attributes are added only when a latitude is recorded for the picture; an
			// empty latitude means none.
			if(!latitude.equalsIgnoreCase("")){
				qpapertype.setAttribute("latitude", db.getPictureLatitude(filename));
				qpapertype.setAttribute("longitude", db.getPictureLongitude(filename));
				}
			
			
			//start time of exam
			 Element startdatetime = doc.createElement("startdatetime");
			startdatetime.appendChild(doc.createTextNode(startTime));
			qpapertype.appendChild(startdatetime);
			// end time of exam
			Element enddatetime = doc.createElement("enddatetime");
			enddatetime.appendChild(doc.createTextNode(endTime));
			qpapertype.appendChild(enddatetime);

			// start image of practical exam
			String startimagefilename = db.getPracticalStartImage(candidateid);
			Element startimagefilenameele = doc.createElement("startimagefilename");
			startimagefilenameele.setAttribute("timestamp", db.getPictureTakenDateTime(startimagefilename));
			if(!db.getPictureLatitude(startimagefilename).equalsIgnoreCase("")){
			startimagefilenameele.setAttribute("latitude", db.getPictureLatitude(startimagefilename));
			startimagefilenameele.setAttribute("longitude", db.getPictureLongitude(startimagefilename));
			}
			startimagefilenameele.appendChild(doc.createTextNode(startimagefilename));
			qpapertype.appendChild(startimagefilenameele);
			
			// response pic of practical exam
			
			String	practcalFilename = db.getPractcalFilename(candidateid);
			Element imagefilename = doc.createElement("imagefilename");
			imagefilename.setAttribute("timestamp", db.getPictureTakenDateTime(practcalFilename));
			if(!db.getPictureLatitude(practcalFilename).equalsIgnoreCase("")){
			imagefilename.setAttribute("latitude", db.getPictureLatitude(practcalFilename));
			imagefilename.setAttribute("longitude", db.getPictureLongitude(practcalFilename));
			}
			imagefilename.appendChild(doc.createTextNode( practcalFilename));
 			qpapertype.appendChild(imagefilename);
		
			// response
			Element responses = doc.createElement("responses");
			qpapertype.appendChild(responses);

			Cursor response = db.GetPracQuestion(candidateid);

			while (response.moveToNext()) {
				// question
				String questionid = response.getString(response.getColumnIndex("questionid"));
				Element qsn = doc.createElement("response");
				qsn.setAttribute("qsnid", questionid);
				qsn.setAttribute("sectionid", response.getString(response.getColumnIndex("sectionid")));
				qsn.setAttribute("weightage", response.getString(response.getColumnIndex("weightage")));

				//option
				Cursor obtainMarks = db.getall_marks_Practical(candidateid, questionid);
				
				while (obtainMarks.moveToNext()) {
					
					String optnid = obtainMarks.getString(obtainMarks.getColumnIndex("optnid"));
					String vivamarks = obtainMarks.getString(obtainMarks.getColumnIndex("vivamarks"));
					String observationmarks = obtainMarks.getString(obtainMarks.getColumnIndex("observationmarks"));

					Element option = doc.createElement("option");
					option.setAttribute("optnid", optnid );
					option.setAttribute("obtainedvivamarks", vivamarks);
					option.setAttribute("obtainedobservmarks",observationmarks);
					qsn.appendChild(option);
					

				}

				// The video name is read only from the first marks row. A question with no marks
				// rows (opened but not marked in the group practical) has no video.
				String videoName = obtainMarks.moveToPosition(0) ? obtainMarks.getString(obtainMarks.getColumnIndex("videofilename")) : "null";
				
				// The literal string null marks no video, whether it comes from the fallback above
				// or from the column itself.
				if(!videoName.equalsIgnoreCase("null")){
					Element video = doc.createElement("video");
					video.setAttribute("filename", videoName);
					qsn.appendChild(video);
				}
				responses.appendChild(qsn);
				// Closed per question only after the video lookup, because moveToPosition needs
				// the cursor still open.
				obtainMarks.close();
			}

			response.close();

		} 
		catch (Exception e) {
			
			String readLogTxt = Environment.getExternalStorageDirectory().getPath()
					+ "/CertiplateLog2P" + String.valueOf(System.currentTimeMillis())+".txt";

		    File file = new File(readLogTxt);
		    String newLogData = "";
		    SimpleDateFormat date = new SimpleDateFormat("dd-MM-yyyy");
		    String createdOn = date.format(new Date());
		    String rootLog = "";
		    
		    if (file.exists()) {
		    	rootLog = file.toString();
		    }

		    try {
		        FileOutputStream f = new FileOutputStream(file);
		        Writer errors = new StringWriter();
		        e.printStackTrace(new PrintWriter(errors));
		        newLogData = errors.toString();
		        f.write((rootLog + "\n\n" + createdOn + "\n" + newLogData).getBytes());
		        f.flush();
		        f.close();
		    } catch (IOException ee) {
		        ee.printStackTrace();
		    }
			
		}

		return qpapertype;
	}

	/**
	 * A failed transform leaves the stored response unchanged, and the stored text, not the DOM,
	 * is what gets written to the file below.
	 */
	private void writeResponseXml(Document doc) {

		try {
			Source source = new DOMSource(doc);
			StringWriter stringWriter = new StringWriter();
			Result result = new StreamResult(stringWriter);
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();
			transformer.transform(source, result);
			String responseFileData = stringWriter.toString();
			db.updateScheduleresponse(responseFileData);
		} catch (TransformerException e1) {
			e1.printStackTrace();
		}
		
		String readFileStr = db.getResponseFilename();

		// The string null means no name has been chosen yet; once stored, later calls reuse it and
		// overwrite the same file. Example: versionCode 7 with batches 101 and 102 gives
		// ESSCIIResponse7-101-102-<dd-MM-yyyy>-<millis>.txt.
		if(readFileStr.equalsIgnoreCase("null"))
		{
		SimpleDateFormat date = new SimpleDateFormat("dd-MM-yyyy");
		String createdOn = date.format(new Date());
		Cursor c = db.getDistinctBatch();
	
		try {
			int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			readFileStr = "ESSCIIResponse" + versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		while (c.moveToNext()) {
			// Each distinct batch id is added with a leading hyphen, in cursor order.
			readFileStr+="-"+c.getString(c.getColumnIndex("bid"));
		}
		c.close();
		readFileStr+="-"+createdOn+"-"+String.valueOf(System.currentTimeMillis())+".txt";
		db.updateReponseFilename(readFileStr);
		}
		
		String foldername = db.getResponseFoldername();

		// moveToFirst supplies the first id, so the loop adds the rest with hyphens. For example,
		// batches 101 and 102 give 101-102-<dd-MM-yyyy>-<millis>; at least one batch row is needed
		// for getString.
		if(foldername.equalsIgnoreCase("null"))
		{
			SimpleDateFormat date = new SimpleDateFormat("dd-MM-yyyy");
			String createdOn = date.format(new Date());
			Cursor c = db.getDistinctBatch();
			c.moveToFirst();
			foldername = c.getString(c.getColumnIndex("bid"));
			
			while (c.moveToNext()) {
				foldername+="-"+c.getString(c.getColumnIndex("bid"));
			}
			
			foldername+="-"+createdOn+"-"+String.valueOf(System.currentTimeMillis());

			String MainPath = Environment.getExternalStorageDirectory().getPath()
					+ context.getResources().getString(R.string.sdcardpath) + foldername;

			File dir = new File(MainPath);
			if (!dir.exists()) {
				// The directory is created only when the name is first chosen; later calls assume
				// it still exists.
				dir.mkdirs();
			}
			c.close();
			db.updateReponseFoldername(foldername);
		}

		
		String responsePath = Environment.getExternalStorageDirectory().getPath()
				+ context.getResources().getString(R.string.sdcardpath) 
				+ foldername +"/"+ readFileStr;

		File file = new File(responsePath);

		try {
			String enc_file = "";

			// Reads back the text stored at the top of this method rather than keeping the local
			// serialized string.
			String scheduleresponse = db.getScheduleresponse();

			byte[] b = compress(scheduleresponse);

			// Base64.DEFAULT inserts line breaks, and the file holds these ASCII characters rather
			// than raw gzip bytes.
			enc_file = Base64.encodeToString(b, Base64.DEFAULT);

			FileOutputStream f = new FileOutputStream(file);
			f.write(enc_file.getBytes());
			f.flush();
			f.close();
			// Asks the media scanner to index the new file so it appears through the media store.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri url = Uri.fromFile(file);
			intent.setData(url);
			context.sendBroadcast(intent);

		} catch (Exception e) {
			
			String readLogTxt3 = Environment.getExternalStorageDirectory().getPath()
					+ "/CertiplateLog3P" + String.valueOf(System.currentTimeMillis())+".txt";

			File file3 = new File(readLogTxt3);
			String newLogData = "";
			SimpleDateFormat date = new SimpleDateFormat("dd-MM-yyyy");
			String createdOn = date.format(new Date());
			String rootLog = "";

			if (file3.exists()) {
				rootLog = file3.toString();
			}

			try {
				FileOutputStream f = new FileOutputStream(file3);
				Writer errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				newLogData = errors.toString();
				f.write((rootLog + "\n\n" + createdOn + "\n" + newLogData).getBytes());
				f.flush();
				f.close();
			} catch (IOException eee) {
				eee.printStackTrace();
			}
			
			Log.e("encrypt----->", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Gzips the string's bytes in the platform default charset; the output buffer starts at the
	 * string's length and grows as needed.
	 */
	public static byte[] compress(String string) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream(string.length());
		GZIPOutputStream gzip = new GZIPOutputStream(os);
		gzip.write(string.getBytes());
		// Closing the gzip stream finishes it and writes the trailer; calling toByteArray before
		// this would return an incomplete stream.
		gzip.close();
		byte[] compressed = os.toByteArray();
		os.close();
		return compressed;
	}

	
}
