/*
 * Loads a feed from the intent's data URI and parses it with SAX listeners into TableRows, each
 * holding an internalBrowser handler that points at the item's link and carries its content as an
 * extra. The format is chosen by whether the text contains "<rss"; otherwise elements in the Atom
 * namespace are read. The rows are kept so a tap can open the tapped row's handler.
 */
package com.lanmetra.thechurchapp;

import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.ListView;

import com.lanmetra.thechurchapp.api.Lanmetra;
import com.lanmetra.thechurchapp.api.StructureDelegate;
import com.lanmetra.thechurchapp.harvest.R;
import com.lanmetra.util.ParseUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the items of an RSS 2.0 or Atom feed as rows. A row opens the item in the browser, with
 * its content when it has any.
 */
public class RssListActivity extends StatefulListActivity implements StructureDelegate {
	private static final String TAG = "RssListActivity";
	private static final String ATOM = "http://www.w3.org/2005/Atom";

	/**
	 * Parsed rows, indexed like the list, so onListItemClick can look up the tapped one by
	 * position.
	 */
	private List<TableRow> rows;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.table_plain);
		getWindow().setBackgroundDrawableResource(R.color.plain_background);
		Lanmetra.getInstance().loadStructure(getIntent().getData().toString(), this);
	}

	public void StructureLoaded(String xmlString) {
		try {
			rows = parse(xmlString);
		} catch (Exception ex) {
			StructureLoadError(ex);
			return;
		}
		showContent();
		setListAdapter(new TableRowAdapter(this, R.layout.table_row_plain, rows));
	}

	public void StructureLoadError(Exception ex) {
		Log.e(TAG, "Feed Load Error: " + ex.toString());
		showError(getString(R.string.error_content_is_unavailable));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		TableRow row = rows.get(position);
		NavigationHandler.loadHandler(TAG, row.handler, row.getName(), this);
	}

	/**
	 * Reads the items of an RSS feed, or the entries of an Atom feed, into rows.
	 */
	static List<TableRow> parse(String xmlString) throws SAXException {
		final List<TableRow> items = new ArrayList<TableRow>();
		// One row and one handler are filled by the listeners and reused for every item; each
		// finished item is copied out, then both are cleared for the next.
		final TableRow current = new TableRow();
		final NavigationHandler handler = new NavigationHandler("internalBrowser");

		RootElement root;
		Element item;
		Element link;
		Element date;
		Element content;
		// A plain substring test: any document containing "<rss" takes the RSS branch, and
		// everything else is read as Atom with namespaces.
		if (xmlString.contains("<rss")) {
			root = new RootElement("rss");
			item = root.getChild("channel").getChild("item");
			item.getChild("title").setEndTextElementListener(nameListener(current));
			link = item.getChild("link");
			link.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					handler.setFeedUri(body);
				}
			});
			date = item.getChild("pubDate");
			content = item.getChild("description");
		} else {
			root = new RootElement(ATOM, "feed");
			item = root.getChild(ATOM, "entry");
			item.getChild(ATOM, "title").setEndTextElementListener(nameListener(current));
			link = item.getChild(ATOM, "link");
			// Atom links are empty elements with an href attribute, so the start listener reads
			// it, while RSS links carry the URL as element text.
			link.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					handler.setFeedUri(attributes.getValue("href"));
				}
			});
			date = item.getChild(ATOM, "updated");
			content = item.getChild(ATOM, "content");
		}
		date.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				current.setDate(ParseUtil.optionalDate(TAG, body));
			}
		});
		content.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// Stored as the handler's "content" extra, next to the link URI.
				handler.setExtra("content", body);
			}
		});
		item.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// The stored row and handler are copies, since the originals are reset below for
				// the next item.
				current.handler = handler.copy();
				items.add(current.copy());
				current.reuse();
				handler.reuse();
				// The type is set again after reuse, so the next item's handler is an
				// internalBrowser one like the first.
				handler.resolveType("internalBrowser");
			}
		});

		Xml.parse(xmlString, root.getContentHandler());
		return items;
	}

	/**
	 * Shared by both formats: sets the row's name from the title text through
	 * ParseUtil.optionalString.
	 */
	private static EndTextElementListener nameListener(final TableRow row) {
		return new EndTextElementListener() {
			@Override
			public void end(String body) {
				row.setName(ParseUtil.optionalString(TAG, body));
			}
		};
	}
}
