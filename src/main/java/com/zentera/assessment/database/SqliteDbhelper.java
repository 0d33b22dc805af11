package com.zentera.assessment.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.zentera.assessment.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's database: the schedule and its papers, the candidates' answers, marks, photos and
 * videos, the batch annexure, and the download and upload states.
 */
public class SqliteDbhelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "assessment.db";
	private static final int DB_VERSION = 1;
	private static final String[] TABLES = {"schedulerequest", "scheduleresponse", "appmode",
			"downloadstatus", "uploadstatus", "instruction", "candidate", "candidatestatus",
			"batchassessor", "batchfacilitator", "annexure", "theoryquestion", "theoryoption",
			"practicalquestion", "practicaloption", "pracmcqquestion", "pracmcqoption",
			"matchfollowing", "theoryresponse", "pracmcqresponse", "mtfresponse", "practicalmarks",
			"images", "videos", "tempquestion", "temppracmcq"};
	// annexure fields that are photos and so have no remark column
	private static final List<String> IMAGE_FIELDS = Arrays.asList("batchImage",
			"centerImage", "internalAttendanceImage");

	private static SqliteDbhelper instance;
	private final Context context;

	public static synchronized SqliteDbhelper getInstance(Context context) {
		if (instance == null)
			instance = new SqliteDbhelper(context.getApplicationContext());
		return instance;
	}

	public SqliteDbhelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
		// copyAppDbToDownloadFolder copies the file itself, so every commit must be in it
		setWriteAheadLoggingEnabled(false);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE schedulerequest(request TEXT, date TEXT)");
		// filename and foldername hold the string "null" until they are named
		db.execSQL("CREATE TABLE scheduleresponse(response TEXT, filename TEXT DEFAULT 'null',"
				+ " foldername TEXT DEFAULT 'null', local_sync_status TEXT DEFAULT '')");
		// 0 demo, 1 QA, 2 live
		db.execSQL("CREATE TABLE appmode(mode INTEGER)");
		db.execSQL("INSERT INTO appmode(mode) VALUES(0)");
		db.execSQL("CREATE TABLE downloadstatus(downloadpaper TEXT, getlocation TEXT, savelocation TEXT)");
		db.execSQL("CREATE TABLE uploadstatus(videostatus TEXT, xmlstatus TEXT, imagestatus TEXT, filename TEXT)");
		db.execSQL("CREATE TABLE instruction(qpid TEXT, instruction TEXT, theoryduration TEXT,"
				+ " practicalduration TEXT)");
		// setname must stay column 17
		db.execSQL("CREATE TABLE candidate(_id INTEGER PRIMARY KEY, candidateid TEXT UNIQUE,"
				+ " candidateidexcel TEXT, qpid TEXT, scheduledate TEXT, scheduleid TEXT, assessorid TEXT,"
				+ " arc TEXT, bcode TEXT, bid TEXT, candidatename TEXT, password TEXT, contact TEXT,"
				+ " practicalmode TEXT, email TEXT, enrollmentnumber TEXT, localstatus TEXT DEFAULT 'N',"
				+ " setname TEXT)");
		// an unset theory start image is NULL, every other unset file name the string "null"
		db.execSQL("CREATE TABLE candidatestatus(candidateid TEXT PRIMARY KEY, theorystatus TEXT,"
				+ " practicalstatus TEXT, theoryfilename TEXT DEFAULT 'null',"
				+ " practicalfilename TEXT DEFAULT 'null', theorystartimage TEXT,"
				+ " theoryidentityimage TEXT DEFAULT 'null', practicalstartimage TEXT DEFAULT 'null',"
				+ " practicalidentityimage TEXT DEFAULT 'null', midtheoryfilename TEXT DEFAULT 'null')");
		db.execSQL("CREATE TABLE batchassessor(bid TEXT PRIMARY KEY, prename TEXT, assessorid TEXT,"
				+ " postname TEXT, nameselected TEXT, filename TEXT)");
		db.execSQL("CREATE TABLE batchfacilitator(bid TEXT PRIMARY KEY, prename TEXT, facilitatorid TEXT,"
				+ " postname TEXT, nameselected TEXT, filename TEXT)");
		// an unanswered field is NULL; its remark is the next column
		StringBuilder annexure = new StringBuilder("CREATE TABLE annexure(bid TEXT PRIMARY KEY");
		for (String field : context.getResources().getStringArray(R.array.annexure_fields)) {
			annexure.append(", ").append(field).append(" TEXT");
			if (!IMAGE_FIELDS.contains(field))
				annexure.append(", ").append(field).append("remark TEXT DEFAULT ''");
		}
		for (String image : context.getResources().getStringArray(R.array.center_image))
			annexure.append(", ").append(image).append(" TEXT");
		db.execSQL(annexure.append(", spocName TEXT, spocMobile TEXT)").toString());
		// qsnid must stay column 2
		db.execSQL("CREATE TABLE theoryquestion(id TEXT, qpid TEXT, qsnid TEXT, question TEXT,"
				+ " sectionid TEXT, sectionname TEXT, weightage TEXT, image TEXT, setname TEXT, qptypeid TEXT)");
		// option text must stay column 1
		db.execSQL("CREATE TABLE theoryoption(id TEXT, option TEXT, optnid TEXT, qsnid TEXT, qpid TEXT,"
				+ " image TEXT, iscorrect TEXT)");
		db.execSQL("CREATE TABLE practicalquestion(id TEXT, questionid TEXT, question TEXT, qptypeid TEXT,"
				+ " qpid TEXT, sectionid TEXT, weightage TEXT, image TEXT)");
		db.execSQL("CREATE TABLE practicaloption(id TEXT, optionid TEXT, option TEXT, vivaweightage TEXT,"
				+ " observationweightage TEXT, questionid TEXT, qpid TEXT)");
		// qsnid must stay column 3
		db.execSQL("CREATE TABLE pracmcqquestion(id TEXT, setname TEXT, qpid TEXT, qsnid TEXT,"
				+ " question TEXT, sectionid TEXT, sectionname TEXT, weightage TEXT, image TEXT, video TEXT,"
				+ " qptypeid TEXT, paragraph TEXT, qnType TEXT)");
		db.execSQL("CREATE TABLE pracmcqoption(id TEXT, option TEXT, optnid TEXT, qsnid TEXT, qpid TEXT,"
				+ " image TEXT, iscorrect TEXT)");
		// one row per correct left/right pair of a match-the-following question
		db.execSQL("CREATE TABLE matchfollowing(qsnid TEXT, lhs TEXT, lhsseqid TEXT, rhs TEXT, rhsseqid TEXT)");
		// optionid: "0" seen but not answered, else the 1-based option chosen
		db.execSQL("CREATE TABLE theoryresponse(candidateid TEXT, qpid TEXT, qptypeid TEXT, qsnid TEXT,"
				+ " optionid TEXT)");
		db.execSQL("CREATE TABLE pracmcqresponse(candidateid TEXT, qpid TEXT, qptypeid TEXT, qsnid TEXT,"
				+ " optionid TEXT)");
		db.execSQL("CREATE TABLE mtfresponse(candidateid TEXT, qsnid TEXT, lhsseqid TEXT,"
				+ " candidateseqid TEXT, qntype TEXT, responseid TEXT)");
		db.execSQL("CREATE TABLE practicalmarks(candidateid TEXT, questionid TEXT, optnid TEXT,"
				+ " observationmarks TEXT, vivamarks TEXT, videofilename TEXT, qptypeid TEXT,"
				+ " UNIQUE(candidateid, questionid, optnid))");
		db.execSQL("CREATE TABLE images(filename TEXT PRIMARY KEY, datetime TEXT, latitude TEXT,"
				+ " longitude TEXT, status TEXT DEFAULT 'N', local_sync_status TEXT DEFAULT 'N')");
		// file name must stay column 1 and status column 2
		db.execSQL("CREATE TABLE videos(candidateid TEXT, filename TEXT PRIMARY KEY, status TEXT,"
				+ " starttime TEXT, uploaddate TEXT, uploadstatus TEXT, local_sync_status TEXT DEFAULT 'N')");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : TABLES)
			db.execSQL("DROP TABLE IF EXISTS " + table);
		onCreate(db);
	}

	private Cursor query(String sql, String... args) {
		return getReadableDatabase().rawQuery(sql, args);
	}

	private void exec(String sql, Object... args) {
		getWritableDatabase().execSQL(sql, args);
	}

	// first column of the first row, or fallback when there is no row
	private String value(String fallback, String sql, String... args) {
		Cursor c = query(sql, args);
		String v = c.moveToFirst() ? c.getString(0) : fallback;
		c.close();
		return v;
	}

	private ArrayList<String> list(String sql, String... args) {
		ArrayList<String> items = new ArrayList<>();
		Cursor c = query(sql, args);
		while (c.moveToNext())
			items.add(c.getString(0));
		c.close();
		return items;
	}

	// Parser and the schedule loaders double single quotes for SQL literals; values are bound here
	private static String unq(String s) {
		return s.replace("''", "'");
	}

	private static String responseTable(String context) {
		return context.equalsIgnoreCase("practical") ? "pracmcqresponse" : "theoryresponse";
	}

	// ---- schedule request and response ----

	public void addSchedulerequest(String xml, String date) {
		exec("INSERT INTO schedulerequest(request, date) VALUES(?, ?)", unq(xml), date);
	}

	public String getSchedulerequest() {
		return value("NO DATA", "SELECT request FROM schedulerequest");
	}

	public void delete_table_schedulerequest() {
		exec("DELETE FROM schedulerequest");
	}

	public void addScheduleresponse(String xml) {
		exec("INSERT INTO scheduleresponse(response) VALUES(?)", xml);
	}

	public String getScheduleresponse() {
		return value("NO DATA", "SELECT response FROM scheduleresponse");
	}

	// a changed response is to be synced and uploaded again
	public void updateScheduleresponse(String xml) {
		exec("UPDATE scheduleresponse SET response = ?, local_sync_status = 'N'", xml);
		exec("UPDATE uploadstatus SET xmlstatus = 'NOTYET'");
	}

	public void delete_table_scheduleresponse() {
		exec("DELETE FROM scheduleresponse");
	}

	public String getResponseFilename() {
		return value("null", "SELECT filename FROM scheduleresponse");
	}

	public void updateReponseFilename(String filename) {
		exec("UPDATE scheduleresponse SET filename = ?", filename);
	}

	public String getResponseFoldername() {
		return value("null", "SELECT foldername FROM scheduleresponse");
	}

	public void updateReponseFoldername(String foldername) {
		exec("UPDATE scheduleresponse SET foldername = ?", foldername);
	}

	// "N" to be synced, "Y" synced, "" nothing recorded yet
	public String getReponseLocalSyncStatus() {
		return value("", "SELECT local_sync_status FROM scheduleresponse");
	}

	public void updateReponseLocalSyncStatus() {
		exec("UPDATE scheduleresponse SET local_sync_status = 'Y'");
	}

	// ---- mode, download and upload status ----

	public Cursor getMode() {
		return query("SELECT mode FROM appmode");
	}

	public void addDefultdownloadStatus(String paper, String location, String saveLocation) {
		exec("INSERT INTO downloadstatus VALUES(?, ?, ?)", paper, location, saveLocation);
	}

	public Cursor getDownloadStatus() {
		return query("SELECT downloadpaper, getlocation, savelocation FROM downloadstatus");
	}

	public void updateDownloadPaperStatus(String status) {
		exec("UPDATE downloadstatus SET downloadpaper = ?", status);
	}

	public void delete_table_downloadstatus() {
		exec("DELETE FROM downloadstatus");
	}

	public void addDefulatuploadStatus(String video, String xml, String image, String filename) {
		exec("INSERT INTO uploadstatus VALUES(?, ?, ?, ?)", video, xml, image, filename);
	}

	public Cursor getUploadStatus() {
		return query("SELECT videostatus, xmlstatus, imagestatus, filename FROM uploadstatus");
	}

	public void clearUploadStatus() {
		exec("DELETE FROM uploadstatus");
	}

	public void updateVideoUploadStatus(String status) {
		exec("UPDATE uploadstatus SET videostatus = ?", status);
	}

	public void updateXmlUploadStatus(String status, String filename) {
		exec("UPDATE uploadstatus SET xmlstatus = ?, filename = ?", status, filename);
	}

	public void copyAppDbToDownloadFolder(Context ctx) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		dir.mkdirs();
		try {
			InputStream in = new FileInputStream(ctx.getDatabasePath(DB_NAME));
			OutputStream out = new FileOutputStream(new File(dir, DB_NAME));
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			in.close();
			out.close();
		} catch (IOException e) {
			Log.e("SqliteDbhelper", e.toString());
		}
	}

	// ---- schedule: papers, candidates, batches ----

	public void addInstruction(String qpid, String instruction, String theoryDuration, String practicalDuration) {
		exec("INSERT INTO instruction VALUES(?, ?, ?, ?)", qpid, instruction, theoryDuration, practicalDuration);
	}

	// 1 instructions, 2 theory minutes, 3 practical minutes
	public Cursor getdetails(String qpid) {
		return query("SELECT qpid, instruction, theoryduration, practicalduration FROM instruction WHERE qpid = ?", qpid);
	}

	public void newUser(String candidateid, String candidateidexcel, String qpid, String scheduledate,
			String scheduleid, String assessorid, String arc, String bcode, String bid, String candidatename,
			String password, String contact, String practicalmode, String email, String enrollmentnumber,
			String setname) {
		exec("INSERT OR IGNORE INTO candidate(candidateid, candidateidexcel, qpid, scheduledate, scheduleid,"
				+ " assessorid, arc, bcode, bid, candidatename, password, contact, practicalmode, email,"
				+ " enrollmentnumber, setname) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				candidateid, candidateidexcel, qpid, scheduledate, scheduleid, assessorid, arc, bcode, bid,
				unq(candidatename), password, contact, practicalmode, email, enrollmentnumber, setname);
	}

	public Cursor getUser(String candidateid) {
		return query("SELECT * FROM candidate WHERE candidateid = ?", candidateid);
	}

	public Cursor getSetnameFromUserTable(String candidateid) {
		return getUser(candidateid);
	}

	public Cursor getBatchCandidates(String bid) {
		return query("SELECT * FROM candidate WHERE bid = ? ORDER BY _id", bid);
	}

	public Cursor getDistinctBatch() {
		return query("SELECT DISTINCT bid FROM candidate");
	}

	public String getqpid(String candidateid) {
		return value("", "SELECT qpid FROM candidate WHERE candidateid = ?", candidateid);
	}

	public String getArc(String candidateid) {
		return value("", "SELECT arc FROM candidate WHERE candidateid = ?", candidateid);
	}

	public String getPracticalMode(String candidateid) {
		return value("", "SELECT practicalmode FROM candidate WHERE candidateid = ?", candidateid);
	}

	public void updateLocalStatus(String candidateid) {
		exec("UPDATE candidate SET localstatus = 'Y' WHERE candidateid = ?", candidateid);
	}

	public void AddBatchAssessor(String bid, String name, String assessorid) {
		exec("INSERT OR IGNORE INTO batchassessor(bid, prename, assessorid) VALUES(?, ?, ?)", bid, unq(name), assessorid);
	}

	public void AddBatchFacilitator(String bid, String name, String facilitatorid) {
		exec("INSERT OR IGNORE INTO batchfacilitator(bid, prename, facilitatorid) VALUES(?, ?, ?)", bid, name, facilitatorid);
	}

	public Cursor getBatchAssessorDetail(String bid) {
		return query("SELECT * FROM batchassessor WHERE bid = ?", bid);
	}

	public Cursor getBatchFacilitatorDetail(String bid) {
		return query("SELECT * FROM batchfacilitator WHERE bid = ?", bid);
	}

	public void UpdateAssessor(String bid, String postname) {
		exec("UPDATE batchassessor SET postname = ? WHERE bid = ?", postname, bid);
	}

	public void UpdateNameSelected(String bid, String nameselected) {
		exec("UPDATE batchassessor SET nameselected = ? WHERE bid = ?", nameselected, bid);
	}

	public void UpdateAssessorFilename(String bid, String filename) {
		exec("UPDATE batchassessor SET filename = ? WHERE bid = ?", filename, bid);
	}

	public void UpdateFacilitator(String bid, String postname) {
		exec("UPDATE batchfacilitator SET postname = ? WHERE bid = ?", postname, bid);
	}

	public void UpdateFacilitatorNameSelected(String bid, String nameselected) {
		exec("UPDATE batchfacilitator SET nameselected = ? WHERE bid = ?", nameselected, bid);
	}

	public void UpdateFacilitatorFilename(String bid, String filename) {
		exec("UPDATE batchfacilitator SET filename = ? WHERE bid = ?", filename, bid);
	}

	// ---- annexure ----

	public void insertBatchAnnexure(String bid) {
		exec("INSERT OR IGNORE INTO annexure(bid) VALUES(?)", bid);
	}

	public Cursor getAnnexure(String bid) {
		return query("SELECT * FROM annexure WHERE bid = ?", bid);
	}

	// column is an annexure field, its remark column or a centre image
	public void updateAnnexure(String bid, String column, String value) {
		exec("UPDATE annexure SET " + column + " = ? WHERE bid = ?", value, bid);
	}

	public void updateSpoc(String bid, String name, String mobile) {
		exec("UPDATE annexure SET spocName = ?, spocMobile = ? WHERE bid = ?", name, mobile, bid);
	}

	// ---- candidate status and images ----

	public void AddStatus(String candidateid, String theoryStatus, String practicalStatus) {
		exec("INSERT OR IGNORE INTO candidatestatus(candidateid, theorystatus, practicalstatus) VALUES(?, ?, ?)",
				candidateid, theoryStatus, practicalStatus);
	}

	private String status(String column, String fallback, String candidateid) {
		return value(fallback, "SELECT " + column + " FROM candidatestatus WHERE candidateid = ?", candidateid);
	}

	private void setStatus(String column, String value, String candidateid) {
		exec("UPDATE candidatestatus SET " + column + " = ? WHERE candidateid = ?", value, candidateid);
	}

	public boolean getTheoryStatus(String candidateid) {
		return "Y".equalsIgnoreCase(status("theorystatus", "N", candidateid));
	}

	public boolean getPracticalStatus(String candidateid) {
		return "Y".equalsIgnoreCase(status("practicalstatus", "N", candidateid));
	}

	public void UpdateTheoryStatus(String candidateid, String status) {
		setStatus("theorystatus", status, candidateid);
	}

	public void UpdatePracticalStatus(String candidateid, String status) {
		setStatus("practicalstatus", status, candidateid);
	}

	public String getTheoryFilename(String candidateid) {
		return status("theoryfilename", "null", candidateid);
	}

	public void UpdateTheoryFilename(String candidateid, String filename) {
		setStatus("theoryfilename", filename, candidateid);
	}

	public String getPractcalFilename(String candidateid) {
		return status("practicalfilename", "null", candidateid);
	}

	public void UpdatePracticalFilename(String candidateid, String filename) {
		setStatus("practicalfilename", filename, candidateid);
	}

	// null (not "null") until taken
	public String getTheoryStartImage(String candidateid) {
		return status("theorystartimage", null, candidateid);
	}

	public void UpdateTheoryStartImage(String filename, String candidateid) {
		setStatus("theorystartimage", filename, candidateid);
	}

	public String getTheoryIdentityImage(String candidateid) {
		return status("theoryidentityimage", "null", candidateid);
	}

	public void UpdateTheoryIdentityImage(String filename, String candidateid) {
		setStatus("theoryidentityimage", filename, candidateid);
	}

	public String getPracticalStartImage(String candidateid) {
		return status("practicalstartimage", "null", candidateid);
	}

	public void UpdatePracticalStartImage(String filename, String candidateid) {
		setStatus("practicalstartimage", filename, candidateid);
	}

	public String getPracticalIdentityImage(String candidateid) {
		return status("practicalidentityimage", "null", candidateid);
	}

	public void UpdatePracticalIdentityImage(String filename, String candidateid) {
		setStatus("practicalidentityimage", filename, candidateid);
	}

	public String getMidTheoryFilename(String candidateid) {
		return status("midtheoryfilename", "null", candidateid);
	}

	public void UpdateMidTheoryFilename(String candidateid, String filename) {
		setStatus("midtheoryfilename", filename, candidateid);
	}

	// a retaken photo replaces its row and is to be uploaded again
	public void AddImageFilename(String filename, String datetime, String latitude, String longitude) {
		exec("INSERT OR REPLACE INTO images(filename, datetime, latitude, longitude) VALUES(?, ?, ?, ?)",
				filename, datetime, latitude, longitude);
	}

	public Cursor getCandidatesImages() {
		return query("SELECT * FROM images");
	}

	public String getPictureTakenDateTime(String filename) {
		return value("", "SELECT datetime FROM images WHERE filename = ?", filename);
	}

	public String getPictureLatitude(String filename) {
		return value("", "SELECT latitude FROM images WHERE filename = ?", filename);
	}

	public String getPictureLongitude(String filename) {
		return value("", "SELECT longitude FROM images WHERE filename = ?", filename);
	}

	public void UpdateImageStatus(String filename) {
		exec("UPDATE images SET status = 'Y' WHERE filename = ?", filename);
	}

	public void updateImageLocalSyncStatus(String filename) {
		exec("UPDATE images SET local_sync_status = 'Y' WHERE filename = ?", filename);
	}

	public void deleteImage(String filename) {
		exec("DELETE FROM images WHERE filename = ?", filename);
	}

	// ---- videos ----

	// a new video is to be uploaded
	public void addNewVideo(String filename, String status, String starttime, String candidateid) {
		exec("INSERT OR REPLACE INTO videos(candidateid, filename, status, starttime) VALUES(?, ?, ?, ?)",
				candidateid, filename, status, starttime);
		exec("UPDATE uploadstatus SET videostatus = 'NOTYET'");
	}

	public Cursor getvideodetails() {
		return query("SELECT * FROM videos");
	}

	public String getvideodetail(String filename) {
		return value("", "SELECT status FROM videos WHERE filename = ?", filename);
	}

	public void updateVideoStatus(String filename, String status) {
		exec("UPDATE videos SET status = ? WHERE filename = ?", status, filename);
	}

	public void updateVideoStatus(String filename, String status, String uploaddate) {
		exec("UPDATE videos SET status = ?, uploaddate = ? WHERE filename = ?", status, uploaddate, filename);
	}

	public void updateUVideoStatus(String filename, String status) {
		exec("UPDATE videos SET uploadstatus = ? WHERE filename = ?", status, filename);
	}

	public String getVideoLocalSyncStatus(String filename) {
		return value("", "SELECT local_sync_status FROM videos WHERE filename = ?", filename);
	}

	public void updateVideoLocalSyncStatus(String filename) {
		exec("UPDATE videos SET local_sync_status = 'Y' WHERE filename = ?", filename);
	}

	public void deleteVideo(String filename) {
		exec("DELETE FROM videos WHERE filename = ?", filename);
	}

	// ---- theory and practical MCQ papers ----

	public void addnewquestiontheory(String id, String qpid, String question, String qsnid, String sectionid,
			String sectionname, String weightage, String image, String setname, String qptypeid) {
		exec("INSERT INTO theoryquestion(id, qpid, question, qsnid, sectionid, sectionname, weightage, image,"
				+ " setname, qptypeid) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", id, qpid, unq(question), qsnid,
				sectionid, sectionname, weightage, image, setname, qptypeid);
	}

	public void theoryoption(String id, String optnid, String option, String qsnid, String qpid, String image,
			String iscorrect) {
		exec("INSERT INTO theoryoption(id, optnid, option, qsnid, qpid, image, iscorrect) VALUES(?, ?, ?, ?, ?, ?, ?)",
				id, optnid, unq(option), qsnid, qpid, image, iscorrect);
	}

	public void addnewpracticalMcqQn(String setname, String id, String qpid, String question, String qsnid,
			String sectionid, String sectionname, String weightage, String image, String video, String qptypeid,
			String paragraph, String qnType) {
		exec("INSERT INTO pracmcqquestion(setname, id, qpid, question, qsnid, sectionid, sectionname, weightage,"
				+ " image, video, qptypeid, paragraph, qnType) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				setname, id, qpid, unq(question), qsnid, sectionid, sectionname, weightage, image, video, qptypeid,
				paragraph, qnType);
	}

	public void addNewPracticalMCQoptions(String id, String optnid, String option, String qsnid, String qpid,
			String image, String iscorrect) {
		exec("INSERT INTO pracmcqoption(id, optnid, option, qsnid, qpid, image, iscorrect) VALUES(?, ?, ?, ?, ?, ?, ?)",
				id, optnid, unq(option), qsnid, qpid, image, iscorrect);
	}

	// theory questions of the candidate's paper and set
	public Cursor getQuestion(String qpid, String candidateid) {
		return query("SELECT q.* FROM theoryquestion q JOIN candidate c ON q.setname = c.setname"
				+ " WHERE q.qpid = ? AND c.candidateid = ? ORDER BY q.rowid", qpid, candidateid);
	}

	public Cursor getPracMCQQuestion(String candidateid) {
		return query("SELECT q.* FROM pracmcqquestion q JOIN candidate c ON q.qpid = c.qpid AND q.setname = c.setname"
				+ " WHERE c.candidateid = ? ORDER BY q.rowid", candidateid);
	}

	// sections of the candidate's paper and set, in paper order
	public Cursor getDistinctSection(String candidateid) {
		return query("SELECT q.sectionid FROM theoryquestion q JOIN candidate c ON q.qpid = c.qpid"
				+ " AND q.setname = c.setname WHERE c.candidateid = ? GROUP BY q.sectionid ORDER BY MIN(q.rowid)",
				candidateid);
	}

	public Cursor getDistinctSectionforPracMCQ(String candidateid) {
		return query("SELECT q.sectionid FROM pracmcqquestion q JOIN candidate c ON q.qpid = c.qpid"
				+ " AND q.setname = c.setname WHERE c.candidateid = ? GROUP BY q.sectionid ORDER BY MIN(q.rowid)",
				candidateid);
	}

	public String getSectionName(String sectionid) {
		return value("", "SELECT sectionname FROM theoryquestion WHERE sectionid = ?", sectionid);
	}

	public String getSectionNamePracMCQ(String sectionid) {
		return value("", "SELECT sectionname FROM pracmcqquestion WHERE sectionid = ?", sectionid);
	}

	// The test's question list: the paper's questions for a set, kept in a scratch table until
	// DropTempView; each section's fragment reads its own section from it.
	public void createTempViews(String qpid, String setname) {
		exec("DROP TABLE IF EXISTS tempquestion");
		exec("CREATE TABLE tempquestion AS SELECT * FROM theoryquestion WHERE qpid = ? AND setname = ?"
				+ " ORDER BY rowid", qpid, setname);
	}

	public void createTempViewsPracticalMcq(String qpid, String setname) {
		exec("DROP TABLE IF EXISTS temppracmcq");
		exec("CREATE TABLE temppracmcq AS SELECT * FROM pracmcqquestion WHERE qpid = ? AND setname = ?"
				+ " ORDER BY rowid", qpid, setname);
	}

	public Cursor getTempQuestion(String qpid, String setname, String sectionid) {
		return query("SELECT * FROM tempquestion WHERE qpid = ? AND setname = ? AND sectionid = ? ORDER BY rowid",
				qpid, setname, sectionid);
	}

	public Cursor getQuestionPracticalMcq(String qpid, String setname, String sectionid) {
		return query("SELECT * FROM temppracmcq WHERE qpid = ? AND setname = ? AND sectionid = ? ORDER BY rowid",
				qpid, setname, sectionid);
	}

	public void DropTempView(String sectionid, String qpid) {
		exec("DROP TABLE IF EXISTS tempquestion");
		exec("DROP TABLE IF EXISTS temppracmcq");
	}

	public Cursor getSpecificQuestion(String qpid, String qsnid, String context) {
		String table = context.equalsIgnoreCase("practical") ? "pracmcqquestion" : "theoryquestion";
		return query("SELECT * FROM " + table + " WHERE qpid = ? AND qsnid = ?", qpid, qsnid);
	}

	public String getQnType(String qsnid) {
		return value("", "SELECT qnType FROM pracmcqquestion WHERE qsnid = ?", qsnid);
	}

	public Cursor getoption(String qsnid, String qpid) {
		return query("SELECT * FROM theoryoption WHERE qsnid = ? AND qpid = ? ORDER BY rowid", qsnid, qpid);
	}

	public Cursor getMCQOption(String qsnid, String qpid) {
		return query("SELECT * FROM pracmcqoption WHERE qsnid = ? AND qpid = ? ORDER BY rowid", qsnid, qpid);
	}

	// the right option's place as shown (1 to 4, rowid order), in the units of an answer's optionid
	public String getCorrectOption(String qpid, String qsnid, String context) {
		String table = context.equalsIgnoreCase("practical") ? "pracmcqoption" : "theoryoption";
		return value("", "SELECT (SELECT COUNT(*) FROM " + table + " o WHERE o.qpid = c.qpid AND o.qsnid = c.qsnid"
				+ " AND o.rowid <= c.rowid) FROM " + table + " c WHERE c.qpid = ? AND c.qsnid = ? AND c.iscorrect = 'Y'",
				qpid, qsnid);
	}

	public String get_qptypeidfortheory(String candidateid, String context) {
		String table = context.equalsIgnoreCase("practical") ? "pracmcqquestion" : "theoryquestion";
		return value("", "SELECT q.qptypeid FROM " + table + " q JOIN candidate c ON q.qpid = c.qpid"
				+ " WHERE c.candidateid = ?", candidateid);
	}

	// ---- theory and practical MCQ answers ----

	public void addTheoryResponse(String candidateid, String qpid, String qptypeid, String qsnid, String optionid) {
		exec("INSERT INTO theoryresponse VALUES(?, ?, ?, ?, ?)", candidateid, qpid, qptypeid, qsnid, optionid);
	}

	public void addMCQResponse(String candidateid, String qpid, String qptypeid, String qsnid, String optionid) {
		exec("INSERT INTO pracmcqresponse VALUES(?, ?, ?, ?, ?)", candidateid, qpid, qptypeid, qsnid, optionid);
	}

	// "-1" when the question has no answer row yet
	public String getTheoryResponse(String candidateid, String qsnid, String context) {
		return value("-1", "SELECT optionid FROM " + responseTable(context) + " WHERE candidateid = ? AND qsnid = ?",
				candidateid, qsnid);
	}

	public String getMCQResponse(String candidateid, String qsnid) {
		return getTheoryResponse(candidateid, qsnid, "practical");
	}

	public void updateResponse(String candidateid, String qsnid, String optionid, String context) {
		exec("UPDATE " + responseTable(context) + " SET optionid = ? WHERE candidateid = ? AND qsnid = ?",
				optionid, candidateid, qsnid);
	}

	public Cursor getall_TheoryMarks(String candidateid, String context) {
		return query("SELECT * FROM " + responseTable(context) + " WHERE candidateid = ? ORDER BY rowid", candidateid);
	}

	public Cursor getalMarks() {
		return query("SELECT * FROM pracmcqresponse");
	}

	// ---- match the following ----

	public void addMatchFollowing(String qsnid, String lhs, String lhsSequenceId, String rhs, String rhsSequenceId) {
		exec("INSERT INTO matchfollowing VALUES(?, ?, ?, ?, ?)", qsnid, lhs, lhsSequenceId, rhs, rhsSequenceId);
	}

	public ArrayList<String> getLhsList(String qsnid) {
		return list("SELECT lhs FROM matchfollowing WHERE qsnid = ? ORDER BY CAST(lhsseqid AS INTEGER), rowid", qsnid);
	}

	// right items in their own sequence, not paired with the left ones
	public ArrayList<String> getrhsList(String qsnid) {
		return list("SELECT rhs FROM matchfollowing WHERE qsnid = ? ORDER BY CAST(rhsseqid AS INTEGER), rowid", qsnid);
	}

	public String getLhsSequenceId(String lhs) {
		return value("", "SELECT lhsseqid FROM matchfollowing WHERE lhs = ?", lhs);
	}

	public String getSequenceId(String rhs) {
		return value("", "SELECT rhsseqid FROM matchfollowing WHERE rhs = ?", rhs);
	}

	public void addMTFResponse(String candidateid, String qsnid, String lhsSeqId, String candidateSeqId,
			String qnType, String responseid) {
		exec("INSERT INTO mtfresponse VALUES(?, ?, ?, ?, ?, ?)", candidateid, qsnid, lhsSeqId, candidateSeqId,
				qnType, responseid);
	}

	// the right sequence id chosen for a left item, "-1" when it has no row
	public String getMTFResponse(String candidateid, String qsnid, String lhsSeqId) {
		return value("-1", "SELECT candidateseqid FROM mtfresponse WHERE candidateid = ? AND qsnid = ? AND lhsseqid = ?",
				candidateid, qsnid, lhsSeqId);
	}

	public void updateMTFResponse(String candidateid, String qsnid, String rhsSeqId, String lhsSeqId) {
		exec("UPDATE mtfresponse SET candidateseqid = ? WHERE candidateid = ? AND qsnid = ? AND lhsseqid = ?",
				rhsSeqId, candidateid, qsnid, lhsSeqId);
	}

	// per left item: the correct right sequence id and the one chosen
	public Cursor getall_MTFMarks(String candidateid, String qsnid) {
		return query("SELECT m.lhsseqid, f.rhsseqid AS correctSeqid, m.candidateseqid FROM mtfresponse m"
				+ " LEFT JOIN matchfollowing f ON f.qsnid = m.qsnid AND f.lhsseqid = m.lhsseqid"
				+ " WHERE m.candidateid = ? AND m.qsnid = ? ORDER BY m.rowid", candidateid, qsnid);
	}

	// ---- practical with marks ----

	public void AddtPracticalquestion(String id, String questionid, String question, String qptypeid, String qpid,
			String sectionid, String weightage, String image) {
		exec("INSERT INTO practicalquestion VALUES(?, ?, ?, ?, ?, ?, ?, ?)", id, questionid, unq(question), qptypeid,
				qpid, sectionid, weightage, image);
	}

	public void AddPracticaloption(String id, String optionid, String option, String vivaweightage,
			String observationweightage, String questionid, String qpid) {
		exec("INSERT INTO practicaloption VALUES(?, ?, ?, ?, ?, ?, ?)", id, optionid, unq(option), vivaweightage,
				observationweightage, questionid, qpid);
	}

	public Cursor getPracQuestions(String qpid) {
		return query("SELECT * FROM practicalquestion WHERE qpid = ? ORDER BY rowid", qpid);
	}

	public Cursor GetPracQuestion(String candidateid) {
		return query("SELECT p.* FROM practicalquestion p JOIN candidate c ON p.qpid = c.qpid"
				+ " WHERE c.candidateid = ? ORDER BY p.rowid", candidateid);
	}

	public Cursor GetPracQuestion(String qpid, String questionid) {
		return query("SELECT * FROM practicalquestion WHERE qpid = ? AND questionid = ?", qpid, questionid);
	}

	public String get_qptypeid(String candidateid) {
		return value("", "SELECT p.qptypeid FROM practicalquestion p JOIN candidate c ON p.qpid = c.qpid"
				+ " WHERE c.candidateid = ?", candidateid);
	}

	// weightage: the whole of a parameter's marks, as the group practical gives one mark
	public Cursor get_Practicaloptions(String questionid, String qpid) {
		return query("SELECT *, vivaweightage + observationweightage AS weightage FROM practicaloption"
				+ " WHERE questionid = ? AND qpid = ? ORDER BY rowid", questionid, qpid);
	}

	public void AddPracticalmarks(String candidateid, String questionid, String optnid, String observationmarks,
			String vivamarks, String videofilename, String qptypeid) {
		exec("INSERT OR REPLACE INTO practicalmarks VALUES(?, ?, ?, ?, ?, ?, ?)", candidateid, questionid, optnid,
				observationmarks, vivamarks, videofilename, qptypeid);
	}

	// the group practical's single mark is kept as the viva mark
	public void AddSpecificPracticalmarks(String candidateid, String questionid, String optnid, String marks,
			String videofilename, String qptypeid) {
		AddPracticalmarks(candidateid, questionid, optnid, "0", marks, videofilename, qptypeid);
	}

	public Cursor getOptionwisePracticalMarks(String candidateid, String questionid, String optnid) {
		return query("SELECT * FROM practicalmarks WHERE candidateid = ? AND questionid = ? AND optnid = ?",
				candidateid, questionid, optnid);
	}

	public Cursor getall_marks_Practical(String candidateid, String questionid) {
		return query("SELECT * FROM practicalmarks WHERE candidateid = ? AND questionid = ? ORDER BY rowid",
				candidateid, questionid);
	}

	public String getSpecificPracticalMarks(String candidateid, String questionid, String optnid) {
		return value("null", "SELECT vivamarks FROM practicalmarks WHERE candidateid = ? AND questionid = ? AND optnid = ?",
				candidateid, questionid, optnid);
	}

	public String getSpecificVideoFilename(String candidateid, String questionid) {
		return value("null", "SELECT videofilename FROM practicalmarks WHERE candidateid = ? AND questionid = ?",
				candidateid, questionid);
	}
}
