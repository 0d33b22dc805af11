/*
 * Reads the stored schedule-request XML and copies its contents into the local SQLite database.
 * The XML is re-read and re-parsed on each call: one pass stores theory questions and options, one
 * stores candidates, one stores per-paper instructions and durations, and one stores practical
 * questions. Every pass skips any assessment whose type is "PSYCHOMETRIC TEST". The methods share
 * the sqliteDbhelper field, but only parseXMl and InstructionDetails assign it, so one of them
 * must run before saveUsersInfo or parsePracticalQuestion. Parse and database errors are logged or
 * printed and never thrown.
 */
package com.zentera.assessment.parserclass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.utils.AppUtils;

import java.util.UUID;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Parser {
	/**
	 * Assigned only by parseXMl (shared instance) and InstructionDetails (new instance); the other
	 * two methods read it as they find it.
	 */
	SqliteDbhelper sqliteDbhelper;
	Context context;

	public Parser(Context context) {
		this.context = context;
	}

	/**
	 * Stores every question under a "Theory" qpapertype, with its options, for each qpaper of a
	 * non-psychometric assessment.
	 */
	@SuppressLint("LongLogTag")
	public void parseXMl() {
		try {
			// Assigns the shared field that saveUsersInfo and parsePracticalQuestion depend on.
			sqliteDbhelper = SqliteDbhelper.getInstance(context);
			String xml = sqliteDbhelper.getSchedulerequest();
			XMLParser parser = new XMLParser();
			NodeList nl = parser.getDomElement(xml).getElementsByTagName("assessment");
			for (int i = 0; i < nl.getLength(); i++) {
				Element el = (Element) nl.item(i);
				String type = el.getAttribute("type");
				// The match ignores case, so "Psychometric Test" is skipped as well.
				if (!type.equalsIgnoreCase("PSYCHOMETRIC TEST")) {
					NodeList paper = el.getElementsByTagName("qpaper");
					for (int a = 0; a < paper.getLength(); a++) {
						Element qpaper = (Element) paper.item(a);
						String qpid = qpaper.getAttribute("qpid");
						Log.e("QPID----------->", qpid);
						NodeList papertype = qpaper
								.getElementsByTagName("qpapertype");
						for (int j = 0; j < papertype.getLength(); j++) {
							Element qtype = (Element) papertype.item(j);
							String qtypeatt = qtype.getAttribute("type");
							String qptypeid = qtype.getAttribute("qptypeid");
							// Only theory paper types are stored here; practical types are handled
							// by parsePracticalQuestion.
							if (qtypeatt.equalsIgnoreCase("Theory")) {
								NodeList theory = qtype
										.getElementsByTagName("question");
								for (int k = 0; k < theory.getLength(); k++) {
									Element qTheory = (Element) theory.item(k);
									String sectionid = qTheory
											.getAttribute("sectionid");
									String sectionname = qTheory
											.getAttribute("sectionname");
									String weightage = qTheory
											.getAttribute("weightage");
									String qsnid = qTheory
											.getAttribute("qsnid");
									String setname = qTheory
											.getAttribute("setname");
									String text = parser.getValue(qTheory,
											"text");
									String image = parser.getImage(qTheory,
											"qimage");

									// Single quotes are doubled, e.g. "it's" becomes "it''s", as
									// SQL string literals require; the same escaping is applied to
									// every stored text below.
									String replacetext = text.replaceAll("'",
											"''");
									// A random UUID is appended, so parsing the same XML again
									// yields new ids rather than reusing earlier rows, e.g. qpid
									// "12", qptypeid "3", qsnid "7" gives "1237" followed by a
									// fresh UUID.
									String theoryquestionid = qpid
											+ qptypeid
											+ qsnid
											+ UUID.randomUUID()
													.toString();
									// A failed question insert is only logged, and its options are
									// still inserted in the loop below.
									try {
										sqliteDbhelper.addnewquestiontheory(
												theoryquestionid, qpid, replacetext,
												qsnid, sectionid, sectionname,
												weightage, image, setname,
												qptypeid);
									} catch (Exception ec) {
										Log.e("TheoryQuestionException---->",
												ec.toString());
									}
									NodeList onlyoptions = qTheory
											.getElementsByTagName("options");
									for (int l = 0; l < onlyoptions.getLength(); l++) {
										Element qoptions = (Element) onlyoptions
												.item(l);
										NodeList theoryoption = qoptions
												.getElementsByTagName("option");
										for (int m = 0; m < theoryoption
												.getLength(); m++) {
											Element options = (Element) theoryoption
													.item(m);
											String optnid = options
													.getAttribute("optnid");
											// The attribute's value is ignored; its presence alone
											// marks the option correct, so isCorrect="false" still
											// gives "Y".
											String iscorrect = options
													.hasAttribute("isCorrect") ? "Y"
													: "N";
											String text1 = parser.getValue(
													options, "text");
											String oriamge = parser.getImage(
													options, "oimage");

											String replaceoption = text1
													.replaceAll("'", "''");
											// Same scheme as the question id, with the option id
											// inserted before the UUID.
											String theoryoptionid = qpid
													+ qptypeid
													+ qsnid
													+ optnid
													+ UUID.randomUUID()
															.toString();
											try {
												sqliteDbhelper.theoryoption(
														theoryoptionid, optnid,
														replaceoption, qsnid,
														qpid, oriamge,
														iscorrect);
											} catch (Exception ex) {
												Log.e("TheoryOptionException---->",
														ex.toString());
											}
										}
									}

								}
							}
						}
					}

				}
			}
		} catch (Exception e) {
			// Any parse failure, including a null helper or malformed XML, ends the whole pass
			// here with only a printed trace.
			e.printStackTrace();
		}
	}

	/**
	 * Stores one user row, status row and batch assessor/facilitator rows for each candidate
	 * element. sqliteDbhelper must already be set; otherwise the resulting NullPointerException is
	 * caught and printed below, and nothing is stored.
	 */
	public void saveUsersInfo() {
		try {
			String xml = sqliteDbhelper.getSchedulerequest();
			XMLParser parser = new XMLParser();
			NodeList nl = parser.getDomElement(xml).getElementsByTagName("candidate");
			for (int a = 0; a < nl.getLength(); a++) {
				Element eco = (Element) nl.item(a);
				String candidateid = eco.getAttribute("candidateid");
				String candidateidexcel = eco.getAttribute("candidateidexcel");
				String qpid = eco.getAttribute("qpid");
				String scheduledate = eco.getAttribute("scheduledate");
				String scheduleid = eco.getAttribute("scheduleid");
				String assessorid = eco.getAttribute("assessorid");
				String arc = eco.getAttribute("arc");
				String bcode = eco.getAttribute("bcode");
				String bid = eco.getAttribute("bid");
				// Saved per candidate, so after the loop the stored batch id is that of the last
				// candidate.
				AppUtils.saveData(context, "batchid", bid);
				String candidatename = eco.getAttribute("candidatename");
				String password = eco.getAttribute("password");
				String practicalmode = eco.getAttribute("practicalmode");
				String assessorname = eco.getAttribute("assessorname");
				String facilitatorname = eco.getAttribute("facilitatorname");
				String facilitatorid = eco.getAttribute("facilitatorid");
				String theoryattempted = eco.getAttribute("theoryattempted");
				String practicalattempted = eco
						.getAttribute("practicalattempted");
				String enrollmentnumber = eco.getAttribute("enrollmentnumber");
				String setname = eco.getAttribute("setname");
				// These are the four-character text "null", not Java null.
				String contact = "null";
				String email = "null";
				// Each candidate has its own try, so one failing insert skips only the remaining
				// steps for that candidate and the loop goes on.
				try {
					String replacename = candidatename.replaceAll("'", "''");
					sqliteDbhelper.newUser(candidateid, candidateidexcel,
							qpid, scheduledate, scheduleid, assessorid, arc,
							bcode, bid, replacename, password, contact,
							practicalmode, email, enrollmentnumber, setname);
					// Status starts as "N"/"N" and is then raised to "Y" only when the matching
					// attempted attribute is exactly "1" (case is ignored), e.g.
					// theoryattempted="1", practicalattempted="0" leaves theory "Y" and practical
					// "N".
					sqliteDbhelper.AddStatus(candidateid, "N", "N");
					boolean attemptedTheory = theoryattempted
							.equalsIgnoreCase("1");
					if (attemptedTheory) {
						sqliteDbhelper.UpdateTheoryStatus(candidateid, "Y");
					}
					if (practicalattempted.equalsIgnoreCase("1")) {
						sqliteDbhelper.UpdatePracticalStatus(candidateid, "Y");
					}
					// These two calls run once per candidate, so a batch with several candidates
					// repeats the same bid and assessor values.
					String assessorlable = assessorname.replaceAll("'", "''");
					sqliteDbhelper.AddBatchAssessor(bid, assessorlable,
							assessorid);
					sqliteDbhelper.AddBatchFacilitator(bid, facilitatorname,
							facilitatorid);
				} catch (Exception e) {
					Log.e("Sql Exception---->", e.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores one instruction row per qpaper of a non-psychometric assessment, with its theory and
	 * practical durations.
	 */
	public void InstructionDetails() {
		try {
			// Builds a new helper, unlike the shared instance used by parseXMl, and leaves it in
			// the field for later calls.
			sqliteDbhelper = new SqliteDbhelper(context);
			String xml = sqliteDbhelper.getSchedulerequest();
			XMLParser parser = new XMLParser();
			NodeList nl = parser.getDomElement(xml).getElementsByTagName("assessment");
			String tduration = "";
			String pduration = "";
			for (int i = 0; i < nl.getLength(); i++) {
				Element el = (Element) nl.item(i);
				String type = el.getAttribute("type");
				if (!type.equalsIgnoreCase("PSYCHOMETRIC TEST")) {
					NodeList paper = el.getElementsByTagName("qpaper");
					for (int a = 0; a < paper.getLength(); a++) {
						Element qpaper = (Element) paper.item(a);
						String qpid = qpaper.getAttribute("qpid");
						String instuction = parser.getValue(qpaper,
								"instruction");
						// each paper stores its own durations, none if it lacks the part
						tduration = "";
						pduration = "";
						NodeList papertype = qpaper
								.getElementsByTagName("qpapertype");
						for (int j = 0; j < papertype.getLength(); j++) {
							Element qtype = (Element) papertype.item(j);
							String qtypeatt = qtype.getAttribute("type");
							qtype.getAttribute("qptypeid");
							if (qtypeatt.equalsIgnoreCase("Theory")) {
								// If a paper has several theory types, the last one's duration is
								// kept.
								tduration = qtype.getAttribute("duration");
							}
							// Both practical kinds feed the same pduration; a paper with one of
							// each keeps whichever comes later.
							if (qtypeatt.equalsIgnoreCase("Practical")
									|| qtypeatt
											.equalsIgnoreCase("PRACTICALMCQ")) {
								pduration = qtype.getAttribute("duration");
							}

						}
						// Called even when no matching type exists, storing "" for the missing
						// duration.
						try {
							sqliteDbhelper.addInstruction(qpid, instuction,
									tduration, pduration);
						} catch (Exception e) {
							Log.e("Sql Exception---->", e.toString());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores practical questions in two shapes: "Practical" types as questions with scored
	 * parameters, and "PRACTICALMCQ" types as multiple-choice questions with options.
	 * sqliteDbhelper must already be set by parseXMl or InstructionDetails.
	 */
	public void parsePracticalQuestion() {
		try {
			String xml = sqliteDbhelper.getSchedulerequest();
			XMLParser parser = new XMLParser();
			NodeList nl = parser.getDomElement(xml).getElementsByTagName("assessment");
			for (int i = 0; i < nl.getLength(); i++) {
				Element el = (Element) nl.item(i);
				String type = el.getAttribute("type");
				if (!type.equalsIgnoreCase("PSYCHOMETRIC TEST")) {
					NodeList qpaper = el.getElementsByTagName("qpaper");
					for (int j = 0; j < qpaper.getLength(); j++) {
						Element qpaperv = (Element) qpaper.item(j);
						String qpid = qpaperv.getAttribute("qpid");
						Log.e("Coun-->", j + "");
						NodeList qpapertype = qpaperv
								.getElementsByTagName("qpapertype");
						// Caught per qpaper, so an uncaught insert failure below skips the rest of
						// that paper's types but the next paper is still read.
						try {
							Log.e("nulll", String.valueOf(qpapertype.getLength()));
							for (int k = 0; k < qpapertype.getLength(); k++) {
								Element qtype = (Element) qpapertype.item(k);
								String qtypeatt = qtype.getAttribute("type");
								String qptypeid = qtype.getAttribute("qptypeid");
								// DOM getAttribute returns "" for a missing attribute, so types
								// without a qptypeid are skipped and only logged.
								if (qptypeid != null && !TextUtils.isEmpty(qptypeid)) {
									if (qtypeatt.equalsIgnoreCase("Practical")) {
										NodeList practical = qtype
												.getElementsByTagName("question");
										for (int l = 0; l < practical
												.getLength(); l++) {
											Element pquestion = (Element) practical
													.item(l);
											String qsnid = pquestion
													.getAttribute("qsnid");
											String sectionid = pquestion
													.getAttribute("sectionid");
											String weightage = pquestion
													.getAttribute("weightage");
											String text = parser.getValue(
													pquestion, "text");
											String ptext = text.replaceAll(
													"'", "''");

											String qimage = parser.getImage(
													pquestion, "qimage");
											// No UUID here, so parsing the same XML again produces
											// the same ids, e.g. "12"+"3"+"7" gives "1237".
											String practicalQuestionId = qpid
													+ qptypeid + qsnid;

											// Outside any inner try, so an exception here reaches
											// the catch for the whole paper and abandons its
											// remaining questions and types.
											sqliteDbhelper
													.AddtPracticalquestion(
															practicalQuestionId,
															qsnid, ptext,
															qptypeid, qpid,
															sectionid,
															weightage, qimage);
											NodeList practicaloption = pquestion
													.getElementsByTagName("parameters");
											for (int m = 0; m < practicaloption
													.getLength(); m++) {
												Element parameter = (Element) practicaloption
														.item(m);
												NodeList parameters = parameter
														.getElementsByTagName("parameter");
												for (int n = 0; n < parameters
														.getLength(); n++) {
													Element pops = (Element) parameters
															.item(n);
													String qtypeopid = pops
															.getAttribute("id");
													// Weightages default to "0" when the attribute is
													// absent, and keep the XML text otherwise.
													String vweightage = "0";
													if (pops.hasAttribute("vivaweightage")) {
														vweightage = pops
																.getAttribute("vivaweightage");
													}
													String oweightage = "0";
													if (pops.hasAttribute("observationweightage")) {
														oweightage = pops
																.getAttribute("observationweightage");
													}
													String text1 = parser
															.getValue(pops,
																	"text");
													String ptext1 = text1
															.replaceAll("'",
																	"''");
													// Deterministic like the question id, extended with
													// the parameter id, e.g. "1237" plus "2" gives
													// "12372".
													String practicalOptionId = qpid
															+ qptypeid
															+ qsnid
															+ qtypeopid;

													try {
														// Written on every parameter; together with the
														// "MCQ" write below, the preference ends up
														// reflecting whichever kind of practical item was
														// stored last.
														AppUtils.saveData(
																context,
																"practicalType",
																"NORMAL");
														sqliteDbhelper
																.AddPracticaloption(
																		practicalOptionId,
																		qtypeopid,
																		ptext1,
																		vweightage,
																		oweightage,
																		qsnid,
																		qpid);
													} catch (Exception pp) {
														Log.e("pracOptionexception-->",
																"" + pp.toString());
													}
												}
											}
										}
									} else if (qtypeatt.equalsIgnoreCase("PRACTICALMCQ")) {
										// Mirrors the theory path in parseXMl, adding video,
										// paragraph and question-type fields.
										NodeList qpracticalmcq = qtype.getElementsByTagName("question");
										for (int mm = 0; mm < qpracticalmcq.getLength(); mm++) {
											Element qmcqOne = (Element) qpracticalmcq.item(mm);
											String sectionid1 = qmcqOne
													.getAttribute("sectionid");
											String sectionname1 = qmcqOne
													.getAttribute("sectionname");
											String weightage1 = qmcqOne
													.getAttribute("weightage");
											String setname1 = qmcqOne
													.getAttribute("setname");
											String qsnid1 = qmcqOne
													.getAttribute("qsnid");
											String questiontype = qmcqOne
													.getAttribute("questiontype");
											String text3 = parser.getValue(
													qmcqOne, "text");
											String image1 = parser.getImage(
													qmcqOne, "qimage");
											String replacetext1 = text3
													.replaceAll("'", "''");
											// Random suffix as with theory ids, so repeated
											// parsing creates new ids.
											String practicalMcqQuestionId = qpid
													+ qptypeid
													+ qsnid1
													+ UUID.randomUUID()
															.toString();
											String videoPath = parser.getVideo(
													qmcqOne, "qvideo");
											String paragraph = parser
													.getParagraph(qmcqOne,
															"paragraph");
											// Match-the-following data is handed to XMLParser
											// before the question row is inserted, and is stored
											// even if that insert fails.
											if (questiontype
													.equalsIgnoreCase("MATCH THE FOLLOWING")) {
												parser.saveMatchFollowing(
														qmcqOne, qsnid1,
														context);
											}
											// The question insert and the options below are
											// independent; a failed insert is logged and its
											// options are still stored.
											try {
												AppUtils.saveData(context,
														"practicalType", "MCQ");
												sqliteDbhelper
														.addnewpracticalMcqQn(
																setname1,
																practicalMcqQuestionId, qpid,
																replacetext1,
																qsnid1,
																sectionid1,
																sectionname1,
																weightage1,
																image1,
																videoPath,
																qptypeid,
																paragraph,
																questiontype);
											} catch (Exception ex) {
												Log.e("TQuestionException---->",
														ex.toString());
											}
											NodeList practicalmcqoption = qmcqOne.getElementsByTagName("options");
											for (int prip = 0; prip < practicalmcqoption
													.getLength(); prip++) {
												Element pracmcqoption = (Element) practicalmcqoption.item(prip);
												NodeList ommoption = pracmcqoption.getElementsByTagName("option");
												for (int jjp = 0; jjp < ommoption
														.getLength(); jjp++) {
													Element pqptions = (Element) ommoption.item(jjp);
													String optnmm = pqptions.getAttribute("optnid");
													// Options without an optnid are skipped; presence of
													// isCorrect alone marks an option correct, as in
													// parseXMl.
													if (optnmm != null && !TextUtils.isEmpty(optnmm)) {
														String iscottect = pqptions.hasAttribute("isCorrect") ? "Y" : "N";
														String text2 = parser.getValue(pqptions, "text");
														String oriamg = parser.getImage(pqptions, "oimage");
														String rptext = text2.replaceAll("'","''");
														String practicalModeoption = qpid + qptypeid + qsnid1
																+ optnmm + UUID.randomUUID().toString();
														try {
															sqliteDbhelper.addNewPracticalMCQoptions(practicalModeoption, optnmm, rptext, qsnid1, qpid, oriamg, iscottect);
														} catch (Exception exx) {
															Log.e("OptionException---->", exx.toString());
														}
													}

												}
											}
										}
									}
								} else {
									Log.e("nulll", "true");
								}
							}
						} catch (Exception pp) {
							// Logs the error and moves on to the next qpaper.
							Log.e("exception-->", "" + pp.toString());
						}
					}
				}
			}
		} catch (Exception e) {
			// Reached when the XML cannot be read or parsed, or the helper is unset; nothing is
			// rethrown.
			e.printStackTrace();
		}
	}
}
