package com.zentera.assessment;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zentera.assessment.ciiskills.CameraActivity;
import com.zentera.assessment.ciiskills.IntermediateActivity;
import com.zentera.assessment.ciiskills.TheoryActivity;
import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.miscellaneous.ParseFromStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 and 8: the theory test and the practical MCQ, run from the candidate screen. */
@RunWith(RobolectricTestRunner.class)
public class TheoryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SqliteDbhelper db;

    @Before
    public void freshDatabase() throws Exception {
        // the helper is a static singleton: drop the one holding the previous test's database
        ReflectionHelpers.setStaticField(SqliteDbhelper.class, "instance", null);
        db = SqliteDbhelper.getInstance(app);
    }

    @Test
    public void theoryAnswersGoToResponseAndFile() throws Exception {
        IntermediateActivity screen = candidate("stubs/schedules/1001.xml", "100101", "B1001");
        TheoryActivity theory = open(screen, R.id.theoryBtn);
        assertEquals("Safety", text(theory, R.id.section));
        assertEquals("1) What colour is a water fire extinguisher?", text(theory, R.id.question));
        click(theory, R.id.option1);
        click(theory, R.id.next);
        assertEquals("2) Which item protects the eyes?", text(theory, R.id.question));
        click(theory, R.id.option3);
        click(theory, R.id.previous);
        assertTrue(((RadioButton) view(theory, R.id.option1)).isChecked());
        click(theory, R.id.next);
        click(theory, R.id.next);
        assertEquals(View.VISIBLE, view(theory, R.id.submit).getVisibility());

        String photo = submit(theory);
        assertTrue(theory.isFinishing());
        assertTrue(db.getTheoryStatus("100101"));
        assertFalse(screen.findViewById(R.id.theoryBtn).isClickable());
        Element part = part("100101", "Theory");
        assertEquals(photo, part.getElementsByTagName("imagefilename").item(0).getTextContent());
        NodeList answers = part.getElementsByTagName("response");
        assertEquals(3, answers.getLength());
        assertResponse(answers.item(0), "101", "1", "1");
        assertResponse(answers.item(1), "102", "3", "2");
        assertResponse(answers.item(2), "103", "0", "3");
        assertEquals(db.getScheduleresponse(), responseFile(theory));
        assertTrue(db.getResponseFoldername().startsWith("B1001-"));
    }

    @Test
    public void sectionsSummaryAndUnansweredKeepAnswersOnTheQuestionShown() throws Exception {
        TheoryActivity theory = open(candidate("stubs/schedules/1001.xml", "100101", "B1001"), R.id.theoryBtn);
        section(theory, 1);
        assertEquals("Tools", text(theory, R.id.section));
        assertEquals("1) Which tool tightens a hexagonal nut?", text(theory, R.id.question));
        // an answer changed 4, 1, 4 stays 4
        click(theory, R.id.option4);
        click(theory, R.id.option1);
        click(theory, R.id.option4);
        assertEquals("4", db.getTheoryResponse("100101", "104", ""));

        section(theory, 0);
        assertEquals("1) What colour is a water fire extinguisher?", text(theory, R.id.question));
        click(theory, R.id.option1);
        click(theory, R.id.next);
        click(theory, R.id.next);
        click(theory, R.id.option2);
        // summary: one button per question of the section; a button opens its question
        Dialog summary = dialog(theory, R.id.summary);
        assertEquals(null, find(summary.getWindow().getDecorView(), "4"));
        find(summary.getWindow().getDecorView(), "2").performClick();
        assertEquals("2) Which item protects the eyes?", text(theory, R.id.question));
        // unanswered: only question 2 is left; Next and Previous find none and stay on it
        Dialog unanswered = dialog(theory, R.id.unanswered);
        assertEquals(null, find(unanswered.getWindow().getDecorView(), "1"));
        find(unanswered.getWindow().getDecorView(), "2").performClick();
        click(theory, R.id.next);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No more unanswered questions"));
        click(theory, R.id.option3);
        assertEquals("3", db.getTheoryResponse("100101", "102", ""));
        click(theory, R.id.previous);
        click(theory, R.id.option4);
        assertEquals("4", db.getTheoryResponse("100101", "102", ""));
        assertEquals("1", db.getTheoryResponse("100101", "101", ""));
        assertEquals("2", db.getTheoryResponse("100101", "103", ""));
    }

    // --- the app's own steps ---

    /** Picks a section from the sections dialog. */
    private static void section(TheoryActivity theory, int position) {
        click(theory, R.id.dropdown_layout);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.sectionList);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Dialog dialog(Activity a, int button) {
        click(a, button);
        return ShadowDialog.getLatestDialog();
    }

    private IntermediateActivity candidate(String schedule, String id, String bid) throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        new ParseFromStorage(Robolectric.buildActivity(Activity.class).setup().get(), schedule).execute();
        Stub.waitFor(() -> !db.getqpid(id).isEmpty());
        // the candidate and identity photos of job 5
        db.UpdateTheoryStartImage("start.jpg", id);
        db.UpdateTheoryIdentityImage("identity.jpg", id);
        db.UpdatePracticalStartImage("start.jpg", id);
        db.UpdatePracticalIdentityImage("identity.jpg", id);
        Intent intent = new Intent(app, IntermediateActivity.class).putExtra("candidate", id).putExtra("bid", bid)
                .putExtra("theoryStatus", "N").putExtra("pracStatus", "N");
        return Robolectric.buildActivity(IntermediateActivity.class, intent).setup().get();
    }

    private TheoryActivity open(IntermediateActivity screen, int button) {
        click(screen, button);
        Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(TheoryActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TheoryActivity.class, next).setup().get();
    }

    /** Submit, OK, and the end photo from CameraActivity (result 1); returns the photo's name. */
    private String submit(TheoryActivity theory) {
        click(theory, R.id.submit);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult camera = shadowOf(theory).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        shadowOf(theory).receiveResult(camera.intent, 1, null);
        return camera.intent.getStringExtra("filename");
    }

    private Element part(String candidate, String type) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(db.getScheduleresponse().getBytes()));
        NodeList parts = doc.getElementsByTagName("qpapertype");
        for (int i = 0; i < parts.getLength(); i++) {
            Element part = (Element) parts.item(i);
            if (part.getAttribute("type").equals(type)
                    && ((Element) part.getParentNode().getParentNode()).getAttribute("candidateid").equals(candidate))
                return part;
        }
        throw new AssertionError("no " + type + " of " + candidate);
    }

    private static void assertResponse(org.w3c.dom.Node response, String qsnid, String optionid, String correct) {
        Element e = (Element) response;
        assertEquals(qsnid, e.getAttribute("qsnid"));
        assertEquals(optionid, e.getAttribute("optionid"));
        assertEquals(correct, e.getAttribute("isCorrect"));
    }

    /** The response file: Base64 of the gzipped document. */
    private String responseFile(Activity a) throws Exception {
        File file = new File(android.os.Environment.getExternalStorageDirectory() + a.getString(R.string.sdcardpath)
                + db.getResponseFoldername(), db.getResponseFilename());
        byte[] gz = Base64.getMimeDecoder().decode(Files.readAllBytes(file.toPath()));
        return new String(new GZIPInputStream(new ByteArrayInputStream(gz)).readAllBytes());
    }

    /** The view on screen: in the section shown, else in the activity. */
    private static View view(Activity a, int id) {
        View shown = a instanceof TheoryActivity ? ((TheoryActivity) a).getVisibleFragment().getView().findViewById(id) : null;
        return shown != null ? shown : a.findViewById(id);
    }

    private static void click(Activity a, int id) {
        view(a, id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /** The view showing this text under root, or null. */
    private static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
