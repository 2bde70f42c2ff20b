/*
 * Tests TableActivity: table rows and the screens they open, the banner header, featured images,
 * section titles in recycled rows, feed errors, and the options menu. It also tests that
 * ImageLoader keeps going after a bad image. openTable waits out the loading state and click taps
 * a position and returns the intent it started. The ImageLoader tests all end in bannerLoadsAfter,
 * which queues one good image behind the bad ones and waits for it, so a loader stuck on an
 * earlier request makes the test time out.
 */
package com.lanmetra.thechurchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanmetra.thechurchapp.harvest.R;
import com.lanmetra.util.ImageLoader;
import com.lanmetra.widgets.BetterImageView;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

public class TableActivityTest extends ServedTest {

	private static TableActivity openTable(String handler, String feed) throws HandlerException {
		final TableActivity table = open(TableActivity.class, handler, FEEDS + feed);
		waitUntil(() -> table.getViewState() != StatefulActivity.STATE_LOADING);
		return table;
	}

	private static Intent click(TableActivity table, int position) {
		ListView list = table.getListView();
		// A null view suffices; the position is passed as the row id too.
		list.performItemClick(null, position, position);
		return shadowOf(table).getNextStartedActivity();
	}

	@Test
	public void aPlainTableShowsItsRowsAndOpensThem() throws HandlerException {
		TableActivity table = openTable("plain", "home.xml");
		assertEquals("Welcome", table.getTitle());
		assertEquals(4, table.getListView().getCount());
		assertEquals("About Us", ((TableRow) table.getListView().getItemAtPosition(0)).getName());

		Intent about = click(table, 0);
		assertEquals(BrowserActivity.class.getName(), about.getComponent().getClassName());
		assertEquals(FEEDS + "about.html", about.getDataString());
		assertEquals("About Us", about.getStringExtra("altTitle"));
		// The third row (position 2) opens AppDetailActivity.
		assertEquals(AppDetailActivity.class.getName(), click(table, 2).getComponent().getClassName());
	}

	@Test
	public void aHeaderTableCountsItsBannerBeforeTheRows() throws HandlerException {
		TableActivity table = openTable("grouped header", "sermons.xml");
		// The banner takes list position 0, so the first sermon row is clicked at position 1.
		assertEquals(1, table.getListView().getHeaderViewsCount());
		assertNotNull(table.findViewById(R.id.table_banner));

		Intent sermon = click(table, 1);
		assertEquals(NowPlayingActivity.class.getName(), sermon.getComponent().getClassName());
		assertEquals(FEEDS + "sermon1.mp3", sermon.getDataString());
	}

	@Test
	public void featuredImagesOpenTheirHandlers() throws HandlerException {
		TableActivity table = openTable("grouped featured", "featured.xml");
		// A featured image view starts the handler given to it, the same way a row does.
		table.findViewById(R.id.table_featured2).performClick();
		Intent news = shadowOf(table).getNextStartedActivity();
		assertEquals(RssListActivity.class.getName(), news.getComponent().getClassName());
		assertEquals(FEEDS + "news.rss", news.getDataString());
	}

	@Test
	public void aRecycledRowDropsTheSectionTitleOfTheRowBefore() throws HandlerException {
		TableActivity table = openTable("plain", "home.xml");
		TableRowAdapter adapter = (TableRowAdapter) table.getListView().getAdapter();
		// The map is keyed by position, so only position 0 has a title. Drawing position 1 into
		// that same view must hide the title again; otherwise the recycled view would show
		// "Morning" above row 1.
		adapter.setSectionsMap(Collections.singletonMap(0, "Morning"));
		View row = adapter.getView(0, null, table.getListView());
		assertEquals(View.VISIBLE, row.findViewById(R.id.section_title).getVisibility());
		adapter.getView(1, row, table.getListView());
		assertEquals(View.GONE, row.findViewById(R.id.section_title).getVisibility());
	}

	@Test
	public void aFeedThatIsNoTableShowsAnError() throws HandlerException {
		// An unreadable table ends in STATE_ERROR and also shows a toast.
		TableActivity table = openTable("plain", "missing.xml");
		assertEquals(StatefulActivity.STATE_ERROR, table.getViewState());
		assertNotNull(ShadowToast.getLatestToast());
	}

	@Test
	public void theOptionsMenuOpensTheAppsTopLevelItemsOutsideSubtabs() throws HandlerException {
		// The top-level menu comes from ApplicationStructure; here it is a single News row parsed
		// from inline XML, which opens the RSS screen when selected.
		ApplicationStructure.setItems(new TableParser().parse("<data><table><row><name>News</name><handler>rss</handler>"
				+ "<link>" + FEEDS + "news.rss</link></row></table></data>").tableRows);
		TableActivity table = openTable("plain", "home.xml");
		Menu menu = new RoboMenu(table);
		table.onCreateOptionsMenu(menu);
		assertEquals("News", menu.getItem(0).getTitle());
		table.onMenuItemSelected(0, menu.getItem(0));
		assertEquals(RssListActivity.class.getName(), shadowOf(table).getNextStartedActivity().getComponent().getClassName());

		NavigationHandler handler = new NavigationHandler("plain", FEEDS + "youth.xml");
		// The same table opened as a subtab must build an empty options menu.
		handler.setSubtabHandler(true);
		TableActivity child = Robolectric.buildActivity(TableActivity.class, handler.getIntent(table)).setup().get();
		Menu childMenu = new RoboMenu(child);
		child.onCreateOptionsMenu(childMenu);
		assertEquals(0, childMenu.size());
	}

	/**
	 * Queues the banner behind what the loader was given before and waits until it is shown.
	 */
	private static void bannerLoadsAfter(ImageLoader loader) {
		// A new ImageView has no drawable, so the wait ends only once the banner is set.
		final ImageView banner = new ImageView(RuntimeEnvironment.getApplication());
		loader.load(banner, FEEDS + "banner.png");
		waitUntil(() -> banner.getDrawable() != null);
	}

	@Test
	public void anImageThatFailsToDownloadLetsTheNextOneLoad() {
		ImageLoader loader = new ImageLoader();
		// The host does not answer, so this first request fails.
		loader.load(new ImageView(RuntimeEnvironment.getApplication()), "http://offline.example/banner.png");
		bannerLoadsAfter(loader);
	}

	@Test
	public void aListTargetWithoutAUrlLetsTheNextImageLoad() {
		ImageLoader loader = new ImageLoader();
		// A list target with a null URL is the bad request here.
		loader.load(new ArrayList<Bitmap>(), null);
		bannerLoadsAfter(loader);
	}

	@Test
	public void anImageThatDoesNotDecodeInAScaledOrRoundedViewLetsTheNextOneLoad() {
		// As on a device: bytes that are no image decode to null.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		ImageLoader loader = new ImageLoader();
		loader.load(new ImageView(RuntimeEnvironment.getApplication()), FEEDS + "about.html", false, true);
		BetterImageView featured = new BetterImageView(RuntimeEnvironment.getApplication(), null);
		featured.setCornerRadius(8);
		loader.load(featured, FEEDS + "about.html");
		bannerLoadsAfter(loader);
	}
}
