/*
 * Flattens a one-level XML document into a string map with Android's pull parser.
 */
package com.brilavan.core.common.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

public class CommonUtils {
    /** The child elements of an XML reply's root ({@code <xml><k>v</k>...</xml>}) as a map; empty when unreadable. */
    public static Map<String, String> xml2Map(String xml) {
        Map<String, String> map = new HashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Depth 2 picks only the root's direct children; for example, <xml><a>1</a></xml>
                // gives a=1. nextText moves past the end tag, and a repeated name keeps the last
                // value.
                if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                    map.put(parser.getName(), parser.nextText());
                }
            }
        } catch (Exception e) {
            // A parse error or null input ends the loop, and the map keeps the entries read so
            // far.
            LogUtil.e("CommonUtils", "xml2Map: " + e);
        }
        return map;
    }
}
