/*
 * Records a candidate's theory or practical paper into a stored schedule-response XML and saves
 * that XML in two forms: as a string in the database and as a gzip-compressed, Base64-encoded text
 * file on external storage. TheoryResponseIndividual parses the stored XML into the shared doc
 * field and finds or creates the candidate's node. It then calls writeInResponseXml to build the
 * paper's qpapertype element and hands the document to writeResponseXml. The three maps given to
 * the constructor, keyed by question id, supply per-response attributes. Failures are caught and
 * written to timestamped log files instead of being thrown.
 */
package com.zentera.assessment.defaultresponse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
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

@SuppressLint("SimpleDateFormat") public class TheoryResponse {


	private String qpid;
	private Document doc;
	private Context context;
	private SqliteDbhelper db;
	private String startTime, endTime;
	/**
	 * Keyed by qsnid; its values become each response's isCorrect attribute.
	 */
	private HashMap<String, String> map; // hashmap containing qsnid of correct
											// question
	private HashMap<String, String> sectionMap;
	/**
	 * Keyed by qsnid; its values become each response's weightage attribute.
	 */
	private HashMap<String, String> weightMap;

	/**
	 * Only the maps' references are kept, so they are read when responses are built, not when this
	 * object is created.
	 */
	public TheoryResponse(Context context, HashMap<String, String> map,
			HashMap<String, String> sectionMap, HashMap<String, String> weightMap) {
		this.context = context;
		this.db = SqliteDbhelper.getInstance(context);
		this.map = map; // hashMap containing correctquestions
		this.sectionMap = sectionMap;
		this.weightMap = weightMap;

	}

	/**
	 * Sets startTime and endTime first because writeInResponseXml reads both fields while building
	 * the paper node. The candidate is matched case-insensitively on the candidateid attribute. If
	 * no node matches, a new candidate with its own assessment is added under the first candidates
	 * element. Either way the whole document is saved at the end, even after a logged failure.
	 */
	public void TheoryResponseIndividual(String candidateId, String executedStartTime, String theoryType) {
		startTime = executedStartTime;
		// The pattern has two spaces between date and time, and this text becomes the enddatetime
		// element.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd  HH:mm:ss");
		Date currDate = new Date();
		endTime = formatter.format(currDate);
		Boolean isNodeExists = false;
		String scheduleresponse = db.getScheduleresponse();
		// doc must be assigned before writeInResponseXml runs, because that method creates all its
		// elements on this document.
		doc = new XMLParser().getDomElement(scheduleresponse);
		NodeList list = doc.getElementsByTagName("candidate");
		for (int i = 0; i < list.getLength(); i++) {
			Element eElement = (Element) list.item(i);
			if (eElement.getAttribute("candidateid").equalsIgnoreCase(
					candidateId)) {
				Node assessmentNode = eElement
						.getElementsByTagName("assessment").item(0);
				// A matching candidate gets the new paper under its first assessment element, so
				// one candidate can hold several qpapertype nodes.
				assessmentNode.appendChild(writeInResponseXml(candidateId, theoryType));
				isNodeExists = true;
				// Stops at the first match, so a duplicate candidateid later in the list is left
				// alone.
				break;
			}

		}
		if (!isNodeExists) {
			Element parentNode = (Element) doc.getElementsByTagName(
					"candidates").item(0);
			Element candidateNode = doc.createElement("candidate");
			candidateNode.setAttribute("candidateid", candidateId);
			candidateNode.setAttribute("qptypeid", db
					.get_qptypeidfortheory(candidateId, theoryType));
			String scheduleId, assessorId;
			// The first row of this cursor supplies the new candidate's scheduleid and assessorid.
			Cursor cursor = db.getUser(candidateId);

			try {
				cursor.moveToNext();
				scheduleId = cursor.getString(cursor
						.getColumnIndex("scheduleid"));
				assessorId = cursor.getString(cursor
						.getColumnIndex("assessorid"));
				cursor.close();
				// add schedule and assessor

				candidateNode.setAttribute("scheduleid", scheduleId);
				candidateNode.setAttribute("assessorid", assessorId);
				Element assessmentNode = doc.createElement("assessment");
				// qpid is set only on this new-candidate path.
				qpid = db.getqpid(candidateId);
				assessmentNode.setAttribute("qpid", qpid);
				assessmentNode.appendChild(writeInResponseXml(candidateId, theoryType));
				candidateNode.appendChild(assessmentNode);
				parentNode.appendChild(candidateNode);

			} catch (Exception e2) {
				// Any failure while building the new candidate leaves it out of the document, but
				// the document is still written below.
				cursor.close();

				// write the error to a log file on external storage
				String pathLog = Environment.getExternalStorageDirectory()
						.getPath() + "/CertiplateLog1T"
						+ String.valueOf(System.currentTimeMillis()) + ".txt";

				File logPath = new File(pathLog);

				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
				String date = sdf.format(new Date());
				String existingPath = "";

				if (logPath.exists()) {
					existingPath = logPath.toString();
				}

				try {
					FileOutputStream fos = new FileOutputStream(logPath);

					StringWriter errors = new StringWriter();
					e2.printStackTrace(new PrintWriter(errors));
					String logData = existingPath + "\n\n" + date + "\n"
							+ errors.toString();

					fos.write(logData.getBytes());
					fos.flush();
					fos.close();

				} catch (IOException e) {

					e.printStackTrace();
				}
			}

		}
		// Logs only the Document object's string form, not the serialized XML.
		Log.e("docstring", "" + doc);
		writeResponseXml(doc);
	}

