/*
 * Seeds the stored schedule response from defaultresponse.xml in the app assets when the database
 * holds none. The asset text is parsed to a DOM with XMLParser. A tabdevice element carrying a
 * generated macid is inserted into the first scheduleresponse element. The document is then
 * serialized back to text and saved with addScheduleresponse. Exceptions are only printed, so
 * callers get no signal that seeding failed.
 */
package com.zentera.assessment.defaultresponse;

import android.content.Context;
import android.util.Log;

import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.parserclass.XMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Seeds the schedule response from assets/defaultresponse.xml when none is stored.
 */
public class DefaultResponse {
    private Context context;
    private SqliteDbhelper db;

    public DefaultResponse(Context context) {
        this.context = context;
        db = SqliteDbhelper.getInstance(context);
    }

    public void defualtResponse()
    {
        String scheduleresponse = db.getScheduleresponse();

        // The database reports "NO DATA" (matched ignoring case) when nothing is stored, so an
        // existing response is never overwritten by the default.
        if(scheduleresponse.equalsIgnoreCase("NO DATA"))
        {
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open("defaultresponse.xml");
                // The buffer is sized from available() and filled with one read, then decoded with
                // the platform default charset.
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                String xmlcontent = new String(buffer);
                Document doc = new XMLParser().getDomElement(xmlcontent);

                Element main;
                Element fieldElement;

                NodeList namesList = doc.getElementsByTagName("scheduleresponse");
                main = (Element) namesList.item(0);
                // NodeList.item returns null when there is no candidates element, and insertBefore
                // with a null reference node appends at the end instead.
                Node response_node = main.getElementsByTagName("candidates").item(0);
                fieldElement = doc.createElement("tabdevice");
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                // The macid is the current day as dd-MM-yyyy, a hyphen, then epoch milliseconds,
                // so two calls on the same day still get different values.
                String time = sdf.format(new Date()) + "-" + String.valueOf(System.currentTimeMillis());
                fieldElement.setAttribute("macid", time);
                main.insertBefore(fieldElement,response_node);
                try {
                    DOMSource domSource = new DOMSource(doc);
                    StringWriter writer = new StringWriter();
                    StreamResult result = new StreamResult(writer);
                    TransformerFactory tf = TransformerFactory.newInstance();
                    // A Transformer built without a stylesheet copies the DOM unchanged, which
                    // turns the edited document back into XML text.
                    Transformer transformer = tf.newTransformer();
                    transformer.transform(domSource, result);
                    String schedulresponse = writer.toString();
                    db.addScheduleresponse(schedulresponse);
                    Log.i("default response data", schedulresponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
