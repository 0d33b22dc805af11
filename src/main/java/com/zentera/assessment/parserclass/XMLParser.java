package com.zentera.assessment.parserclass;

import android.content.Context;
import android.util.Log;

import com.zentera.assessment.database.SqliteDbhelper;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLParser {

	/**
	 * Returns null when the text is not XML.
	 */
	public Document getDomElement(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			Log.e("XMLParser", e.toString());
			return null;
		}
	}

	/**
	 * Text of the first descendant named tag, "" when there is none.
	 */
	public String getValue(Element item, String tag) {
		NodeList n = item.getElementsByTagName(tag);
		return n.getLength() > 0 ? n.item(0).getTextContent() : "";
	}

	public String getImage(Element item, String tag) {
		return getValue(item, tag);
	}

	public String getVideo(Element item, String tag) {
		return getValue(item, tag);
	}

	public String getParagraph(Element item, String tag) {
		return getValue(item, tag);
	}

	/**
	 * Stores each pair of a match-the-following question: its lhs and rhs texts with their sequence
	 * ids (attributes lhsid and rhsid).
	 */
	public void saveMatchFollowing(Element question, String qsnid, Context context) {
		NodeList pairs = question.getElementsByTagName("pair");
		for (int i = 0; i < pairs.getLength(); i++) {
			Element pair = (Element) pairs.item(i);
			SqliteDbhelper.getInstance(context).addMatchFollowing(qsnid,
					getValue(pair, "lhs"), pair.getAttribute("lhsid"),
					getValue(pair, "rhs"), pair.getAttribute("rhsid"));
		}
	}
}