	/**
	 * Builds one qpapertype element in this order: identity-image attributes, start and end times,
	 * the start, mid and correction image elements, then one response per row of the stored theory
	 * marks. On any exception the element built so far is still returned, so a partial node can be
	 * appended.
	 */
	private Node writeInResponseXml(String candidateId, String theoryType) {
		Element qpapertypeNode = doc.createElement("qpapertype");
		try {
			qpapertypeNode.setAttribute("type", "Theory");
			qpapertypeNode.setAttribute("qptypeid",
					db.get_qptypeidfortheory(candidateId, theoryType));

			// Read identity image
			String identityImageName = db.getTheoryIdentityImage(candidateId);
	

			qpapertypeNode.setAttribute("identity", identityImageName);

			
			qpapertypeNode.setAttribute("timestamp", db
					.getPictureTakenDateTime(identityImageName));

			// An empty latitude means no location was stored for the image, so latitude and
			// longitude are both omitted. The same test is used for each image below.
			if (!db.getPictureLatitude(identityImageName).equalsIgnoreCase("")) {

				qpapertypeNode.setAttribute("latitude",
						db.getPictureLatitude(identityImageName));
				qpapertypeNode.setAttribute("longitude",
						db.getPictureLongitude(identityImageName));
			}

			// start time
			Element startFlag = doc.createElement("startdatetime");

			startFlag.appendChild(doc.createTextNode(startTime));
			qpapertypeNode.appendChild(startFlag);

			// end time
			Element endFlag = doc.createElement("enddatetime");
			endFlag.appendChild(doc.createTextNode(endTime));
			qpapertypeNode.appendChild(endFlag);

			// startImage
			String startImageName = db.getTheoryStartImage(candidateId);
		
			Element startImage = doc.createElement("startimagefilename");
			startImage.setAttribute("timestamp",
					db.getPictureTakenDateTime(startImageName));
			if (!db.getPictureLatitude(startImageName).equalsIgnoreCase("")) {

				startImage.setAttribute("latitude",
						db.getPictureLatitude(startImageName));
				startImage.setAttribute("longitude",
						db.getPictureLongitude(startImageName));
			}
			String sImageName = "";
			// For a practical paper the start image element keeps its timestamp and location
			// attributes but has empty text.
			if (theoryType.equalsIgnoreCase("practical")) {
				sImageName = "";
			} else
				sImageName = startImageName;
			startImage.appendChild(doc.createTextNode(sImageName));
			qpapertypeNode.appendChild(startImage);

			// midImage
			String midImageName = db.getMidTheoryFilename(candidateId);
		

			// The string "null", not a Java null, marks that there is no mid image, and then the
			// element is left out.
			if (!midImageName.equalsIgnoreCase("null")) {

				Element midImage = doc.createElement("midimagefilename");
				midImage.setAttribute("timestamp",
						db.getPictureTakenDateTime(midImageName));
				if (!db.getPictureLatitude(midImageName)
						.equalsIgnoreCase("")) {

					midImage.setAttribute("latitude",
							db.getPictureLatitude(midImageName));
					midImage.setAttribute("longitude",
							db.getPictureLongitude(midImageName));
				}
				String mImageName = "";
				if (theoryType.equalsIgnoreCase("practical")) {
					mImageName = "";
				} else
					mImageName = midImageName;
				midImage.appendChild(doc.createTextNode(mImageName));
				qpapertypeNode.appendChild(midImage);
			}

			// correcImage
			String corectionImagefile = db.getTheoryFilename(candidateId);
		
			// Unlike the start and mid images, this element always carries the file name, whatever
			// the theory type.
			Element correctionImage = doc.createElement("imagefilename");
			correctionImage.setAttribute("timestamp",
					db.getPictureTakenDateTime(corectionImagefile));
			correctionImage.appendChild(doc.createTextNode(corectionImagefile));
			if (!db.getPictureLatitude(corectionImagefile)
					.equalsIgnoreCase("")) {

				correctionImage.setAttribute("latitude",
						db.getPictureLatitude(corectionImagefile));
				correctionImage.setAttribute("longitude",
						db.getPictureLongitude(corectionImagefile));
			}
			qpapertypeNode.appendChild(correctionImage);

			// response node

			Element responses = doc.createElement("responses");
			qpapertypeNode.appendChild(responses);

			Cursor c = db.getall_TheoryMarks(candidateId, theoryType);
			while (c.moveToNext()) {
				// Each marks row gives a qsnid and the chosen optionid, and the qsnid is the key
				// into all three maps.
				String qid = c.getString(c.getColumnIndex("qsnid"));
				String oid = c.getString(c.getColumnIndex("optionid"));

				Element response = doc.createElement("response");
				response.setAttribute("qsnid", qid);
				response.setAttribute("optionid", oid);
				response.setAttribute("sectionid", sectionMap.get(qid));
				response.setAttribute("weightage", weightMap.get(qid));
				// The inner catch keeps a failure on the isCorrect lookup from ending the loop, so
				// the response is still appended.
				try {

					response.setAttribute("isCorrect", map.get(qid));
				} catch (Exception e) {
					Log.e("TheoryResponse-->", Log.getStackTraceString(e));

				}

				responses.appendChild(response);

			}
			c.close();

		} catch (Exception e2) {

			// write the error to a log file on external storage
			String pathLog = Environment.getExternalStorageDirectory()
					.getPath() + "/CertiplateLog2T"
					+ String.valueOf(System.currentTimeMillis()) + ".txt";

			File logPath = new File(pathLog);

			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			String date = sdf.format(new Date());
			String existingPath = "";

			if (logPath.exists()) {
				existingPath = logPath.toString();
			}

			try {
				FileOutputStream fos = new FileOutputStream(logPath);

				StringWriter errors = new StringWriter();
				e2.printStackTrace(new PrintWriter(errors));
				String logData = existingPath + "\n\n" + date + "\n"
						+ errors.toString();

				fos.write(logData.getBytes());
				fos.flush();
				fos.close();

			} catch (IOException e) {

				e.printStackTrace();
			}

			Log.e("TheoryResponse", Log.getStackTraceString(e2));

		}

		return qpapertypeNode;

	}

