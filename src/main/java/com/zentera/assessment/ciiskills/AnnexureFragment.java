/*
 * Shows the annexure questions for one batch, marks which already have stored answers, and
 * collects the SPOC name and mobile number before submitting. onActivityCreated reads the "bid"
 * argument, fills the list from the annexure_questions array and pairs each row position with the
 * annexure_fields entry at the same index, which a row tap hands to DetailsActivity with a new
 * AnnexureFieldFragment. onResume rebuilds a Y/N status list from the stored annexure row, and the
 * submit handler depends on it. Submit first checks the schedule response XML through
 * verifyExistance, then requires both SPOC fields, every answer and a 10-character mobile number
 * before saving and generating the response.
 */
package com.zentera.assessment.ciiskills;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zentera.assessment.R;
import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.defaultresponse.AnnexureResponse;
import com.zentera.assessment.miscellaneous.AnnexureCustomAdapter;
import com.zentera.assessment.parserclass.XMLParser;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AnnexureFragment extends Fragment {
    /**
     * Parallel lists: status.get(i) is "Y" when the column named resourceFields[i] holds a value
     * for this batch and "N" when it is null.
     */
    private ArrayList<String> annexurequestions, status;
    private AnnexureCustomAdapter adapter;
    /**
     * Indexed by list position, so it needs at least as many entries as annexure_questions, or the
     * onResume loop and row taps go out of range.
     */
    private String[] resourceFields;
    private SqliteDbhelper db;
    private ListView listView;
    private Button submit;
    private EditText spocName, spocMobile;
    private String bid, type;
    private AnnexureResponse annexure;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_annexure_list, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bid = getArguments().getString("bid");
        type = getArguments().getString("type");
        db = SqliteDbhelper.getInstance(getActivity().getApplicationContext());
        listView = (ListView) getView().findViewById(R.id.annexureList);
        annexurequestions = new ArrayList<>();
        // The array order defines row positions, which must line up with annexure_fields.
        Collections.addAll(annexurequestions, getResources().getStringArray(R.array.annexure_questions));
        adapter = new AnnexureCustomAdapter(getActivity().getApplicationContext(), annexurequestions);
        resourceFields = getResources().getStringArray(R.array.annexure_fields);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AnnexureFieldFragment annexureFieldFragment = new AnnexureFieldFragment();
                ((DetailsActivity) getActivity()).setAnnexureFieldFragment(annexureFieldFragment, resourceFields[position], position);
            }
        });
        spocName = (EditText) getView().findViewById(R.id.spocName);
        spocMobile = (EditText) getView().findViewById(R.id.spocMobile);
        // The first annexure row for the batch is read; a stored spocName means SPOC details were
        // saved earlier, so both fields are filled from the row and disabled.
        Cursor cursor = db.getAnnexure(bid);
        cursor.moveToNext();
        if (cursor.getString(cursor.getColumnIndex("spocName")) != null) {
            spocName.setText(cursor.getString(cursor.getColumnIndex("spocName")));
            spocMobile.setText(cursor.getString(cursor.getColumnIndex("spocMobile")));
            spocName.setEnabled(false);
            spocMobile.setEnabled(false);
        }
        cursor.close();
        submit = (Button) getView().findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!verifyExistance()) {
                    // Whitespace-only input trims to "" and is rejected here along with empty
                    // fields.
                    if (!spocMobile.getText().toString().trim().equalsIgnoreCase("") && !spocName.getText().toString().trim().equalsIgnoreCase("")) {
                        // status is filled in onResume, which runs after this listener is set and
                        // before any click, so one null answer column blocks submission.
                        if (status.contains("N"))
                            Toast.makeText(getActivity().getApplicationContext(), "All the questions are mandatory.", Toast.LENGTH_LONG).show();
                        else {
                            // The length is taken from the trimmed text, which is what gets stored.
                            if (spocMobile.getText().toString().trim().length() == 10) {
                                // Saves the SPOC details before generating the response, then
                                // leaves the screen.
                                db.updateSpoc(bid, spocName.getText().toString().trim(), spocMobile.getText().toString().trim());
                                annexure = new AnnexureResponse(getActivity());
                                annexure.generateAnnexureResponse(bid);
                                getActivity().onBackPressed();
                            } else
                                Toast.makeText(getActivity().getApplicationContext(), "Provide a valid phone no.", Toast.LENGTH_LONG).show();
                        }
                    } else
                        Toast.makeText(getActivity().getApplicationContext(), "SPOC name and phone no is mandatory.", Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getActivity().getApplicationContext(), "Annexure for this batch has already been submitted.", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume so answers stored while this fragment was paused show up in the
        // list.
        status = new ArrayList<>();
        Cursor cursor = db.getAnnexure(bid);
        cursor.moveToNext();
        for (int i = 0; i < annexurequestions.size(); i++)
            if (cursor.getString(cursor.getColumnIndex(resourceFields[i])) == null)
                status.add("N");
            else
                status.add("Y");
        cursor.close();
        // Passes the fresh Y/N flags to the adapter.
        adapter.DataRefresh(status);
    }

    // True when an annexure for this batch in the schedule response already carries SPOC details.
    private Boolean verifyExistance() {
        String xmlText, batchcode;
        // Reads the schedule response XML, serialises each annexure element whose bid matches with
        // a default Transformer, and searches the text for "spoc", so a tag name, attribute name
        // or value containing it all count.
        try {
            xmlText = db.getScheduleresponse();
            XMLParser parser = new XMLParser();
            Document doc = parser.getDomElement(xmlText);
            NodeList info = doc.getElementsByTagName("annexure");
            for (int i = 0; i < info.getLength(); i++) {
                Element element = (Element) info.item(i);
                batchcode = element.getAttribute("bid");
                // The bid comparison ignores case, so "b1" and "B1" match.
                if (batchcode.equalsIgnoreCase(bid)) {
                    DOMSource source = new DOMSource(element);
                    StringWriter stringWriter = new StringWriter();
                    StreamResult result = new StreamResult(stringWriter);
                    TransformerFactory factory = TransformerFactory.newInstance();
                    Transformer transformer = factory.newTransformer();
                    transformer.transform(source, result);
                    String nodeXml = stringWriter.toString();
                    Log.e("xml---->", nodeXml);
                    if (nodeXml.contains("spoc"))
                        return true;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e("AnnexureVerify-->", e.toString());
            return false;
        } catch (Exception e) {
            Log.e("AnnexureVerify2-->", e.toString());
            e.printStackTrace();
        }
        return false;
    }
}
