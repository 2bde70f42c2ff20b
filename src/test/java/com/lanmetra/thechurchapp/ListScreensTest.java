/*
 * Tests the StatefulListActivity screens: RSS and Atom feeds shown as TableRow lists, and the
 * Bible translation picker. openList starts a screen through ServedTest.open and pumps the main
 * looper until the screen leaves STATE_LOADING, so the assertions that follow see either a filled
 * list or the error state.
 */
package com.lanmetra.thechurchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetra.thechurchapp.harvest.R;

import org.junit.Test;

public class ListScreensTest extends ServedTest {

	private static <T extends StatefulListActivity> T openList(Class<T> screen, String handler, String feed) throws HandlerException {
		final T list = open(screen, handler, FEEDS + feed);
		// Waiting for "not loading" rather than "loaded" lets the error test use the same helper;
		// waitUntil fails the test after 30 seconds.
		waitUntil(() -> list.getViewState() != StatefulActivity.STATE_LOADING);
		return list;
	}

	@Test
	public void rssItemsBecomeRowsThatOpenTheirContent() throws HandlerException {
		RssListActivity news = openList(RssListActivity.class, "rss", "news.rss");
		ListView list = news.getListView();
		assertEquals(2, list.getCount());
		TableRow first = (TableRow) list.getItemAtPosition(0);
		assertNotNull(first.getDate());

		// A null view is enough for the screen's click handling. The started intent carries the
		// row's name as altTitle and the item's text as content.
		list.performItemClick(null, 0, 0);
		Intent item = shadowOf(news).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), item.getComponent().getClassName());
		assertEquals(first.getName(), item.getStringExtra("altTitle"));
		assertNotNull(item.getStringExtra("content"));
	}

	@Test
	public void atomEntriesBecomeRows() throws HandlerException {
		ListView list = openList(RssListActivity.class, "atom", "news.atom").getListView();
		assertEquals(2, list.getCount());
		assertEquals("Food drive results", ((TableRow) list.getItemAtPosition(1)).getName());
		assertNotNull(((TableRow) list.getItemAtPosition(1)).getDate());
	}

	@Test
	public void aFeedThatFailsToParseShowsAnError() throws HandlerException {
		// An unreadable feed must end in STATE_ERROR rather than leave the screen loading.
		assertEquals(StatefulActivity.STATE_ERROR, openList(RssListActivity.class, "rss", "missing.rss").getViewState());
	}

	/**
	 * Builds the row view for one language (a list position) through the adapter, with no recycled
	 * view, then returns one translation child inside it. For example, (0, 1) is the second
	 * translation under the first language.
	 */
	private static View translationRow(BibleTranslationActivity bible, int language, int translation) {
		ListView list = bible.getListView();
		View version = list.getAdapter().getView(language, null, list);
		return ((ViewGroup) version.findViewById(R.id.bible_translation_rows)).getChildAt(translation);
	}

	@Test
	public void aPickedTranslationIsMarkedAndKeptAfterARestart() throws HandlerException {
		BibleTranslationActivity bible = openList(BibleTranslationActivity.class, "bible translations", "translations.xml");
		assertEquals(2, bible.getListView().getCount());
		View web = translationRow(bible, 0, 1);
		assertEquals("World English Bible", ((TextView) web.findViewById(R.id.bible_translation_name)).getText());
		assertEquals(View.INVISIBLE, web.findViewById(R.id.bible_translation_current).getVisibility());

		// After the click, the rows are rebuilt through translationRow so the assertions see the
		// state the adapter now renders, with the pick marked and its sibling cleared.
		web.findViewById(R.id.bible_translation_name).performClick();
		assertEquals(View.VISIBLE, translationRow(bible, 0, 1).findViewById(R.id.bible_translation_current).getVisibility());
		assertEquals(View.INVISIBLE, translationRow(bible, 0, 0).findViewById(R.id.bible_translation_current).getVisibility());

		// A second screen opened on the same feed must still mark the earlier pick, so the choice
		// outlives the activity instance. A row under the other language stays unmarked.
		BibleTranslationActivity restarted = openList(BibleTranslationActivity.class, "bible translations", "translations.xml");
		assertEquals(View.VISIBLE, translationRow(restarted, 0, 1).findViewById(R.id.bible_translation_current).getVisibility());
		assertEquals(View.INVISIBLE, translationRow(restarted, 1, 0).findViewById(R.id.bible_translation_current).getVisibility());
	}
}
