/*
 * Loads a translation feed from the intent's data URI, parses it into languages that each hold
 * their translations, and lists them with BibleVersionAdapter. The Bible snapshot read in onCreate
 * is the same object the adapter holds, so select changes it in place and notifyDataSetChanged
 * redraws the marked row.
 */
package com.lanmetra.thechurchapp;

import android.os.Bundle;
import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.lanmetra.thechurchapp.api.Lanmetra;
import com.lanmetra.thechurchapp.api.StructureDelegate;
import com.lanmetra.thechurchapp.harvest.R;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the Bible's translations by language. The one picked becomes the current Bible and is
 * marked in the list.
 */
public class BibleTranslationActivity extends StatefulListActivity implements StructureDelegate, BibleMenuItemAdapterClick {
	private static final String TAG = "BibleTranslationActivity";

	private Bible bible;
	private BibleVersionAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.table_plain);
		getWindow().setBackgroundDrawableResource(R.color.plain_background);
		// Read before the load starts, so the adapter can mark the stored translation when the
		// list first appears.
		bible = Bible.getCurrent();
		Lanmetra.getInstance().loadStructure(getIntent().getData().toString(), this);
	}

	public void StructureLoaded(String xmlString) {
		List<BibleVersion> versions;
		try {
			// Any parse failure, including malformed XML, goes to the same error path as a failed
			// download.
			versions = parse(xmlString);
		} catch (Exception ex) {
			StructureLoadError(ex);
			return;
		}
		showContent();
		adapter = new BibleVersionAdapter(this, R.layout.bible_version_row, versions, bible, this);
		setListAdapter(adapter);
	}

	public void StructureLoadError(Exception ex) {
		Log.e(TAG, "Translations Load Error: " + ex.toString());
		showError(getString(R.string.error_content_is_unavailable));
	}

	public void onItemClick(BibleTranslation translation) {
		// Updates the shared Bible object and its preferences; the adapter holds that same object,
		// so a redraw is all it needs to show the new mark.
		bible.select(translation);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads &lt;bibles&gt;&lt;language code name&gt;&lt;translation code name/&gt;... into one
	 * BibleVersion a language.
	 */
	static List<BibleVersion> parse(String xmlString) throws SAXException {
		final List<BibleVersion> versions = new ArrayList<BibleVersion>();
		RootElement root = new RootElement("bibles");
		Element language = root.getChild("language");
		language.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				BibleVersion version = new BibleVersion();
				version.language.languageCode = attributes.getValue("code");
				version.language.languageName = attributes.getValue("name");
				versions.add(version);
			}
		});
		language.getChild("translation").setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// Takes the last language added, which is this translation's parent, because this
				// listener is only registered under language elements.
				BibleVersion version = versions.get(versions.size() - 1);
				BibleTranslation translation = new BibleTranslation();
				translation.versionCode = attributes.getValue("code");
				translation.versionName = attributes.getValue("name");
				// Each translation copies its language code, so select can store the pair without
				// its parent.
				translation.languageCode = version.language.languageCode;
				version.translations.add(translation);
			}
		});
		Xml.parse(xmlString, root.getContentHandler());
		return versions;
	}
}
