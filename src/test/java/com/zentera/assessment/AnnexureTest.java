/*
 * Robolectric tests that drive batch B1001 from its batch screen through two flows. The annexure
 * flow covers the assessor and facilitator details, then the Annexure-M questions. The
 * centre-image flow captures each centre image. Each test then reads the annexure element back
 * from the response file on storage. loadSchedule resets the database singleton, parses a stub
 * schedule and opens PreAnnexureActivity for the batch. Every camera step is played by photo,
 * which writes a small JPEG into the response folder, adds its image row and returns result 1.
 * Clicks idle the main looper so that posted work has run before the assertions.
 */
package com.zentera.assessment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zentera.assessment.ciiskills.CameraActivity;
import com.zentera.assessment.ciiskills.CenterImageActivity;
import com.zentera.assessment.ciiskills.DetailsActivity;
import com.zentera.assessment.ciiskills.PreAnnexureActivity;
import com.zentera.assessment.ciiskills.PreviewActivity;
import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.miscellaneous.ParseFromStorage;
import com.zentera.assessment.miscellaneous.ReadFromStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The annexure and the centre images, from the batch screen of B1001. */
@RunWith(RobolectricTestRunner.class)
public class AnnexureTest {
    private static final String BID = "B1001";
    private final Application app = RuntimeEnvironment.getApplication();
    private SqliteDbhelper db;
    private PreAnnexureActivity batch;

    @Before
    public void loadSchedule() throws Exception {
        // the helper is a static singleton: drop the one left on the previous test's app
        ReflectionHelpers.setStaticField(SqliteDbhelper.class, "instance", null);
        // After the reset, getInstance builds a new helper bound to this test's application.
        db = SqliteDbhelper.getInstance(app);
        // A bare Activity is built and set up only so that it can be passed to ParseFromStorage
        // together with the stub schedule path.
        new ParseFromStorage(Robolectric.buildActivity(Activity.class).setup().get(), "stubs/schedules/1001.xml").execute();
        // The condition handed to Stub.waitFor is that B1001 has an assessor row; the batch screen
        // opened next reads that data.
        Stub.waitFor(() -> {
            // try-with-resources closes the cursor that each evaluation of the check opens.
            try (Cursor c = db.getBatchAssessorDetail(BID)) {
                return c.getCount() > 0;
            }
        });
        // The bid extra selects the batch whose buttons every test clicks.
        batch = Robolectric.buildActivity(PreAnnexureActivity.class, new Intent(app, PreAnnexureActivity.class).putExtra("bid", BID)).setup().get();
    }

