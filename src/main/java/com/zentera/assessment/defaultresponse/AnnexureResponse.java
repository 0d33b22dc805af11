/*
 * Keeps per-batch annexure data inside the schedule response XML stored in the database. Each
 * public add or generate method parses that stored XML into the shared doc field and finds or
 * creates the annexure element whose bid attribute matches, ignoring case. It then fills that
 * element with attributes or child elements read from a database cursor and passes the document to
 * writeResponseXml. That method saves the XML back to the database and writes a gzip-compressed,
 * Base64 copy to a file on external storage. The folder and file names are built once, stored in
 * the database and reused on later writes.
 */
package com.zentera.assessment.defaultresponse;

import android.app.Activity;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AnnexureResponse {

    /**
     * The activity supplies resources, package info, and the context for the database helper and
     * the media-scan broadcast.
     */
    public AnnexureResponse(Activity activity) {
        this.activity = activity;
        db = SqliteDbhelper.getInstance(this.activity.getApplicationContext());
    }

    private Activity activity;
    /**
     * Replaced by a fresh parse at the start of every add or generate call, so it carries nothing
     * from one call to the next.
     */
    private Document doc;

    private SqliteDbhelper db;

    /**
     * Sets the assessor's name, id, photo filename and timestamp on the batch's annexure element,
     * plus the photo's coordinates when a location is stored for it.
     */
    public void AddAssessorDetails(String BId, String assessortimestamp) {

        String xmlRecords = db.getScheduleresponse();
        XMLParser parser = new XMLParser();
        doc = parser.getDomElement(xmlRecords);
        // The stored XML is expected to contain an annexures element, and only the first one is
        // used.
        NodeList nodeListAnnex = doc.getElementsByTagName("annexures");
        Element e = (Element) nodeListAnnex.item(0);

        // node to be modified
        Element child;
        // checkExistance parses its own copy of the XML, so the element it returns belongs to a
        // different document. The loop re-finds the match inside doc so that the edits land in the
        // tree that gets written back.
        if ((child = checkExistance(BId)) != null) {
            NodeList annexres = e.getElementsByTagName("annexure");
            for (int i = 0; i < annexres.getLength(); i++) {
                child = (Element) annexres.item(i);
                if (child.getAttribute("bid").equalsIgnoreCase(BId)) {
                    break;
                }
            }
        } else {
            child = doc.createElement("annexure");
            child.setAttribute("bid", BId);
        }
        Cursor cr = db.getBatchAssessorDetail(BId);
        // Only the first cursor row is read, and at least one row is assumed to exist.
        cr.moveToNext();

        // When the pre-filled name was selected, its stored assessor id is kept. A name entered
        // afterwards (postname) gets the id -1.
        if (cr.getString(cr.getColumnIndex("nameselected")).equalsIgnoreCase("prename")) {
            child.setAttribute("assessorname", cr.getString(cr.getColumnIndex("prename")));
            child.setAttribute("assessorid", cr.getString(cr.getColumnIndex("assessorid")));


        } else {
            child.setAttribute("assessorname", cr.getString(cr.getColumnIndex("postname")));
            child.setAttribute("assessorid", "-1");

        }
        child.setAttribute("image", cr.getString(cr.getColumnIndex("filename")));
        child.setAttribute("assessortimestamp", assessortimestamp);
        // An empty latitude string means the photo has no recorded location, so both coordinate
        // attributes are left out.
        if (!db.getPictureLatitude(cr.getString(cr.getColumnIndex("filename"))).equalsIgnoreCase("")) {
            child.setAttribute("assessorlatitude", db.getPictureLatitude(cr.getString(cr.getColumnIndex("filename"))));
            child.setAttribute("assessorlongitude", db.getPictureLongitude(cr.getString(cr.getColumnIndex("filename"))));
        }

        cr.close();
        // A new element is attached only when the batch had no annexure before. An existing one is
        // already part of doc and has been edited in place.
        if (checkExistance(BId) == null) {
            e.appendChild(child);
        }


        writeResponseXml(doc);

    }

    /**
     * Follows the same flow as AddAssessorDetails but reads the facilitator row and writes
     * facilitator-prefixed attributes, so both sets can sit on one annexure element for the same
     * bid.
     */
    public void AddFacilitatorDetails(String BId, String timestamp) {
        String xmlRecords = db.getScheduleresponse();
        XMLParser parser = new XMLParser();
        doc = parser.getDomElement(xmlRecords);
        NodeList nodeListAnnex = doc.getElementsByTagName("annexures");
        Element e = (Element) nodeListAnnex.item(0);
        Element child;
        if ((child = checkExistance(BId)) != null) {
            NodeList annexres = e.getElementsByTagName("annexure");
            for (int i = 0; i < annexres.getLength(); i++) {
                child = (Element) annexres.item(i);
                if (child.getAttribute("bid").equalsIgnoreCase(BId)) {
                    break;
                }
            }
        } else {
            child = doc.createElement("annexure");
            child.setAttribute("bid", BId);
        }
        Cursor cr = db.getBatchFacilitatorDetail(BId);
        cr.moveToNext();

        if (cr.getString(cr.getColumnIndex("nameselected")).equalsIgnoreCase("prename")) {
            child.setAttribute("facilitatorname", cr.getString(cr.getColumnIndex("prename")));

            child.setAttribute("facilitatorid", cr.getString(cr.getColumnIndex("facilitatorid")));

        } else {
            child.setAttribute("facilitatorname", cr.getString(cr.getColumnIndex("postname")));

            child.setAttribute("facilitatorid", "-1");

        }
        child.setAttribute("facilitatorimage", cr.getString(cr.getColumnIndex("filename")));
        child.setAttribute("facilitatortimestamp", timestamp);
        if (!db.getPictureLatitude(cr.getString(cr.getColumnIndex("filename"))).equalsIgnoreCase("")) {
            child.setAttribute("facilitatorlatitude", db.getPictureLatitude(cr.getString(cr.getColumnIndex("filename"))));
            child.setAttribute("facilitatorlongitude", db.getPictureLongitude(cr.getString(cr.getColumnIndex("filename"))));
        }
        cr.close();
        if (checkExistance(BId) == null) {
            e.appendChild(child);
        }

        writeResponseXml(doc);

    }

    /**
     * Returns the first annexure element whose bid matches ignoring case, taken from a freshly
     * parsed copy of the stored XML, or null if none matches. The callers shown either test it
     * against null or replace it with the matching element from doc.
     */
    public Element checkExistance(String BId) {
        String xmlRecords = db.getScheduleresponse();
        XMLParser parser = new XMLParser();
        Document document = parser.getDomElement(xmlRecords);

        NodeList annexres = document.getElementsByTagName("annexure");
        Element child;
        for (int i = 0; i < annexres.getLength(); i++) {
            child = (Element) annexres.item(i);
            if (child.getAttribute("bid").equalsIgnoreCase(BId)) {
                return child;
            }
        }
        return null;

    }


    /**
     * Appends one child element per name in the center_image resource array. Each carries the
     * photo filename from the annexure column of the same name, the time the photo was taken and,
     * if present, its location.
     */
    public void generateCenterImages(String bid) {
        String xmlRecords = db.getScheduleresponse();
        XMLParser parser = new XMLParser();
        doc = parser.getDomElement(xmlRecords);
        NodeList nodeListAnnex = doc.getElementsByTagName("annexures");
        Element e = (Element) nodeListAnnex.item(0);
        Element child;
        if ((child = checkExistance(bid)) != null) {
            NodeList annexres = doc.getElementsByTagName("annexure");
            for (int i = 0; i < annexres.getLength(); i++) {
                child = (Element) annexres.item(i);
                if (child.getAttribute("bid").equalsIgnoreCase(bid)) {
                    break;
                }
            }
        } else {
            child = doc.createElement("annexure");
            child.setAttribute("bid", bid);
        }
        // Each entry doubles as an element name and a cursor column name, so it must be a valid
        // XML name and an existing column.
        String[] centervalues = activity.getResources().getStringArray(R.array.center_image);
        Cursor cr = db.getAnnexure(bid);
        cr.moveToNext();

        for (int i = 0; i < centervalues.length; i++) {
            Element item = doc.createElement(centervalues[i]);
            String filename = cr.getString(cr.getColumnIndex(centervalues[i]));
            item.setAttribute("value", filename);
            item.setAttribute("timestamp", db.getPictureTakenDateTime(filename));
            if (!db.getPictureLatitude(filename).equalsIgnoreCase("")) {
                item.setAttribute("latitude", db.getPictureLatitude(filename));
                item.setAttribute("longitude", db.getPictureLongitude(filename));
            }
            // Items are appended without removing earlier ones, so a second call for the same
            // batch adds a second set of elements.
            child.appendChild(item);

        }
        cr.close();
        if (checkExistance(bid) == null) {
            e.appendChild(child);
        }
        writeResponseXml(doc);

    }

    /**
     * Builds the annexure section. It adds a spoc element holding name and mobile, then one
     * element per annexure_fields entry with a value, an optional timestamp, optional coordinates
     * and an optional remark.
     */
    public void generateAnnexureResponse(String bid) {
        String xmlRecords = db.getScheduleresponse();
        XMLParser parser = new XMLParser();
        doc = parser.getDomElement(xmlRecords);
        NodeList nodeListAnnex = doc.getElementsByTagName("annexures");
        Element e = (Element) nodeListAnnex.item(0);
        Element child;
        if ((child = checkExistance(bid)) != null) {
            NodeList annexres = doc.getElementsByTagName("annexure");
            for (int i = 0; i < annexres.getLength(); i++) {
                child = (Element) annexres.item(i);
                if (child.getAttribute("bid").equalsIgnoreCase(bid)) {
                    break;
                }
            }
        } else {
            child = doc.createElement("annexure");
            child.setAttribute("bid", bid);
        }
        String[] fields = activity.getResources().getStringArray(R.array.annexure_fields);
        Cursor cr = db.getAnnexure(bid);
        cr.moveToNext();
        Element spoc = doc.createElement("spoc");
        spoc.setAttribute("name", cr.getString(cr.getColumnIndex("spocName")));
        spoc.setAttribute("mobile", cr.getString(cr.getColumnIndex("spocMobile")));
        child.appendChild(spoc);
        for (int i = 0; i < fields.length; i++) {
            Element item = doc.createElement(fields[i]);
            String filename = cr.getString(cr.getColumnIndex(fields[i]));
            item.setAttribute("value", filename);
            // The timestamp attribute is skipped when no taken time is recorded, signalled here by
            // null.
            if (db.getPictureTakenDateTime(filename) != null) {
                item.setAttribute("timestamp", db.getPictureTakenDateTime(filename));
            }

            if (!db.getPictureLatitude(filename).equalsIgnoreCase("")) {
                item.setAttribute("latitude", db.getPictureLatitude(filename));
                item.setAttribute("longitude", db.getPictureLongitude(filename));
            }
            // the remark is stored in the column right after the field's column
            if (!fields[i].equalsIgnoreCase("batchImage") && (!fields[i].equalsIgnoreCase("centerImage")) && (!fields[i].equalsIgnoreCase("internalAttendanceImage")))
                if (!cr.getString(cr.getColumnIndex(fields[i]) + 1).equalsIgnoreCase("")) {
                    item.setAttribute("remark", cr.getString(cr.getColumnIndex(fields[i]) + 1));
                }
            child.appendChild(item);

        }
        cr.close();
        if (checkExistance(bid) == null) {
            e.appendChild(child);
        }
        writeResponseXml(doc);

    }

    /**
     * Saves the serialised document to the database first, then writes the database's copy to the
     * response file, so the file matches what the database holds. If the transform throws, the
     * database keeps its previous XML, and that older content is what gets written.
     */
    private void writeResponseXml(Document document) {
        try {
            DOMSource domSource = new DOMSource(document);

            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(domSource, result);
            String xml = writer.toString();
            db.updateScheduleresponse(xml);

        } catch (TransformerException e) {
            e.printStackTrace();
        }

        String filename = db.getResponseFilename();
        // An unset name comes back as the text "null". The name is then built once from the app
        // version code, each distinct bid, the date and the current milliseconds, and stored so
        // later writes reuse the same file. For example, bids A1 and B2 give the prefix followed
        // by "-A1-B2-" plus the dd-MM-yyyy date, then "-" and the milliseconds, ending in ".txt".
        if (filename.equalsIgnoreCase("null")) {
            String filedate = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
            Cursor cr = db.getDistinctBatch();
            try {
                PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                filename = "ESSCIIResponse" + pinfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            while (cr.moveToNext()) {
                filename = filename + "-" + cr.getString(cr.getColumnIndex("bid"));
            }
            cr.close();
            filename = filename + "-" + filedate + "-" + String.valueOf(System.currentTimeMillis()) + ".txt";
            db.updateReponseFilename(filename);


        }


        String foldername = db.getResponseFoldername();
        if (foldername.equalsIgnoreCase("null")) {
            String folderdate = new SimpleDateFormat("dd-MM-yyyy").format(new Date());


            Cursor cr = db.getDistinctBatch();
            // The first bid is read without a separator and the loop adds the rest with hyphens,
            // so the folder name starts directly with a bid.
            cr.moveToFirst();
            foldername = cr.getString(cr.getColumnIndex("bid"));

            while (cr.moveToNext()) {
                foldername = foldername + "-" + cr.getString(cr.getColumnIndex("bid"));
            }

            foldername = foldername + "-" + folderdate + "-" + String.valueOf(System.currentTimeMillis());
            // The sdcardpath string sits between the storage root and the folder name, so it must
            // start and end with a path separator for the folder to land where intended.
            File resroot = new File(Environment.getExternalStorageDirectory().getPath() + activity.getResources().getString(R.string.sdcardpath) + foldername);
            if (!resroot.exists()) {
                resroot.mkdirs();
            }
            cr.close();

            db.updateReponseFoldername(foldername);
        }

        String rtFilename = Environment.getExternalStorageDirectory().getPath() + activity.getResources().getString(R.string.sdcardpath) + foldername + "/" + filename;

        File f = new File(rtFilename);


        try {
            // The XML is gzip-compressed and then Base64-encoded, so the file holds ASCII text.
            String eresponse = Base64.encodeToString(compress(db.getScheduleresponse()), Base64.DEFAULT);
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(eresponse.getBytes());
                out.flush();
            }

            // Asks the media scanner to index the new file so that other apps can find it.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            activity.getApplicationContext().sendBroadcast(mediaScanIntent);
        } catch (Exception e) {

            // Any failure while compressing or writing the file is recorded in a separate text
            // file named with the current milliseconds in the storage root, and also in logcat.
            // The database copy has already been updated by then.
            String filepath = Environment.getExternalStorageDirectory().getPath() + "/CertiplateLogAnnexure" + String.valueOf(System.currentTimeMillis()) + ".txt";
            File logfile = new File(filepath);
            String dateandtime = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
            String message = "";
            if (logfile.exists()) {
                message = logfile.toString();
            }

            try (FileOutputStream out = new FileOutputStream(logfile)) {
                out.write((message + "\n\n" + dateandtime + "\n" + e.toString()).getBytes());
                out.flush();
            } catch (IOException e1) {
                e1.printStackTrace();
            }


            Log.e("encrypt----->", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Compresses the string's bytes, encoded in the platform default charset, with gzip. The gzip
     * stream must be closed before toByteArray so that its trailer is included, and the string
     * length only sets the buffer's starting capacity.
     */
    public static byte[] compress(String string) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream(
                string.length());
        GZIPOutputStream gzip = new GZIPOutputStream(os);
        gzip.write(string.getBytes());
        gzip.close();
        byte[] compressed = os.toByteArray();
        os.close();
        return compressed;
    }
}
