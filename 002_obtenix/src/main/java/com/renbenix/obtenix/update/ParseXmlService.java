package com.renbenix.obtenix.update;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads the update XML: every element with text becomes tag name → text (version, url,
 * plugin_version …).
 */
public class ParseXmlService {

	public HashMap<String, String> parseXml(InputStream inStream) throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inStream, "UTF-8");
		String tag = null;
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				tag = parser.getName();
			} else if (event == XmlPullParser.TEXT && tag != null) {
				String text = parser.getText().trim();
				if (text.length() > 0) {
					hashMap.put(tag, text);
				}
			} else if (event == XmlPullParser.END_TAG) {
				tag = null;
			}
			event = parser.next();
		}
		return hashMap;
	}
}