    @Test
    public void annexureIsSubmittedOnceIntoTheResponse() throws Exception {
        // Each save moves the details screen on to its next step, so the title goes from assessor,
        // to facilitator, to Annexure-M.
        Activity details = openDetails();
        assertEquals("Assessor's Details", details.getTitle().toString());
        // Clicking the image starts the camera intent that photo then answers.
        details.findViewById(R.id.assessorImage).performClick();
        String assessorPhoto = photo(details);
        click(details, R.id.save);
        assertEquals("Facilitator's Details", details.getTitle().toString());
        details.findViewById(R.id.assessorImage).performClick();
        String facilitatorPhoto = photo(details);
        click(details, R.id.save);
        assertEquals("Annexure-M", details.getTitle().toString());
        String attendance = answerAll(details);
        ((EditText) details.findViewById(R.id.spocName)).setText("Sunil Rao");
        ((EditText) details.findViewById(R.id.spocMobile)).setText("987654321");
        // A nine-digit mobile number is refused with a toast. Ten digits are accepted, and submit
        // then finishes the screen.
        click(details, R.id.submit);
        assertEquals("Provide a valid phone no.", ShadowToast.getTextOfLatestToast());
        ((EditText) details.findViewById(R.id.spocMobile)).setText("9876543210");
        click(details, R.id.submit);
        assertTrue(details.isFinishing());

        // The stored assessor values include the latitude "28.6" from the image row that photo
        // adds.
        Element annexure = annexure();
        assertEquals("Ravi Kumar", annexure.getAttribute("assessorname"));
        assertEquals("A11", annexure.getAttribute("assessorid"));
        assertEquals(assessorPhoto, annexure.getAttribute("image"));
        assertEquals("28.6", annexure.getAttribute("assessorlatitude"));
        assertEquals("Meena Das", annexure.getAttribute("facilitatorname"));
        assertEquals(facilitatorPhoto, annexure.getAttribute("facilitatorimage"));
        Element spoc = (Element) annexure.getElementsByTagName("spoc").item(0);
        assertEquals("Sunil Rao", spoc.getAttribute("name"));
        assertEquals("9876543210", spoc.getAttribute("mobile"));
        // Because answerAll's remark carries the question's index, "remark 0" shows that
        // centreClean is the first entry of annexure_fields.
        Element clean = (Element) annexure.getElementsByTagName("centreClean").item(0);
        assertEquals("Yes", clean.getAttribute("value"));
        assertEquals("remark 0", clean.getAttribute("remark"));
        // The attendance element copies the photo's file name and the timestamp of its image row.
        Element image = (Element) annexure.getElementsByTagName("internalAttendanceImage").item(0);
        assertEquals(attendance, image.getAttribute("value"));
        assertEquals("2024-05-20 10:00:00", image.getAttribute("timestamp"));

        // Once the annexure is submitted, the annexure button starts nothing and only shows a
        // toast.
        click(batch, R.id.annexure);
        assertNull(shadowOf(batch).getNextStartedActivity());
        assertEquals("All the details has already been submitted for this batch.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void incompleteAnnexureIsRefused() throws Exception {
        Activity details = openDetails();
        // With No selected, save first requires the photo, then a typed assessor name.
        click(details, R.id.radioNo);
        click(details, R.id.save);
        assertEquals("Assessor's image is mandatory.", ShadowToast.getTextOfLatestToast());
        details.findViewById(R.id.assessorImage).performClick();
        photo(details);
        click(details, R.id.save);
        assertEquals("Assessor's name is mandatory in case of a no.", ShadowToast.getTextOfLatestToast());
        ((EditText) details.findViewById(R.id.name)).setText("Anil Joshi");
        click(details, R.id.save);
        // When No is chosen and a name is typed, the stored assessor id is "-1".
        assertEquals("Anil Joshi", annexure().getAttribute("assessorname"));
        assertEquals("-1", annexure().getAttribute("assessorid"));

        details.findViewById(R.id.assessorImage).performClick();
        photo(details);
        click(details, R.id.save);
        click(details, R.id.submit);
        assertEquals("SPOC name and phone no is mandatory.", ShadowToast.getTextOfLatestToast());
        ((EditText) details.findViewById(R.id.spocName)).setText("Sunil Rao");
        ((EditText) details.findViewById(R.id.spocMobile)).setText("9876543210");
        // The first question is opened and saved with no option chosen, which is refused.
        shadowOf((ListView) details.findViewById(R.id.annexureList)).performItemClick(0);
        idle();
        click(details, R.id.save);
        assertEquals("Please select any of the options.", ShadowToast.getTextOfLatestToast());
        // Going back leaves the question unanswered, so the next submit fails on the
        // mandatory-questions check.
        details.onBackPressed();
        idle();
        click(details, R.id.submit);
        assertEquals("All the questions are mandatory.", ShadowToast.getTextOfLatestToast());
        // A refused submit stores no spoc child.
        assertEquals(0, annexure().getElementsByTagName("spoc").getLength());
    }

    @Test
    public void centreImagesFromTheMenu() throws Exception {
        // Menu item 2 starts the centre-image screen, which is built here from the intent that was
        // started.
        shadowOf(batch).clickMenuItem(2);
        CenterImageActivity centre = Robolectric.buildActivity(CenterImageActivity.class, shadowOf(batch).getNextStartedActivity()).setup().get();
        ListView list = centre.findViewById(R.id.centerImageList);
        // Returning result 0 from the camera opens no preview for that row.
        shadowOf(list).performItemClick(0);
        shadowOf(centre).receiveResult(shadowOf(centre).getNextStartedActivity(), 0, null);
        idle();
        assertNull(shadowOf(centre).getNextStartedActivity());
        // Submit is refused while any image is still missing.
        click(centre, R.id.submit);
        assertEquals("All the images are mandatory.", ShadowToast.getTextOfLatestToast());
        String[] names = app.getResources().getStringArray(R.array.center_image);
        String[] files = new String[names.length];
        // Each center_image entry is captured in turn. Afterwards its row must be checked and a
        // preview of that file started, and the preview's save finishes the preview.
        for (int i = 0; i < names.length; i++) {
            shadowOf(list).performItemClick(i);
            files[i] = photo(centre);
            assertTrue(list.isItemChecked(i));
            Intent shown = shadowOf(centre).getNextStartedActivity();
            assertEquals(files[i], shown.getStringExtra("filename"));
            PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, shown).setup().get();
            assertNotNull(((ImageView) preview.findViewById(R.id.preview)).getDrawable());
            click(preview, R.id.save);
            assertTrue(preview.isFinishing());
        }
        click(centre, R.id.submit);
        assertEquals("Center images saved.", ShadowToast.getTextOfLatestToast());
        assertTrue(centre.isFinishing());

        // Each image is stored as an element named after its center_image entry. It carries the
        // file name, timestamp and longitude ("77.2") of its image row.
        Element annexure = annexure();
        for (int i = 0; i < names.length; i++) {
            Element image = (Element) annexure.getElementsByTagName(names[i]).item(0);
            assertEquals(files[i], image.getAttribute("value"));
            assertEquals("2024-05-20 10:00:00", image.getAttribute("timestamp"));
            assertEquals("77.2", image.getAttribute("longitude"));
        }
        // After the save, only the centre-images button refuses; the annexure button still opens
        // DetailsActivity because no annexure was submitted in this test.
        click(batch, R.id.centre_images);
        assertNull(shadowOf(batch).getNextStartedActivity());
        assertEquals("Center images has already been submitted for this batch.", ShadowToast.getTextOfLatestToast());
        click(batch, R.id.annexure);
        assertEquals(DetailsActivity.class.getName(), shadowOf(batch).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Asserts that the annexure button starts DetailsActivity, then builds that activity from the
     * same intent so that it receives the batch's extras.
     */
    private Activity openDetails() {
        click(batch, R.id.annexure);
        Intent intent = shadowOf(batch).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    /** Answers each Annexure-M question "Yes" with a remark, the photo one with a photo; returns its file name. */
    private String answerAll(Activity details) throws Exception {
        // The loop follows the order of annexure_fields, so each remark number equals that field's
        // index.
        String[] fields = app.getResources().getStringArray(R.array.annexure_fields);
        String image = null;
        for (int i = 0; i < fields.length; i++) {
            shadowOf((ListView) details.findViewById(R.id.annexureList)).performItemClick(i);
            idle();
            // Only this field takes a photo instead of Yes and a remark. If the array lacks it,
            // the method returns null.
            if (fields[i].equals("internalAttendanceImage")) {
                details.findViewById(R.id.takePhoto).performClick();
                image = photo(details);
            } else {
                details.findViewById(R.id.radioYes).performClick();
                ((EditText) details.findViewById(R.id.remark)).setText("remark " + i);
            }
            click(details, R.id.save);
        }
        return image;
    }

    /** Plays CameraActivity for the camera intent just started: the picture in the response folder, its row, result 1. */
    private String photo(Activity activity) throws Exception {
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        String name = camera.getStringExtra("filename");
        // When the stored folder name is the string "null", the first photo names the folder after
        // the batch; later photos reuse that name.
        if (db.getResponseFoldername().equals("null")) db.updateReponseFoldername(BID + "-photos");
        File dir = new File(Environment.getExternalStorageDirectory() + app.getString(R.string.sdcardpath) + db.getResponseFoldername());
        dir.mkdirs();
        // An 8x8 JPEG gives the file real image content that the screens can decode.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Every image row gets the same timestamp and coordinates, which the annexure assertions
        // compare against.
        db.AddImageFilename(name, "2024-05-20 10:00:00", "28.6", "77.2");
        // Result 1 reports a taken picture. The centre test shows that result 0 starts no preview.
        shadowOf(activity).receiveResult(camera, 1, null);
        idle();
        return name;
    }

    /** B1001's annexure element in the response file on storage. */
    private Element annexure() {
        // The response file may hold several annexure elements. Only the one whose bid attribute
        // matches is returned; otherwise the test fails.
        NodeList all = new ReadFromStorage(app).ReadFromStorage(db.getResponseFilename()).getElementsByTagName("annexure");
        for (int i = 0; i < all.getLength(); i++)
            if (((Element) all.item(i)).getAttribute("bid").equals(BID)) return (Element) all.item(i);
        throw new AssertionError("no annexure for " + BID);
    }

    /**
     * Idling after the click runs whatever the click posted before the caller asserts.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
