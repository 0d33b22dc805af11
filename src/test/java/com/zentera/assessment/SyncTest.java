package com.zentera.assessment;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.InputType;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zentera.assessment.ciiskills.SyncActivity;
import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.defaultresponse.TheoryResponse;
import com.zentera.assessment.miscellaneous.ParseFromStorage;
import com.zentera.assessment.miscellaneous.ServerDialog;
import com.zentera.assessment.parserclass.XMLParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sending the response folder as a zip, and the tablet-to-tablet sync. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Each test starts on its own app's database, and leaves none behind. */
    @Before
    @After
    public void freshDatabase() {
        ReflectionHelpers.setStaticField(SqliteDbhelper.class, "instance", null);
    }

    @Test
    public void sendViaZipsTheResponseFolder() throws Exception {
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        sync.findViewById(R.id.sendVia).performClick();
        assertEquals("No response to send", ShadowToast.getTextOfLatestToast());

        SqliteDbhelper db = SqliteDbhelper.getInstance(app);
        load();
        File folder = answer(db, "S", "1");
        sync.findViewById(R.id.sendVia).performClick();
        Stub.waitFor(() -> shadowOf(sync).peekNextStartedActivity() != null);
        Intent share = shadowOf(sync).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(new File(folder.getPath() + ".zip"), new File(streams.get(0).getPath()));
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(streams.get(0).getPath())) {
            zip.stream().forEach(e -> entries.add(e.getName()));
        }
        List<String> files = new ArrayList<>(Arrays.asList(folder.list()));
        Collections.sort(entries);
        Collections.sort(files);
        assertEquals(files, entries);
        assertTrue(entries.containsAll(Arrays.asList("S100101s.jpg", db.getResponseFilename())));
    }

    /**
     * Two tablets with the same schedule, each with its own database: the server tablet answered both
     * candidates' theory with option 1, the client tablet with option 2. The client sends to 127.0.0.1;
     * on the server, the first conflict keeps the client's version and the second this tablet's.
     */
    @Test
    public void clientSyncsToServerTabletWhichResolvesConflictsByChoice() throws Exception {
        SqliteDbhelper server = SqliteDbhelper.getInstance(app);
        load();
        server.close();
        // the client tablet: its own database, with the same schedule
        Files.copy(app.getDatabasePath("assessment.db").toPath(), app.getDatabasePath("client-assessment.db").toPath());
        SqliteDbhelper client = new SqliteDbhelper(new ContextWrapper(app) {
            @Override
            public File getDatabasePath(String name) {
                return super.getDatabasePath("client-" + name);
            }
        });
        File serverFolder = answer(server, "S", "1");
        answer(client, "C", "2");

        // no server tablet listens yet: the send fails, nothing is marked synced
        SyncActivity clientTab = Robolectric.buildActivity(SyncActivity.class).setup().get();
        shadowOf((ConnectivityManager) clientTab.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        EditText ip = sendTo(clientTab, "300.1.1.1");
        assertEquals("IP Address is not valid", ShadowToast.getTextOfLatestToast());
        // the address box gives the keyboard a kind of text, and takes an address typed into it
        EditorInfo keyboard = new EditorInfo();
        ip.onCreateInputConnection(keyboard);
        assertNotEquals(InputType.TYPE_NULL, keyboard.inputType & InputType.TYPE_MASK_CLASS);
        ip.getText().clear();
        ip.append("127.0.0.1");
        assertEquals("127.0.0.1", ip.getText().toString());
        ip.setText("127.0.0.1");
        ip.getRootView().findViewById(R.id.okBtn).performClick();
        waitForDialog("Response synchronization failed");
        assertEquals("N", client.getReponseLocalSyncStatus());
        // the response goes, but no media server listens: still nothing marked synced
        try (ServerSocket responses = new ServerSocket(ServerDialog.SERVER_PORT)) {
            responses.setSoTimeout(20000);
            sendTo(clientTab, "127.0.0.1");
            try (Socket tablet = responses.accept()) {
                tablet.getInputStream().readAllBytes();
                tablet.getOutputStream().write("SUCCESS".getBytes());
            }
        }
        waitForDialog("Uploading images");
        assertEquals("N", client.getReponseLocalSyncStatus());
        int failed = ShadowDialog.getShownDialogs().size();

        ReflectionHelpers.setStaticField(SqliteDbhelper.class, "instance", server);
        SyncActivity serverTab = Robolectric.buildActivity(SyncActivity.class).setup().get();
        // the hotspot is on: the hidden getWifiApState answers AP_STATE_ENABLED
        Object wifi = app.getSystemService(Context.WIFI_SERVICE);
        Class<?> service = Class.forName("android.net.wifi.IWifiManager");
        ReflectionHelpers.setField(wifi, "mService", Proxy.newProxyInstance(service.getClassLoader(),
                new Class<?>[]{service}, (p, m, a) -> SyncActivity.AP_STATE_ENABLED));
        shadowOf(serverTab).clickMenuItem(10);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Stub.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ServerDialog);
        Dialog serverDialog = ShadowDialog.getLatestDialog();

        // the retry is accepted and goes through
        ReflectionHelpers.setStaticField(SqliteDbhelper.class, "instance", client);
        sendTo(clientTab, "127.0.0.1");

        choose(serverDialog, "100101", "Received from client");
        choose(serverDialog, "100102", "Saved on this device");
        Stub.waitFor(() -> client.getReponseLocalSyncStatus().equals("Y"));
        // closing is refused while a connection is still handled; it then drops the rejected versions' images
        Stub.waitFor(() -> {
            serverDialog.findViewById(R.id.close).performClick();
            return !serverDialog.isShowing();
        });
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (Dialog d : shown.subList(failed, shown.size())) {
            View message = d.findViewById(android.R.id.message);
            assertFalse(message instanceof TextView && text(message).contains("failed"));
        }
        assertEquals("2", answers(server, "100101"));
        assertEquals("1", answers(server, "100102"));
        assertTrue(new File(serverFolder, "C100102i.jpg").exists());
        List<String> images = images(server);
        assertTrue(images.containsAll(Arrays.asList("C100101s.jpg", "C100101i.jpg", "S100102s.jpg", "S100102i.jpg")));
        assertFalse(images.contains("S100101s.jpg") || images.contains("S100101i.jpg"));
        assertFalse(images.contains("C100102s.jpg") || images.contains("C100102i.jpg"));
    }

    /**
     * The server tablet before any schedule is stored: with its port taken by another app, close still
     * closes; then it listens, and a dialog left with back frees both ports for the next one.
     */
    @Test
    public void serverDialogListensWithoutBatchesAndFreesItsPortsHoweverLeft() throws Exception {
        SyncActivity tab = Robolectric.buildActivity(SyncActivity.class).setup().get();
        try (ServerSocket taken = new ServerSocket(ServerDialog.SERVER_PORT)) {
            ServerDialog refused = new ServerDialog(tab);
            refused.show();
            ((Thread) ReflectionHelpers.getField(refused, "serverThread")).join(20000);
            refused.findViewById(R.id.close).performClick();
            assertFalse(refused.isShowing());
        }
        ServerDialog server = new ServerDialog(tab);
        server.show();
        Thread worker = ReflectionHelpers.getField(server, "serverThread");
        Stub.waitFor(() -> {
            try (Socket media = new Socket("127.0.0.1", ServerDialog.FILE_SERVER_PORT)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        server.onBackPressed();
        worker.join(20000);
        new ServerSocket(ServerDialog.SERVER_PORT).close();
        new ServerSocket(ServerDialog.FILE_SERVER_PORT).close();
    }

    /** Client, then the IP dialog of the C-S menu: types the address and presses OK; returns the address box. */
    private static EditText sendTo(SyncActivity clientTab, String address) throws Exception {
        shadowOf(clientTab).clickMenuItem(10);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Stub.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog ipDialog = ShadowDialog.getLatestDialog();
        EditText ip = ipDialog.findViewById(R.id.username);
        ip.setText(address);
        ipDialog.findViewById(R.id.okBtn).performClick();
        return ip;
    }

    /** Waits until a dialog with this message has been shown and no progress dialog is left showing. */
    private static void waitForDialog(String message) throws Exception {
        Stub.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(android.R.id.message) != null
                && text(d.findViewById(android.R.id.message)).startsWith(message))
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** Loads schedule 1001 the app's way into the app's database. */
    private static void load() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ParseFromStorage load = new ParseFromStorage(host, "stubs/schedules/1001.xml");
        load.execute();
        Stub.waitFor(() -> load.getStatus() == AsyncTask.Status.FINISHED);
    }

    /**
     * Makes db the app's database and writes both candidates' theory (question 101 answered with
     * option) through TheoryResponse, with their photos in the response folder, which it returns.
     */
    private File answer(SqliteDbhelper db, String tag, String option) throws Exception {
        ReflectionHelpers.setStaticField(SqliteDbhelper.class, "instance", db);
        HashMap<String, String> map = new HashMap<>(Collections.singletonMap("101", "1"));
        File folder = null;
        for (String candidate : new String[]{"100101", "100102"}) {
            db.UpdateTheoryStartImage(tag + candidate + "s.jpg", candidate);
            db.UpdateTheoryIdentityImage(tag + candidate + "i.jpg", candidate);
            db.addTheoryResponse(candidate, "5001", "1", "101", option);
            new TheoryResponse(app, map, map, map).TheoryResponseIndividual(candidate, "2024-05-20  10:00:00", "Theory");
            folder = new File(Environment.getExternalStorageDirectory() + app.getString(R.string.sdcardpath)
                    + db.getResponseFoldername());
            for (String photo : new String[]{candidate + "s.jpg", candidate + "i.jpg"}) {
                db.AddImageFilename(tag + photo, "2024-05-20 10:00:00", "", "");
                try (FileOutputStream out = new FileOutputStream(new File(folder, tag + photo))) {
                    out.write(tag.getBytes());
                }
            }
        }
        return folder;
    }

    /** Waits for the server's conflict rows for the candidate and taps the version named. */
    private static void choose(Dialog serverDialog, String candidate, String version) throws Exception {
        ViewGroup rows = serverDialog.findViewById(R.id.conflictViewer);
        Stub.waitFor(() -> rows.getChildCount() == 3 && text(rows.getChildAt(1).findViewById(R.id.candidateID)).equals(candidate));
        for (int i = 1; i < 3; i++) {
            if (text(rows.getChildAt(i).findViewById(R.id.versionType)).equals(version)) {
                rows.getChildAt(i).findViewById(R.id.conflictRow).performClick();
                return;
            }
        }
    }

    /** The option ids of the candidate's answers in the response document, in order. */
    private static String answers(SqliteDbhelper db, String candidate) {
        NodeList candidates = new XMLParser().getDomElement(db.getScheduleresponse()).getElementsByTagName("candidate");
        StringBuilder options = new StringBuilder();
        for (int i = 0; i < candidates.getLength(); i++) {
            Element c = (Element) candidates.item(i);
            if (!c.getAttribute("candidateid").equals(candidate)) continue;
            NodeList responses = c.getElementsByTagName("response");
            for (int r = 0; r < responses.getLength(); r++) {
                options.append(((Element) responses.item(r)).getAttribute("optionid"));
            }
        }
        return options.toString();
    }

    private static List<String> images(SqliteDbhelper db) {
        List<String> names = new ArrayList<>();
        android.database.Cursor c = db.getCandidatesImages();
        while (c.moveToNext()) names.add(c.getString(c.getColumnIndex("filename")));
        c.close();
        return names;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
