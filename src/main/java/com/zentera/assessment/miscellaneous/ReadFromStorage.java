/*
 * Loads a stored response file for one topic from external storage and returns it as a DOM
 * document. The path joins the storage root, the sdcardpath string resource, the folder name held
 * in the database and the topic id. The content is Base64 text of gzip data. It is decoded and
 * decompressed, then gets the same quote, entity and printable-ASCII cleanup as the import task.
 */
package com.zentera.assessment.miscellaneous;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.zentera.assessment.R;
import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.parserclass.XMLParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.w3c.dom.Document;

public class ReadFromStorage {
	
	private Context context;
	private SqliteDbhelper db;

	public ReadFromStorage(Context context) {
		this.context = context;
		db = SqliteDbhelper.getInstance(context);
	}

	/**
	 * Returns null when the file does not exist or when any step throws; failures are only logged.
	 */
	public Document ReadFromStorage(String topicid) {
		String downloadfoldername = db.getResponseFoldername();
		Document doc = null;
		try {
			String fileExtenstorage = Environment.getExternalStorageDirectory()
					.getPath()
					+ context.getResources().getString(R.string.sdcardpath)
					+ "/"
					+ downloadfoldername + "/" + topicid;
			File file = new File(fileExtenstorage);
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				byte[] buffer = new byte[fis.available()];
				fis.read(buffer);
				fis.close();
				// The file holds Base64 text of gzip data.
				String decompressedstring = decompress(Base64.decode(buffer, Base64.DEFAULT));
				String backstoragevalue = decompressedstring.replaceAll("'",
						"''");
				String backstoragevalue1 = backstoragevalue.replaceAll(
						"&amp;lt;", "&lt;");
				String backstoragevalue2 = backstoragevalue1.replaceAll(
						"&amp;gt;", "&gt;");
				String newxml = backstoragevalue2.replaceAll("[^\\x20-\\x7e]",
						"");

				XMLParser parser = new XMLParser();
				doc = parser.getDomElement(newxml);
			}

		} catch (Exception exception) {
			Log.e("error3----->", Log.getStackTraceString(exception));
		}

		return doc;
	}

	public static String decompress(byte[] bytes) throws IOException {
		java.io.ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		// Inflates the gzip bytes in 32-byte chunks until read returns -1. Each chunk is appended
		// after decoding with the platform default charset.
		GZIPInputStream gis = new GZIPInputStream(bais, 32);

		StringBuilder sb = new StringBuilder();
		byte[] data = new byte[32];
		int bytesRead = 0;
		while ((bytesRead = gis.read(data)) != -1) {
			sb.append(new String(data, 0, bytesRead));
		}
		gis.close();
		bais.close();
		return sb.toString();
	}
}