	/**
	 * Serializes doc and stores it as the new schedule response. The response file name and folder
	 * name are each created once, when the database holds the string "null", and reused on later
	 * calls. The file content is then overwritten with the latest compressed copy.
	 */
	private void writeResponseXml(Document doc) { 
		// write the content into the schedule response and the response file
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			StringWriter writer = new StringWriter();
			Result result = new StreamResult(writer);
			Source source = new DOMSource(doc);
			transformer.transform(source, result);
			String xmlString = writer.toString();
			db.updateScheduleresponse(xmlString);
		} catch (TransformerException e1) {
			e1.printStackTrace();
		}
		// The name is built as ESSCIIResponse plus the app version code, then each distinct bid,
		// the date and the current milliseconds. For version code 12 and bids B1 and B2 it becomes
		// ESSCIIResponse12-B1-B2-<dd-MM-yyyy>-<millis>.txt.
		String responseFilename = db.getResponseFilename();
		if (responseFilename.equalsIgnoreCase("null")) {
		
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			String date = sdf.format(new Date());
			Cursor cursor = db.getDistinctBatch();

			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);

				int verCode = packageInfo.versionCode;

				responseFilename = "ESSCIIResponse" + verCode;
			} catch (PackageManager.NameNotFoundException e) {

				e.printStackTrace();
			}

			while (cursor.moveToNext()) {
				responseFilename += "-"
						+ cursor.getString(cursor.getColumnIndex("bid"));

			}
			cursor.close();
			responseFilename += "-" + date + "-"
					+ String.valueOf(System.currentTimeMillis()) + ".txt";

			db.updateReponseFilename(responseFilename);
		}
		String folderName = db.getResponseFoldername();
		if (folderName.equalsIgnoreCase("null")) {
		
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			String date = sdf.format(new Date());
			Cursor cursor = db.getDistinctBatch();
			// Takes the first bid without a leading dash and adds the others with one, giving
			// B1-B2-<date>-<millis>. This needs at least one batch row, since getString on an
			// empty cursor throws.
			cursor.moveToFirst();
			folderName = cursor.getString(cursor.getColumnIndex("bid"));
		
			while (cursor.moveToNext()) {
				folderName += "-"
						+ cursor.getString(cursor.getColumnIndex("bid"));

			}

			folderName += "-" + date + "-"
					+ String.valueOf(System.currentTimeMillis());

			File folder = new File(Environment.getExternalStorageDirectory()
					.getPath()
					+ context.getResources()
							.getString(R.string.sdcardpath)
					+ folderName);
			if (!folder.exists()) {
				// The folder is created only when its name is first made. Later calls reuse the
				// stored name and expect the folder to exist already.
				folder.mkdirs();
			}

			cursor.close();
			db.updateReponseFoldername(folderName);

		}
		String path = Environment.getExternalStorageDirectory().getPath()
				+ context.getResources().getString(R.string.sdcardpath)
				+ folderName + "/" + responseFilename;

		


		File file = new File(path);

		String compressstring;
		try {
			// Reads the schedule response back from the database, so the file holds what was
			// stored above and not doc itself.
			compressstring = db.getScheduleresponse();
			byte[] compressed = compress(compressstring);
			String encryptedData = Base64.encodeToString(compressed,
					Base64.DEFAULT);

			FileOutputStream fos = new FileOutputStream(file);
			fos.write(encryptedData.getBytes());

			fos.flush();
			fos.close();

			// add file to media scanner
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			context.sendBroadcast(intent);

		} catch (Exception e1) {

			// write the error to a log file on external storage
			String pathLog = Environment.getExternalStorageDirectory()
					.getPath() + "/CertiplateLog3P"
					+ String.valueOf(System.currentTimeMillis()) + ".txt";

			File logPath = new File(pathLog);

			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			String date = sdf.format(new Date());
			String existingPath = "";

			if (logPath.exists()) {
				existingPath = logPath.toString();
			}

			try {
				FileOutputStream fos = new FileOutputStream(logPath);

				StringWriter errors = new StringWriter();
				e1.printStackTrace(new PrintWriter(errors));
				String logData = existingPath + "\n\n" + date + "\n"
						+ errors.toString();

				fos.write(logData.getBytes());
				fos.flush();
				fos.close();

			} catch (IOException e) {

				e.printStackTrace();
			}

		
			Log.e("encrypt----->", e1.toString());
			e1.printStackTrace();

		}

	}

	/**
	 * Gzips the string's bytes in the platform default charset. The initial buffer size of
	 * string.length() is only a capacity hint.
	 */
	public static byte[] compress(String string) throws IOException 
	{
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream(string.length());
		GZIPOutputStream gos = new GZIPOutputStream(baos);
		gos.write(string.getBytes());
		gos.close();
		byte[] compressed = baos.toByteArray();
		baos.close();
		
		return compressed;
	}

	/**
	 * Reverses compress, reading 32 bytes at a time and decoding them all at the end, so no
	 * character is split. Input that is not gzip data makes the stream throw IOException.
	 */
	public static String decompress(byte[] compressed) throws IOException
	{
		final int BUFFER_SIZE = 32;
		ByteArrayInputStream bis = new ByteArrayInputStream(compressed);
		GZIPInputStream gis = new GZIPInputStream(bis, BUFFER_SIZE);
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] data = new byte[BUFFER_SIZE];
		int bytesRead;
		
		while ((bytesRead = gis.read(data)) != -1) 
		{
			os.write(data, 0, bytesRead);
		}
		gis.close();
		bis.close();
		return os.toString();
	}
	
	

}
