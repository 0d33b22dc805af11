/*
 * Covers the home screen's start, downloading a schedule by request id and date, loading a
 * schedule from a file path, and the batch and candidate screens that list what was stored. Each
 * test calls Stub.start and gets a new SqliteDbhelper from freshDatabase, which DatabaseTest also
 * uses. The helpers home, load and download build HomeActivity and type into its fields, then
 * either wait for the batch list to fill or build the DownloadingActivity it started. Refusal
 * tests check that a failed or repeated load leaves the request at NO DATA or keeps the first
 * schedule in place.
 */
package com.zentera.assessment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentera.assessment.ciiskills.CandidateListView;
import com.zentera.assessment.ciiskills.HomeActivity;
import com.zentera.assessment.ciiskills.IntermediateActivity;
import com.zentera.assessment.ciiskills.Practical2Activity;
import com.zentera.assessment.ciiskills.PreAnnexureActivity;
import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.downloadpaper.DownloadingActivity;
import com.zentera.assessment.retrofit.RetrofitClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, download, load from a file, batch and candidates. */
@RunWith(RobolectricTestRunner.class)
public class StartAndScheduleTest {
    /**
     * Replaced in setUp, so each test starts with an empty database.
     */
    private SqliteDbhelper db;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        db = freshDatabase();
    }

    /** The helper is a static singleton: drop the one of the last test's app. */
    static SqliteDbhelper freshDatabase() {
        // The reset must happen before getInstance, or the old instance bound to an earlier
        // application would be returned.
        ReflectionHelpers.setStaticField(SqliteDbhelper.class, "instance", null);
        return SqliteDbhelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private HomeActivity home() {
        // A new home screen each time, built through its full start-up lifecycle.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Loads a schedule file from the home screen and waits until its batches are listed. */
    private HomeActivity load(String path) throws Exception {
        HomeActivity home = home();
        // The path is read from the screen's field when the load button is clicked.
        type(home, R.id.filePath, path);
        home.findViewById(R.id.loadFile).performClick();
        ListView batches = home.findViewById(R.id.batchList);
        // Returns only once the adapter holds at least one batch, so the parse and the list
        // refresh are done.
        Stub.waitFor(() -> batches.getAdapter().getCount() > 0);
        return home;
    }

    private DownloadingActivity download(String id, String date) throws Exception {
        HomeActivity home = home();
        type(home, R.id.requestId, id);
        type(home, R.id.date, date);
        home.findViewById(R.id.download).performClick();
        // Robolectric does not launch started activities, so the intent is checked and the screen
        // is built from it by hand.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DownloadingActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DownloadingActivity.class, next).setup().get();
    }

    @Test
    public void startShowsVersionAndStoredBatchesWithoutUpdateDialog() throws Exception {
        // the OkHttp threads that log the end of an update check's answer (none of an earlier test)
        List<Thread> answered = new CopyOnWriteArrayList<>();
        // The logger OkHttp writes to, so the handler below can see when each answer ends.
        Logger okhttp = Logger.getLogger("okhttp3.OkHttpClient");
        Handler log = new Handler() {
            @Override
            public void publish(LogRecord r) {
                // Records the thread that finished reading an answer's body.
                if (r.getMessage().startsWith("<-- END HTTP")) answered.add(Thread.currentThread());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The handler is attached only once no OkHttp call thread is alive.
        Stub.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http")));
        okhttp.addHandler(log);
        load("stubs/schedules/1001.xml");
        // The dialog from the load; any dialog shown later would replace it as the latest.
        Dialog loading = ShadowDialog.getLatestDialog();
        // A second home screen, started after the load, lists the stored batch.
        HomeActivity home = home();
        assertEquals("V1.0", ((TextView) home.findViewById(R.id.version)).getText().toString());
        ListView batches = home.findViewById(R.id.batchList);
        assertEquals(1, batches.getAdapter().getCount());
        assertEquals("B1001", batches.getAdapter().getItem(0));
        // both screens' answers are handed to the main looper once their threads drop the call's name;
        // after they run (EnforceUpdate 0) no dialog is added
        Stub.waitFor(() -> answered.size() == 2 && answered.stream().noneMatch(t -> t.getName().startsWith("OkHttp http")));
        okhttp.removeHandler(log);
        Stub.waitFor(() -> true);
        // The update check answered with no enforcement, so the loading dialog is still the latest
        // one.
        assertSame(loading, ShadowDialog.getLatestDialog());
    }

    @Test
    public void startInMode1AsksTheDemoService() throws Exception {
        // Changes the single appmode row directly in SQL, without going through any screen.
        db.getWritableDatabase().execSQL("UPDATE appmode SET mode = 1");
        // the first call of the process: no base URL is set yet
        ReflectionHelpers.setStaticField(RetrofitClient.class, "BASE_URL", "");
        HomeActivity home = home();
        // With mode 1 and no base URL, the start still completes and shows the version.
        assertEquals("V1.0", ((TextView) home.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void downloadStoresAndParsesTheSchedule() throws Exception {
        DownloadingActivity downloading = download("1001", "20-05-2024");
        Dialog status = ShadowDialog.getLatestDialog();
        assertTrue(status.isShowing());
        // The download screen finishes itself once the schedule is stored.
        Stub.waitFor(downloading::isFinishing);
        assertEquals(R.drawable.trueicon, icon(status.getWindow().getDecorView(), R.id.downloadpaper_imageView));
        assertEquals("Schedules and question paper downloaded successfully.", ShadowToast.getTextOfLatestToast());
        // The request document now holds the downloaded candidates, and the batch has both of
        // them.
        assertTrue(db.getSchedulerequest().contains("candidateid=\"100101\""));
        Cursor c = db.getBatchCandidates("B1001");
        assertEquals(2, c.getCount());
        c.close();
    }

    @Test
    public void downloadRefusals() throws Exception {
        // an unknown request id: the stub finds no schedule for the token
        DownloadingActivity unknown = download("9999", "20-05-2024");
        // An unknown id shows a toast, keeps the screen open and marks the step with the false
        // icon.
        Stub.waitFor(() -> ShadowToast.showedToast("Unable to download Scheduled data"));
        assertFalse(unknown.isFinishing());
        assertEquals(R.drawable.falseicon, icon(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.downloadpaper_imageView));
        // Nothing is stored after a failed download.
        assertEquals("NO DATA", db.getSchedulerequest());
        // a schedule without candidates (stubs/schedules/1003.xml) is refused with its message
        download("1003", "20-05-2024");
        Stub.waitFor(() -> ShadowToast.showedToast("No scheduled candidate available for today."));
        // A schedule without candidates is also refused before anything is stored.
        assertEquals("NO DATA", db.getSchedulerequest());
        // empty request id or date: nothing starts
        HomeActivity home = home();
        type(home, R.id.requestId, "1001");
        // A missing date starts no download and shows a toast.
        home.findViewById(R.id.download).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Enter request id and date", ShadowToast.getTextOfLatestToast());
        type(home, R.id.requestId, "");
        type(home, R.id.date, "20-05-2024");
        // A missing request id also starts nothing.
        home.findViewById(R.id.download).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        // a schedule is stored: a download is refused
        load("stubs/schedules/1002.xml");
        // With 1002 already stored, a download is refused at once and the screen finishes.
        DownloadingActivity again = download("1001", "20-05-2024");
        assertEquals("Schedules and question paper are already downloaded.", ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
        // B1001 has no candidates, so the stored 1002 schedule was not replaced.
        assertEquals(0, db.getBatchCandidates("B1001").getCount());
    }

    @Test
    public void loadFromFileStoresAndParsesTheSchedule() throws Exception {
        HomeActivity home = load("stubs/schedules/1001.xml");
        assertEquals("B1001", ((ListView) home.findViewById(R.id.batchList)).getAdapter().getItem(0));
        assertTrue(ShadowToast.showedToast("Schedules and question paper downloaded successfully."));
        Cursor c = db.getBatchCandidates("B1001");
        assertEquals(2, c.getCount());
        c.close();
    }

    @Test
    public void loadFromFileRefusals() throws Exception {
        // a file without candidates stores nothing
        Path file = Files.createTempFile("schedule", ".xml");
        // The (?s) flag lets the dot match line breaks, so the whole candidates block is removed
        // even when it spans several lines.
        Files.writeString(file, Files.readString(Path.of("stubs/schedules/1001.xml")).replaceAll("(?s)<candidates>.*</candidates>", ""));
        HomeActivity home = home();
        type(home, R.id.filePath, file.toString());
        home.findViewById(R.id.loadFile).performClick();
        Stub.waitFor(() -> ShadowToast.showedToast("File selected is inadequate."));
        // its progress dialog closes with no second message
        Stub.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Only the inadequate-file message appears; no general error toast follows it.
        assertFalse(ShadowToast.showedToast("Some error occured!!!"));
        // The request stays at NO DATA, so nothing from the rejected file was stored.
        assertEquals("NO DATA", db.getSchedulerequest());
        // a second file while one is stored
        load("stubs/schedules/1001.xml");
        home = home();
        type(home, R.id.filePath, "stubs/schedules/1002.xml");
        home.findViewById(R.id.loadFile).performClick();
        // A second file while one is stored is refused with its own message.
        Stub.waitFor(() -> ShadowToast.showedToast("Schedules and question paper has already been stored."));
        Stub.waitFor(() -> true);
        // The batch list still shows only the first schedule's batch, and B1002 has no candidates.
        assertEquals(1, ((ListView) home.findViewById(R.id.batchList)).getAdapter().getCount());
        assertEquals(0, db.getBatchCandidates("B1002").getCount());
    }

    @Test
    public void batchShowsCandidatesWithTicksAndOpensTheirScreens() throws Exception {
        Path file = Files.createTempFile("schedule", ".xml");
        Files.writeString(file, Files.readString(Path.of("stubs/schedules/1001.xml"))
                .replaceFirst("theoryattempted=\"0\"", "theoryattempted=\"1\"")
                .replaceFirst("(candidateid=\"100102\"[^>]*)practicalattempted=\"0\"", "$1practicalattempted=\"1\""));
        HomeActivity home = load(file.toString());
        ListView batches = home.findViewById(R.id.batchList);
        // Tapping the first batch opens PreAnnexureActivity with its id.
        batches.performItemClick(null, 0, 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("B1001", next.getStringExtra("bid"));
        PreAnnexureActivity batch = Robolectric.buildActivity(PreAnnexureActivity.class, next).setup().get();
        // The assess button leads to the candidate list of the batch.
        batch.findViewById(R.id.assessBtn).performClick();
        next = shadowOf(batch).getNextStartedActivity();
        ActivityController<CandidateListView> screen = Robolectric.buildActivity(CandidateListView.class, next).setup();
        CandidateListView list = screen.get();
        ListView rows = list.findViewById(R.id.candidateList);
        assertEquals(2, rows.getAdapter().getCount());
        // Rows are taken from the adapter directly, with no recycled view, to read their fields.
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("EN1001-01", ((TextView) row.findViewById(R.id.candidateID)).getText().toString());
        assertEquals("Asha Verma", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The first candidate has theory ticked and practical not; the second candidate is the
        // other way round.
        assertEquals(R.drawable.trueicon, icon(row, R.id.TheoryStatus));
        assertEquals(R.drawable.falseicon, icon(row, R.id.PracStatus));
        row = rows.getAdapter().getView(1, null, rows);
        assertEquals(R.drawable.falseicon, icon(row, R.id.TheoryStatus));
        assertEquals(R.drawable.trueicon, icon(row, R.id.PracStatus));

        rows.performItemClick(null, 1, 0);
        next = shadowOf(list).getNextStartedActivity();
        assertEquals(IntermediateActivity.class.getName(), next.getComponent().getClassName());
        // The row's statuses are passed as Y or N extras to the candidate screen.
        assertEquals("100102", next.getStringExtra("candidate"));
        assertEquals("B1001", next.getStringExtra("bid"));
        assertEquals("N", next.getStringExtra("theoryStatus"));
        assertEquals("Y", next.getStringExtra("pracStatus"));

        shadowOf(list).clickMenuItem(1);
        next = shadowOf(list).getNextStartedActivity();
        assertEquals(Practical2Activity.class.getName(), next.getComponent().getClassName());
        // The group practical leaves out 100102, whose practical is done.
        assertArrayEquals(new String[] {"100101"}, next.getStringArrayExtra("group"));

        // back from the candidate's screen with the theory done: the row is ticked
        db.UpdateTheoryStatus("100102", "Y");
        // Resuming reloads the rows from the database, so the changed status shows without
        // rebuilding the screen.
        screen.pause().resume();
        assertEquals(R.drawable.trueicon, icon(rows.getAdapter().getView(1, null, rows), R.id.TheoryStatus));
    }

    private static int icon(android.view.View row, int id) {
        // Returns the resource id the drawable was created from, so ticks are compared by
        // resource.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
