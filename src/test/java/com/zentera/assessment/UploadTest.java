/*
 * Exercises the upload paths against a local stub server that the test reaches over HTTP, with
 * received files landing under Stub.DATA. Each test loads schedule 1001 and uses submitTheory to
 * record candidate 100101's theory with three photos and a response. Then one of three paths runs:
 * a connectivity broadcast that starts UploadService, the individual image upload, or UploadStatus
 * and ReportActivity reading the server's batch status. Each path is checked against the files the
 * server holds and the statuses the database records. setUp resets the database helper's singleton
 * by reflection before each test.
 */
package com.zentera.assessment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentera.assessment.ciiskills.HomeActivity;
import com.zentera.assessment.ciiskills.ReportActivity;
import com.zentera.assessment.ciiskills.SyncActivity;
import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.defaultresponse.TheoryResponse;
import com.zentera.assessment.downloadpaper.DownloadingActivity;
import com.zentera.assessment.upload.IndividualActivity;
import com.zentera.assessment.upload.UploadService;
import com.zentera.assessment.upload.UploadStatus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Upload by UploadService (UploadReceiver), individual image upload, upload status and report. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * The candidate every test records a theory for.
     */
    private static final String CID = "100101";
    private Application app;
    private SqliteDbhelper db;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        app = RuntimeEnvironment.getApplication();
        // the helper is a static singleton: drop the one of the last test's app
        Field instance = SqliteDbhelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        db = SqliteDbhelper.getInstance(app);
    }

    /** Offline nothing starts; online UploadReceiver starts UploadService, which sends video, response and photos. */
    @Test
    public void receiverStartsUploadAndStatusShowsServerStates() throws Exception {
        // Schedule 1001 is fetched through the download screen rather than read from a file.
        HomeActivity home = download();
        String[] photos = submitTheory();
        // The time in the name keeps each run's video distinct; the file holds three bytes.
        String video = "Video-" + CID + "-" + System.currentTimeMillis() + ".mp4";
        Files.write(new File(folder(), video).toPath(), new byte[] {1, 2, 3});
        db.addNewVideo(video, "N", "10:00", CID);
        // A second video record whose file never exists, expected to end up as NOTAVAILABLE.
        db.addNewVideo("gone-" + video, "N", "10:00", CID);
        String response = db.getResponseFilename();

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // the host's networks have no type name, which SyncActivity reads
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).clearAllNetworks();
        // With no active network, the broadcast must start no service.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Stub.waitFor(() -> true);
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Stub.waitFor(() -> true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), started.getComponent().getClassName());
        // The recorded start intent is run by hand: the service is created and given one start
        // command.
        Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1);

        // Done when no photo is still marked N, the video is marked Y and the second upload status
        // column reads DONE.
        Stub.waitFor(() -> waitingImages() == 0 && "Y".equals(db.getvideodetail(video)) && uploadStatus()[1].equals("DONE"));
        // Each photo, the video and the response file must have reached the stub server's folders.
        for (String p : photos) assertTrue(p, new File(Stub.DATA, "images/" + p).isFile());
        assertTrue(new File(Stub.DATA, "videos/" + video).isFile());
        String xml = new String(Files.readAllBytes(new File(Stub.DATA, "responses/" + response).toPath()), StandardCharsets.UTF_8);
        // The uploaded response names the candidate and the end photo.
        assertTrue(xml.contains("candidateid=\"" + CID + "\"") && xml.contains(photos[2]));
        assertEquals("NOTAVAILABLE", db.getvideodetail("gone-" + video));
        assertEquals("DONE", uploadStatus()[0]);
        // the server confirmed the file name: the stored schedule is cleared
        assertEquals("NO DATA", db.getSchedulerequest());

        // SyncActivity comes from the home screen's sync button, and UploadStatus from its
        // sync-all button.
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, next(home, R.id.sync)).setup().get();
        UploadStatus status = Robolectric.buildActivity(UploadStatus.class, next(sync, R.id.synallBtn)).setup().get();
        RecyclerView rcv = status.findViewById(R.id.upload_rcv);
        Stub.waitFor(() -> rcv.getAdapter() != null);
        // The list is sized and laid out by hand so both candidate rows are created.
        rcv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rcv.layout(0, 0, 800, 2000);
        JSONArray server = serverStatus();
        assertEquals(2, rcv.getChildCount());
        for (int i = 0; i < 2; i++) {
            JSONObject c = server.getJSONObject(i);
            assertEquals("Candidate name : " + c.getString("CandidateName"), text(rcv.getChildAt(i), R.id.candidate_name));
            // Each row shows Uploaded where the server reports theory status 1, else Not Uploaded.
            assertEquals("Theory Response :" + (c.getInt("TheoryResponseUploadStatus") == 1 ? "Uploaded" : "Not Uploaded"),
                    text(rcv.getChildAt(i), R.id.theory_response_upload).trim());
        }
        // The candidate whose theory was sent is the first in the server's list and reports it
        // uploaded.
        assertEquals(1, server.getJSONObject(0).getInt("TheoryResponseUploadStatus"));
    }

    /** IndividualActivity sends each waiting photo (not those already uploaded), then shows none left. */
    @Test
    public void individualUploadSendsWaitingImages() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((EditText) home.findViewById(R.id.filePath)).setText("stubs/schedules/1001.xml");
        home.findViewById(R.id.loadFile).performClick();
        Stub.waitFor(() -> !db.getqpid(CID).isEmpty());
        String[] photos = submitTheory();
        // The identity photo is marked as uploaded, so only two photos wait.
        db.UpdateImageStatus(photos[0]);

        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, next(home, R.id.sync)).setup().get();
        IndividualActivity individual = Robolectric.buildActivity(IndividualActivity.class, next(sync, R.id.syncIndvidualBtn)).setup().get();
        Button upload = individual.findViewById(R.id.uploadBtn);
        assertEquals("Upload images (2)", upload.getText().toString());
        // the server fails to store the first waiting photo (a folder holds its name), the next one goes: failed
        File taken = new File(Stub.DATA, "images/" + photos[1]);
        // A folder at the start photo's name keeps the server from storing that file.
        assertTrue(taken.mkdirs());
        upload.performClick();
        // Either toast ends the wait; the failure one must be the one shown.
        Stub.waitFor(() -> ShadowToast.showedToast("Upload failed, try again!!!") || ShadowToast.showedToast("Response images uploaded"));
        assertEquals("Upload failed, try again!!!", ShadowToast.getTextOfLatestToast());
        // Removing the folder lets the retry store the photo.
        assertTrue(taken.delete());
        upload.performClick();
        Stub.waitFor(() -> "No images to upload".equals(upload.getText().toString()));
        // With nothing left, the button reads No images to upload and is disabled.
        assertFalse(upload.isEnabled());
        assertEquals("Response images uploaded", ShadowToast.getTextOfLatestToast());
        // The photo marked as uploaded was never sent.
        assertFalse(new File(Stub.DATA, "images/" + photos[0]).exists());
        assertTrue(new File(Stub.DATA, "images/" + photos[1]).isFile());
        assertTrue(new File(Stub.DATA, "images/" + photos[2]).isFile());
    }

    /** After the upload, the report lists each candidate with Y only where the server holds response and photos. */
    @Test
    public void reportListsServerUploadStates() throws Exception {
        HomeActivity home = download();
        submitTheory();
        String response = db.getResponseFilename();
        // Started without an intent this time, directly rather than through the receiver.
        UploadService service = Robolectric.buildService(UploadService.class).create().startCommand(0, 1).get();
        Stub.waitFor(() -> waitingImages() == 0 && new File(Stub.DATA, "responses/" + response).isFile());
        // no video waits: the service stops itself once the rest is sent
        Stub.waitFor(() -> shadowOf(service).isStoppedBySelf());

        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, next(home, R.id.report)).setup().get();
        LinearLayout rows = report.findViewById(R.id.reportRow);
        // One row per candidate in the batch, two in all.
        Stub.waitFor(() -> rows.getChildCount() == 2);
        JSONArray server = serverStatus();
        for (int i = 0; i < 2; i++) {
            JSONObject c = server.getJSONObject(i);
            // Serial numbers count from 1 in the server's order.
            assertEquals(String.valueOf(i + 1), text(rows.getChildAt(i), R.id.sno));
            assertEquals(c.getString("EnrollmentNumber"), text(rows.getChildAt(i), R.id.candidateID));
            assertEquals(yn(c, "Theory"), text(rows.getChildAt(i), R.id.theory));
            assertEquals(yn(c, "Practical"), text(rows.getChildAt(i), R.id.prac));
        }
        // The first row holds the enrollment number of the server's first candidate.
        assertEquals("EN1001-01", text(rows.getChildAt(0), R.id.candidateID));
        assertEquals(1, server.getJSONObject(0).getInt("TheoryResponseUploadStatus"));
    }

    /** Downloads request 1001 from the home screen. */
    private HomeActivity download() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((EditText) home.findViewById(R.id.requestId)).setText("1001");
        ((EditText) home.findViewById(R.id.date)).setText("20-05-2024");
        Robolectric.buildActivity(DownloadingActivity.class, next(home, R.id.download)).setup();
        Stub.waitFor(() -> !db.getqpid(CID).isEmpty());
        return home;
    }

    /** Candidate CID's theory as the app records it: identity, start and end photos, then its response. */
    private String[] submitTheory() throws Exception {
        // One suffix of candidate, batch and time is shared by the three photo names.
        String t = "-" + CID + "-B1001-" + System.currentTimeMillis() + ".jpg";
        String[] photos = {"Image-theory-identity" + t, "Image-theory-startImage" + t, "Image-theory" + t};
        db.UpdateTheoryIdentityImage(photos[0], CID);
        db.UpdateTheoryStartImage(photos[1], CID);
        db.UpdateTheoryStatus(CID, "Y");
        db.UpdateTheoryFilename(CID, photos[2]);
        // The theory response is built from the statuses and photo names stored just before it.
        new TheoryResponse(app, new HashMap<>(), new HashMap<>(), new HashMap<>())
                .TheoryResponseIndividual(CID, "2024-05-20  10:00:00", "theory");
        for (String p : photos) {
            // Each photo file is written into the response folder and registered in the image
            // table that waitingImages reads.
            Files.write(new File(folder(), p).toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8});
            db.AddImageFilename(p, "20-05-2024 10:00:00", "", "");
        }
        return photos;
    }

    private File folder() {
        // The batch response folder under external storage, where the app keeps responses, photos
        // and videos.
        return new File(Environment.getExternalStorageDirectory() + app.getString(R.string.sdcardpath) + db.getResponseFoldername());
    }

    private Intent next(Activity from, int id) {
        // The intent the click started is returned, so the caller can build the next screen from
        // it.
        from.findViewById(id).performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    private int waitingImages() {
        int n = 0;
        try (Cursor c = db.getCandidatesImages()) {
            while (c.moveToNext()) if (c.getString(c.getColumnIndex("status")).equalsIgnoreCase("N")) n++;
        }
        return n;
    }

    private String[] uploadStatus() {
        try (Cursor c = db.getUploadStatus()) {
            // Only the first row of the upload status table is read, as four strings.
            c.moveToFirst();
            return new String[] {c.getString(0), c.getString(1), c.getString(2), c.getString(3)};
        }
    }

    private static JSONArray serverStatus() throws Exception {
        URL url = new URL("http://127.0.0.1:18080/json/asynconeway/GetTabAssessmentBatchStatusDataRequest?AssessmentRequestId=1001");
        try (Scanner s = new Scanner(url.openStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole body at once.
            return new JSONObject(s.useDelimiter("\\A").next()).getJSONArray("TabAssessmentBatchStatusData");
        }
    }

    private static String yn(JSONObject c, String part) throws Exception {
        // Y only when both the response and the image status for that paper are 1.
        return c.getInt(part + "ResponseUploadStatus") == 1 && c.getInt(part + "ImageUploadStatus") == 1 ? "Y" : "N";
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
