/*
 * Builds one candidate's practical MCQ response as XML, merges it into the schedule-response
 * document stored in the database, then writes a gzip-compressed, Base64-encoded copy of that
 * document to external storage. TheoryResponseIndividual parses the stored document, finds or
 * creates the candidate element, and appends the qpapertype node built by writeInResponseXml. That
 * node gets image metadata and answers from the database, and correctness, section and weightage
 * from the maps given to the constructor. writeResponseXml then saves the DOM back to the database
 * and writes the file, creating and storing the file and folder names on first use. The doc,
 * startTime and endTime fields carry state between these steps, so writeInResponseXml relies on
 * TheoryResponseIndividual setting them first.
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressLint("SimpleDateFormat")
public class PracticalMCQResponse {
	private Context context;
	/**
	 * DOM parsed from the stored schedule response on each TheoryResponseIndividual call;
	 * writeInResponseXml creates its nodes from it so they can be appended to this same document.
	 */
	private Document doc;
	private SqliteDbhelper db;
	/**
	 * Keyed by question id; the value becomes the isCorrect attribute, and only for questions that
	 * are not match-the-following.
	 */
	private HashMap<String, String> map;
	/**
	 * Keyed by question id, like weightMap; a question missing from either map gets null from get.
	 */
	private HashMap<String, String> sectionMap;

	private HashMap<String, String> weightMap;
	private HashMap<String, ArrayList<String>> mtfMap;
	/**
	 * Copied from the caller on each TheoryResponseIndividual call, while endTime is stamped at
	 * that call; both feed the startdatetime and enddatetime elements.
	 */
	private String startTime;

	private String endTime;
	/**
	 * Only assigned when a new candidate element has to be created.
	 */
	private String qpid;
	public PracticalMCQResponse(Context con, HashMap<String, String> map, HashMap<String, String> sectionMap, HashMap<String, String> weightMap, HashMap<String, ArrayList<String>> mtfMap) {
		this.context = con;
		this.db = SqliteDbhelper.getInstance(context);
		this.map = map;
		this.sectionMap = sectionMap;
		this.weightMap = weightMap;
		this.mtfMap = mtfMap;
	}

	
	/**
	 * Searches the candidate elements for a case-insensitive match on candidateid; on a match the
	 * new qpapertype node goes under that candidate's first assessment element, so each repeated
	 * call for the same candidate appends one more qpapertype.
	 */
	public void TheoryResponseIndividual(String candidateid, String startTime, String theoryid) {
		this.startTime = startTime;
		// The pattern puts two spaces between the date and the time, and this exact text ends up
		// in enddatetime.
		endTime = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(new Date());
		Boolean foundCandidate = false;
		String docdata = db.getScheduleresponse();
		XMLParser parser = new XMLParser();
		doc = parser.getDomElement(docdata);
		NodeList nl = doc.getElementsByTagName("candidate");
		for (int i = 0; i < nl.getLength(); i++) {
			Element el = (Element) nl.item(i);
			String attr = el.getAttribute("candidateid");
			if (attr.equalsIgnoreCase(candidateid)) {
				Element assnode = (Element) el.getElementsByTagName("assessment").item(0);
				assnode.appendChild(writeInResponseXml(candidateid, theoryid));
				foundCandidate = true;
				break;
			}
		}
		// No matching candidate: a new candidate element is built with qptypeid from the database
		// and scheduleid and assessorid from the user's first row, then attached under the first
		// candidates element.
		if (!foundCandidate) {
			Element resrootnode = (Element) doc.getElementsByTagName("candidates").item(0);
			Element candidatenode = doc.createElement("candidate");
			candidatenode.setAttribute("candidateid", candidateid);
			candidatenode.setAttribute("qptypeid", db.get_qptypeidfortheory(candidateid, theoryid));
			// for attribute scheduleid
			Cursor userCursor = db.getUser(candidateid);

			try {
				// Moves onto the first row; if the cursor has no rows, the getString calls throw
				// and control goes to the catch below, leaving the new candidate unattached.
				userCursor.moveToNext();
				String schId = userCursor.getString(userCursor.getColumnIndex("scheduleid"));
				String assId = userCursor.getString(userCursor.getColumnIndex("assessorid"));
				userCursor.close();
				candidatenode.setAttribute("scheduleid", schId);
				candidatenode.setAttribute("assessorid", assId);

				Element assnode = doc.createElement("assessment");
				qpid = db.getqpid(candidateid);
				assnode.setAttribute("qpid", qpid);
				assnode.appendChild(writeInResponseXml(candidateid, theoryid));
				candidatenode.appendChild(assnode);
				resrootnode.appendChild(candidatenode);
			} catch (Exception e) {
				userCursor.close();
				String workingDir = Environment.getExternalStorageDirectory().getPath();
				String filename = workingDir + "/CertiplateLog1T" + String.valueOf(System.currentTimeMillis()) + ".txt";
				File file = new File(filename);
				Date ndate = new Date();
				String currentdate = new SimpleDateFormat("dd-MM-yyyy").format(ndate);
				String existingPath = "";
				if (file.exists()) {
					existingPath = file.toString();
				}
				FileOutputStream f;
				try {
					f = new FileOutputStream(file);
					Writer w = new StringWriter();
					PrintWriter pw = new PrintWriter(w);
					e.printStackTrace(pw);
					String s = existingPath + "\n\n" + currentdate + "\n" + w.toString();
					byte[] buffer = s.getBytes();
					f.write(buffer);
					f.flush();
					f.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		// Runs whether or not a candidate was found or built, so the document is saved in whatever
		// state it reached.
		writeResponseXml(doc);
	}

	/**
	 * Any exception inside the try stops building partway, but the partly filled qpapertype node
	 * is still returned and appended by the caller.
	 */
	private Node writeInResponseXml(String candidateid, String theoryid) {
		String filename = "";
		Element theoresnode = doc.createElement("qpapertype");
		try {
			theoresnode.setAttribute("type", "PRACTICALMCQ");
			theoresnode.setAttribute("qptypeid", db.get_qptypeidfortheory(candidateid, theoryid));
			// The filename variable is reused in turn for the identity image, the start image and
			// the practical image file, and each one's timestamp and location are looked up by
			// that name.
			filename = db.getPracticalIdentityImage(candidateid);
			theoresnode.setAttribute("identity", filename);
			theoresnode.setAttribute("timestamp", db.getPictureTakenDateTime(filename));
			// Latitude and longitude are added only when the stored latitude is non-empty;
			// longitude is written along with it and is not checked on its own.
			if (!db.getPictureLatitude(filename).equalsIgnoreCase("")) 
			{
				theoresnode.setAttribute("latitude", db.getPictureLatitude(filename));
				theoresnode.setAttribute("longitude", db.getPictureLongitude(filename));
			} 
			Element startTimeNode = doc.createElement("startdatetime");
			startTimeNode.appendChild(doc.createTextNode(startTime));
			theoresnode.appendChild(startTimeNode);

			Element endTimeNode = doc.createElement("enddatetime");
			endTimeNode.appendChild(doc.createTextNode(endTime));
			theoresnode.appendChild(endTimeNode);
			
			filename = db.getPracticalStartImage(candidateid);
			Element practicalfile = doc.createElement("startimagefilename");
			practicalfile.setAttribute("timestamp", db.getPictureTakenDateTime(filename));
			if (!db.getPictureLatitude(filename).equalsIgnoreCase("")) 
			{
				practicalfile.setAttribute("latitude", db.getPictureLatitude(filename));
				practicalfile.setAttribute("longitude", db.getPictureLongitude(filename));
			}
			practicalfile.appendChild(doc.createTextNode(filename));
			theoresnode.appendChild(practicalfile);
			
			filename = db.getPractcalFilename(candidateid);
			
			practicalfile = doc.createElement("imagefilename");
			practicalfile.setAttribute("timestamp", db.getPictureTakenDateTime(filename));
			// The text child goes in before the location attributes; in DOM the order of
			// attributes and children does not change the output.
			practicalfile.appendChild(doc.createTextNode(filename));
			if (!db.getPictureLatitude(filename).equalsIgnoreCase("")) 
			{
				practicalfile.setAttribute("latitude", db.getPictureLatitude(filename));
				practicalfile.setAttribute("longitude", db.getPictureLongitude(filename));
			}
			theoresnode.appendChild(practicalfile);

			Element responsesnode = doc.createElement("responses");
			theoresnode.appendChild(responsesnode);
			// One response element is written for each row of marks stored for this candidate and
			// paper.
			Cursor cursor = db.getall_TheoryMarks(candidateid, theoryid);
			while (cursor.moveToNext()) {
				String qsnid = cursor.getString(cursor.getColumnIndex("qsnid"));
				String type = db.getQnType(qsnid);
				String optid = cursor.getString(cursor.getColumnIndex("optionid"));
				Element resnode = doc.createElement("response");
				resnode.setAttribute("qsnid", qsnid);
				// Match-the-following answers get one sequence child per stored pair, holding the
				// correct and the chosen right-hand sequence, and no optionid or isCorrect
				// attribute.
				if (type.equalsIgnoreCase("match the following")) {
					resnode.setAttribute("questiontype", type);
					Cursor mcursor = db.getall_MTFMarks(candidateid, qsnid);
					while (mcursor.moveToNext()) {
						Log.e("qsnId---mtf", qsnid);
						Log.e("correct---mtf", mcursor.getString(mcursor.getColumnIndex("correctSeqid")));
						Log.e("candidate---mtf", mcursor.getString(mcursor.getColumnIndex("candidateseqid")));
						Element rnode = doc.createElement("sequence");
						rnode.setAttribute("questiontype", type);
						rnode.setAttribute("rhscorrectsequence", mcursor.getString(mcursor.getColumnIndex("correctSeqid")));
						rnode.setAttribute("rhscandidateselectedsequence", mcursor.getString(mcursor.getColumnIndex("candidateseqid")));
						resnode.appendChild(rnode);
					}
					mcursor.close();
				} else {
					resnode.setAttribute("optionid", optid);
					// A failure here is only logged, so the response still gets its section,
					// weightage and place in the list.
					try {
						resnode.setAttribute("isCorrect", map.get(qsnid));
					} catch (Exception e) {
						Log.e("TheoryResponse-->", Log.getStackTraceString(e));
					}
				}
				resnode.setAttribute("sectionid", sectionMap.get(qsnid));
				resnode.setAttribute("weightage", weightMap.get(qsnid));
				responsesnode.appendChild(resnode);
			}
			cursor.close();
		} catch (Exception e) {
			String workingDir = Environment.getExternalStorageDirectory().getPath();
			String filename1 = workingDir + "/CertiplateLog2T" + String.valueOf(System.currentTimeMillis()) + ".txt";
			File file = new File(filename1);
			Date ndate = new Date();
			String currentdate = new SimpleDateFormat("dd-MM-yyyy").format(ndate);
			String existingPath = "";
			if (file.exists()) {
				existingPath = file.toString();
			}
			FileOutputStream f;
			try {
				f = new FileOutputStream(file);
				Writer w = new StringWriter();
				PrintWriter pw = new PrintWriter(w);
				e.printStackTrace(pw);
				String s = existingPath + "\n\n" + currentdate + "\n" + w.toString();
				byte[] buffer = s.getBytes();
				f.write(buffer);
				f.flush();
				f.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			Log.e("TheoryResponse", Log.getStackTraceString(e));
		}
		return theoresnode;
	}

	/**
	 * Serializes the whole document through a default Transformer and stores the text in the
	 * database; the file written later re-reads that stored text, so if the transform fails the
	 * file gets the previous stored content.
	 */
	private void writeResponseXml(Document doc) {
		Node myNode = doc.getDocumentElement();
		String f1 = myNode.toString();
		try {
			DOMSource domSource = new DOMSource(doc);
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.transform(domSource, result);
			String d1 = writer.getBuffer().toString();
			db.updateScheduleresponse(d1);
		} catch (TransformerException ex) {
			ex.printStackTrace();
		}
		/* write data to file */
		String tempfilename = db.getResponseFilename();
		if (tempfilename.equalsIgnoreCase("null")) {
			Date ndate = new Date();
			String currentdate = new SimpleDateFormat("dd-MM-yyyy").format(ndate);
			Cursor batchcursor = db.getDistinctBatch();
			try {
				// If the package lookup throws, tempfilename keeps the text null and the batch ids
				// are appended to that.
				tempfilename = "ESSCIIResponse" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Each distinct batch id is appended with a dash; with version code 12 and batches B1
			// and B2 the name becomes the prefix, then 12-B1-B2-, the date, a dash, the
			// milliseconds and .txt.
			while (batchcursor.moveToNext()) {
				tempfilename += "-" + batchcursor.getString(batchcursor.getColumnIndex("bid"));
			}
			batchcursor.close();
			tempfilename += "-" + currentdate + "-" + String.valueOf(System.currentTimeMillis()) + ".txt";

			db.updateReponseFilename(tempfilename);
		}
		String tempfoldername = db.getResponseFoldername();
		// The folder name joins the batch ids without a leading dash, reading the first row after
		// moveToFirst; for B1 and B2 it becomes B1-B2-, then the date, a dash and the
		// milliseconds.
		if (tempfoldername.equalsIgnoreCase("null")) {
			Date ndate = new Date();
			String currentdate = new SimpleDateFormat("dd-MM-yyyy").format(ndate);
			Cursor batchcursor = db.getDistinctBatch();
			batchcursor.moveToFirst();
			tempfoldername = batchcursor.getString(batchcursor.getColumnIndex("bid"));
			while (batchcursor.moveToNext()) {
				tempfoldername += "-" + batchcursor.getString(batchcursor.getColumnIndex("bid"));
			}
			tempfoldername += "-" + currentdate + "-" + String.valueOf(System.currentTimeMillis());
			// The folder sits under the external storage path plus the sdcardpath string resource,
			// and mkdirs creates any missing parent folders.
			File file = new File(Environment.getExternalStorageDirectory().getPath() + context.getResources().getString(R.string.sdcardpath) + tempfoldername);
			if (!file.exists()) {
				file.mkdirs();
			}
			batchcursor.close();
			db.updateReponseFoldername(tempfoldername);
		}

		String workingDir = Environment.getExternalStorageDirectory().getPath();
		// The name and folder come from the database, so later calls keep overwriting the same
		// file with the latest full document.
		String filename = workingDir + context.getResources().getString(R.string.sdcardpath) + tempfoldername + "/" + tempfilename;
		File file = new File(filename);
		try {
			// The file holds Base64 text, with line breaks from the DEFAULT flag, of the gzipped
			// stored response; reading it back means Base64 decoding and then calling decompress.
			String s = Base64.encodeToString(compress(db.getScheduleresponse()), Base64.DEFAULT);
			FileOutputStream f = new FileOutputStream(file);
			byte[] buffer = s.getBytes();
			f.write(buffer);
			f.flush();
			f.close();
			// Asks the media scanner to index the new file so it shows up to other apps and over
			// USB.
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri fileContentUri = Uri.fromFile(file); // With 'file'
														// being the File object
														// to scan
			mediaScanIntent.setData(fileContentUri);
			context.sendBroadcast(mediaScanIntent);
		} catch (Exception e) {
			String workingDir1 = Environment.getExternalStorageDirectory().getPath();
			String filename1 = workingDir1 + "/CertiplateLog3P" + String.valueOf(System.currentTimeMillis()) + ".txt";
			File file1 = new File(filename1);
			Date ndate = new Date();
			String currentdate = new SimpleDateFormat("dd-MM-yyyy").format(ndate);
			String existingPath = "";
			if (file1.exists()) {
				existingPath = file1.toString();
			}
			FileOutputStream f;
			try {
				f = new FileOutputStream(file1);
				Writer w = new StringWriter();
				PrintWriter pw = new PrintWriter(w);
				e.printStackTrace(pw);
				String s = existingPath + "\n\n" + currentdate + "\n" + w.toString();
				byte[] buffer = s.getBytes();
				f.write(buffer);
				f.flush();
				f.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			Log.e("encrypt----->", e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Encodes with the platform default charset; the output buffer starts at the string's length
	 * only as a size hint and grows as needed.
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
	 * Reads the gzip stream in 32-byte chunks until read returns -1, and decodes the bytes at the
	 * end, so a character split between chunks stays whole.
	 */
	public static String decompress(byte[] compressed) throws IOException {
		// The same size serves as the GZIPInputStream's internal buffer and as the read chunk; the
		// final toString decodes with the platform default charset, matching the getBytes in
		// compress.
		final int BUFFER_SIZE = 32;
		ByteArrayInputStream bis = new ByteArrayInputStream(compressed);
		GZIPInputStream gin = new GZIPInputStream(bis, BUFFER_SIZE);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] data = new byte[BUFFER_SIZE];
		int bytesRead;
		while ((bytesRead = gin.read(data)) != -1) {
			os.write(data, 0, bytesRead);
		}
		gin.close();
		bis.close();
		return os.toString();
	}
	

}
