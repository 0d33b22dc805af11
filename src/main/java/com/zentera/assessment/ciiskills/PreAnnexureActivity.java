/*
 * Landing screen for one batch, identified by the "bid" extra, that leads to candidate assessment,
 * annexure details and centre images. Before it opens the details or image screen, it checks the
 * stored response XML through verifyExistance. If that batch's annexure element already mentions
 * the matching entry, it shows a toast instead. The options item with id 2 repeats the
 * centre-image check, and onCreate calls insertBatchAnnexure for the batch every time the screen
 * is created.
 */
package com.zentera.assessment.ciiskills;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zentera.assessment.R;
import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.miscellaneous.ReadFromStorage;

import java.io.StringWriter;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PreAnnexureActivity extends AdminActivity {
    private String bid;
    private SqliteDbhelper db;
    private RelativeLayout annexure;
    private RelativeLayout centre_images;
    private RelativeLayout assess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preannexure);
        // bid is read once and captured by all three click listeners, so every screen launched
        // from here receives the same batch id.
        bid = getIntent().getStringExtra("bid");
        db = SqliteDbhelper.getInstance(getApplicationContext());
        annexure = (RelativeLayout) findViewById(R.id.annexure);
        assess = (RelativeLayout) findViewById(R.id.assessBtn);
        centre_images = (RelativeLayout) findViewById(R.id.centre_images);
        assess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getApplicationContext(), CandidateListView.class);
                in.putExtra("bid", bid);
                startActivity(in);
            }
        });

        annexure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comparing with Boolean.FALSE by == works here: verifyExistance returns either
                // Boolean.FALSE or an autoboxed primitive, and autoboxing yields one of the cached
                // Boolean constants.
                if (verifyExistance("spoc") == Boolean.FALSE) {
                    Intent i = new Intent(getApplicationContext(), DetailsActivity.class);
                    i.putExtra("bid", bid);
                    startActivity(i);
                } else {
                    Toast.makeText(getApplicationContext(), "All the details has already been submitted for this batch.", Toast.LENGTH_LONG).show();
                }

            }
        });

        centre_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as the annexure tile, but keyed on "batchImage", and it opens the
                // image screen instead of the details screen.
                if (verifyExistance("batchImage") == Boolean.FALSE) {
                    Intent i = new Intent(PreAnnexureActivity.this, CenterImageActivity.class);
                    i.putExtra("bid", bid);
                    startActivity(i);
                } else {
                    Toast.makeText(getApplicationContext(), "Center images has already been submitted for this batch.", Toast.LENGTH_LONG).show();
                }

            }
        });
        // This runs after the listeners are set, on every onCreate, including when Android
        // recreates the activity.
        db.insertBatchAnnexure(bid);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Item id 2 takes the same centre-image path as the tile, and the call still falls through
        // to the superclass handler whatever happened.
        if (item.getItemId() == 2) {

            if (verifyExistance("batchImage")==Boolean.FALSE)
            {
                Intent i = new Intent(PreAnnexureActivity.this, CenterImageActivity.class);
                i.putExtra("bid", bid);
                startActivity(i);
            }
            else
            {
                Toast.makeText(getApplicationContext(), "Center images has already been submitted for this batch.", Toast.LENGTH_LONG).show();
            }

           }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks whether the stored response file already holds the given annexure entry for this batch.
     */
    private Boolean verifyExistance(String annexure) {
        // Any exception, including a null file name or an unreadable document, is caught and
        // reported as false. A read failure therefore lets the user open the screen rather than
        // blocking it.
        try {
            boolean existance = Boolean.FALSE;
            ReadFromStorage rfs = new ReadFromStorage(getApplicationContext());
            String response_filename = db.getResponseFilename();
            // The database reports "no response file" as the text "null". In that case nothing is
            // read and the result stays false.
            if (!response_filename.equalsIgnoreCase("null")) {
                Log.e("Working--->", response_filename);
                Document doc = rfs.ReadFromStorage(response_filename);
                NodeList nList = doc.getElementsByTagName("annexure");
                for (int temp = 0; temp < nList.getLength(); temp++) {
                    Element elem = (Element) nList.item(temp);
                    // Only annexure elements whose bid attribute matches this batch, ignoring
                    // case, are examined.
                    if (elem.getAttribute("bid").equalsIgnoreCase(bid)) {
                        Source source = new DOMSource(elem);
                        StringWriter stringWriter = new StringWriter();
                        Result result = new StreamResult(stringWriter);
                        // The element is serialized back to XML text so the check can be a plain
                        // substring search. With annexure "spoc", any tag name, attribute or text
                        // containing "spoc" inside this batch's element counts as present.
                        TransformerFactory factory = TransformerFactory.newInstance();
                        Transformer transformer = factory.newTransformer();
                        transformer.transform(source, result);
                        String xmlString = stringWriter.toString();
                        Log.e("xml---->", xmlString);
                        if (xmlString.contains(annexure)) {
                            existance = Boolean.TRUE;
                            // The first match settles the answer, so later annexure elements are
                            // never serialized.
                            break;
                        }
                    }
                }
            }
            return existance;
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            Log.e("AnnexureVerify-->", npe.toString());
            return Boolean.FALSE;
        } catch (Exception e) {
            Log.e("AnnexureVerify2-->", e.toString());
            e.printStackTrace();
            return Boolean.FALSE;
        }
    }
}
