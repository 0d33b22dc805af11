/*
 * Checks that SqliteDbhelper returns its sentinel values on an empty database, and that after
 * ParseFromStorage parses a schedule XML file it returns the candidates, papers, sections,
 * questions, options and practical parameters stored from that file. Every test starts from a new
 * helper instance from StartAndScheduleTest.freshDatabase. It then loads one file through load,
 * which runs the parse task and waits for it to finish before any query. Two tests first write an
 * edited copy of the 1001 schedule to a temporary file, one to add a paper without a practical
 * part and one to put apostrophes into text. The column helper drains and closes the cursor it is
 * given.
 */
package com.zentera.assessment;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;

import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.miscellaneous.ParseFromStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The database's sentinels and what Parser stores from a schedule, read back through SqliteDbhelper. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * Replaced before every test, so no rows from an earlier test reach the queries.
     */
    private SqliteDbhelper db;

    @Before
    public void setUp() {
        // Clears the static singleton, so the helper is rebuilt for this test's application with
        // an empty database.
        db = StartAndScheduleTest.freshDatabase();
    }

    private void load(String path) throws Exception {
        // ParseFromStorage takes an Activity as its context, and a plain set-up Activity is enough
        // for it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ParseFromStorage task = new ParseFromStorage(activity, path);
        task.execute();
        // The task runs asynchronously; waiting for FINISHED ensures every insert is done before
        // the caller starts querying.
        Stub.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** Column values of all rows, in order. */
    private static List<String> column(Cursor c, String name) {
        // Reading starts from the cursor's current position, so a cursor that was already moved is
        // only partly read; a cursor with no rows gives an empty list.
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) values.add(c.getString(c.getColumnIndexOrThrow(name)));
        // The cursor is closed here, so a caller that needs the same rows again must run the query
        // again.
        c.close();
        return values;
    }

    @Test
    public void emptyDatabaseSentinelsAndDemoMode() {
        // With no schedule stored, both the request and the response getters return the text NO
        // DATA.
        assertEquals("NO DATA", db.getSchedulerequest());
        assertEquals("NO DATA", db.getScheduleresponse());
        // A new database already holds one appmode row, with mode 0.
        assertEquals(Arrays.asList("0"), column(db.getMode(), "mode"));
    }

    @Test
    public void parsedScheduleReadsBack() throws Exception {
        // The 1001 file holds batch B1001 with candidates 100101 and 100102 and paper 5001, which
        // has a theory part and a practical part.
        load("stubs/schedules/1001.xml");
        // The list comparison also checks order, so a change in how the query orders candidates
        // fails here.
        assertEquals(Arrays.asList("100101", "100102"), column(db.getBatchCandidates("B1001"), "candidateid"));
        Cursor user = db.getUser("100102");
        user.moveToFirst();
        assertEquals("Vikram Singh", user.getString(user.getColumnIndex("candidatename")));
        assertEquals("EN1001-02", user.getString(user.getColumnIndex("enrollmentnumber")));
        assertEquals("A", user.getString(user.getColumnIndex("setname")));
        user.close();
        assertEquals("Video", db.getPracticalMode("100101"));
        assertEquals(Arrays.asList("Ravi Kumar"), column(db.getBatchAssessorDetail("B1001"), "prename"));
        assertEquals(Arrays.asList("Meena Das"), column(db.getBatchFacilitatorDetail("B1001"), "prename"));
        // the response document is seeded with the tablet's id
        assertTrue(db.getScheduleresponse().contains("<tabdevice macid="));

        // getdetails is read by column position: index 1 is the instruction HTML, 2 the theory
        // duration and 3 the practical duration, here 30 and 45.
        Cursor details = db.getdetails("5001");
        details.moveToFirst();
        assertTrue(details.getString(1).startsWith("<p>Answer every theory question."));
        assertEquals("30", details.getString(2));
        assertEquals("45", details.getString(3));
        details.close();

        assertEquals(Arrays.asList("1", "2"), column(db.getDistinctSection("100101"), "sectionid"));
        assertEquals("Tools", db.getSectionName("2"));
        // Questions 101 to 105 of paper 5001 are the candidate's theory questions across sections
        // 1 and 2.
        assertEquals(Arrays.asList("101", "102", "103", "104", "105"), column(db.getQuestion("5001", "100101"), "qsnid"));
        assertEquals(Arrays.asList("Red", "Green", "Yellow", "Black"), column(db.getoption("101", "5001"), "option"));
        // The last argument names the part to look in, and the correct option comes back as its
        // number in text form.
        assertEquals("3", db.getCorrectOption("5001", "103", "theory"));

        assertEquals(Arrays.asList("Drill a 6 mm hole in the given plate.", "Cut the pipe to 150 mm and deburr it."),
                column(db.GetPracQuestion("100101"), "question"));
        assertEquals("2", db.get_qptypeid("100101"));
        Cursor options = db.get_Practicaloptions("201", "5001");
        assertEquals(Arrays.asList("Wears safety gear", "Marks and drills the hole at the right spot"), column(options, "option"));
        // Asked again because column closed the previous cursor; the weightages are read from the
        // first option row.
        options = db.get_Practicaloptions("201", "5001");
        options.moveToFirst();
        // Both weightages are 5 for the first parameter of question 201, the limit PracticalTest's
        // marks are checked against.
        assertEquals("5", options.getString(options.getColumnIndex("vivaweightage")));
        assertEquals("5", options.getString(options.getColumnIndex("observationweightage")));
        options.close();
    }

    @Test
    public void parsedPracticalMcqReadsBack() throws Exception {
        // Schedule 1002 has paper 5002, whose practical part is multiple choice instead of marked
        // parameters.
        load("stubs/schedules/1002.xml");
        Cursor details = db.getdetails("5002");
        details.moveToFirst();
        // Theory 20 and practical 15 minutes, read by the same column positions as in the 1001
        // paper.
        assertEquals("20", details.getString(2));
        assertEquals("15", details.getString(3));
        details.close();
        assertEquals(Arrays.asList("211", "212", "213"), column(db.getPracMCQQuestion("100201"), "qsnid"));
        // Questions without a video store empty text, not null, in the video column.
        assertEquals(Arrays.asList("https://example.com/videos/board-wiring.mp4", "", ""),
                column(db.getPracMCQQuestion("100201"), "video"));
        assertTrue(column(db.getPracMCQQuestion("100201"), "paragraph").get(1).startsWith("A 2 kW heater"));
        assertEquals("MATCH THE FOLLOWING", db.getQnType("213"));
        assertEquals(Arrays.asList("3"), column(db.getDistinctSectionforPracMCQ("100201"), "sectionid"));
        assertEquals("Practical", db.getSectionNamePracMCQ("3"));
        assertEquals(Arrays.asList("5 A", "10 A", "16 A", "32 A"), column(db.getMCQOption("212", "5002"), "option"));
        assertEquals("2", db.getCorrectOption("5002", "212", "practical"));
        // For a match-the-following question both sides come back as lists in their stored order.
        assertEquals(Arrays.asList("Hammer", "Screwdriver", "Spanner"), db.getLhsList("213"));
        assertEquals(Arrays.asList("Turn screws", "Tighten nuts", "Drive nails"), db.getrhsList("213"));
        // A right-side text maps to its sequence number: Drive nails is third on the right side
        // and gets 3.
        assertEquals("3", db.getSequenceId("Drive nails"));
    }

    @Test
    public void laterPaperWithoutPracticalHasNoPracticalDuration() throws Exception {
        Path file = Files.createTempFile("schedule", ".xml");
        // Appends a second qpaper, with a Theory part only, just before the closing assessment tag
        // of the 1001 file.
        Files.writeString(file, Files.readString(Path.of("stubs/schedules/1001.xml")).replace("</assessment>",
                "<qpaper qpid=\"5009\"><instruction>Theory only</instruction><qpapertype type=\"Theory\" qptypeid=\"1\" duration=\"10\"/></qpaper></assessment>"));
        load(file.toString());
        Cursor details = db.getdetails("5009");
        details.moveToFirst();
        assertEquals("10", details.getString(2));
        // The paper without a practical part stores empty text as its practical duration, not null
        // and not the first paper's 45.
        assertEquals("", details.getString(3));
        details.close();
    }

    @Test
    public void apostrophesComeBackSingle() throws Exception {
        Path file = Files.createTempFile("schedule", ".xml");
        // Puts an apostrophe into a candidate name, an assessor name, a question, a theory option
        // and a practical option.
        Files.writeString(file, Files.readString(Path.of("stubs/schedules/1001.xml"))
                .replace("Asha Verma", "Asha D'Souza").replace("Ravi Kumar", "Ravi O'Neil")
                .replace("What colour is", "What's the colour of").replace("<text>Red</text>", "<text>Fire's red</text>")
                .replace("Wears safety gear", "Wears the worker's gear"));
        load(file.toString());
        Cursor user = db.getUser("100101");
        user.moveToFirst();
        // Each value must come back with a single apostrophe, so any escaping done for SQL on
        // insert is undone on read.
        assertEquals("Asha D'Souza", user.getString(user.getColumnIndex("candidatename")));
        user.close();
        assertEquals(Arrays.asList("Ravi O'Neil"), column(db.getBatchAssessorDetail("B1001"), "prename"));
        assertTrue(column(db.getQuestion("5001", "100101"), "question").get(0).startsWith("What's the colour of"));
        assertEquals("Fire's red", column(db.getoption("101", "5001"), "option").get(0));
        assertEquals("Wears the worker's gear", column(db.get_Practicaloptions("201", "5001"), "option").get(0));
        // The stored request document keeps the apostrophe as it appeared in the file.
        assertTrue(db.getSchedulerequest().contains("Asha D'Souza"));
    }
}
