/*
 * Turns an XML reply whose root element is result into an AppInfo, copying the title element's
 * text to title and the link element's text to structureUrl. Any parse failure yields null, so
 * callers get either a fully parsed object or nothing.
 */
package com.lanmetra.thechurchapp.api;

import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

public class AppInfoParser {

	private static final String RESULT = "result";
	private static final String TITLE = "title";
	private static final String LINK = "link";
	private static final String TAG = "AppInfoParser";

	public String getIdentity() {
		return TAG;
	}
	
	
    public AppInfo parse(String in) {
        final AppInfo info = new AppInfo();
        RootElement result = new RootElement(RESULT);
        result.getChild(TITLE).setEndTextElementListener(new EndTextElementListener() {
        	public void end(String body) {
        		info.title = body;
        	}
        });
        // requireChild makes a missing link a parse error, which the catch below turns into a null
        // result.
        result.requireChild(LINK).setEndTextElementListener(new EndTextElementListener() {
        	public void end(String body) {
        		info.structureUrl = body;
        	}
        });

        // Stays null when parsing fails
        AppInfo parsed = null;
        try {
            Xml.parse(in, result.getContentHandler());
            
            Log.i(TAG, "Parsed");
            parsed = info;
        } catch (Exception e) {
        }
        return parsed;
    }
}
