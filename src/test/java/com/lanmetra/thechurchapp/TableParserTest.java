/*
 * Checks that TableParser turns a feed string into a Table, with header, featured item and rows
 * read whatever the case of the tag names, and that the parsed rows and handlers behave as the app
 * expects. The other tests cover the banner chosen by screen density, the table-style handler
 * strings, parses that must fail, PDF links, per-row priority names and the two row orderings.
 * Every test runs under HttpClientTestRunner, so Intent, the application context and density
 * qualifiers come from Robolectric.
 */
package com.lanmetra.thechurchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Intent;

import androidhost.HttpClientTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(HttpClientTestRunner.class)
public class TableParserTest {
	/**
	 * The first row has capitalised tags and a padded name while the later rows use lower case, so
	 * one feed covers case-insensitive tags and trimming. The double: banner image is the one
	 * expected on high-density screens. The third row's unknown handler is expected to leave its
	 * handler null rather than fail the parse.
	 */
	private static final String FEED = "<DATA xmlns:double=\"http://feeds.example/platform/feeds/schemas/double/\">"
			+ "<Header><Title>Sermons</Title><banner><image>http://x.example/b.png</image><double:image>http://x.example/b2.png</double:image></banner>"
			+ "<firstFeatured><link>http://x.example/f.xml</link><handler>grouped</handler></firstFeatured></Header>"
			+ "<Table><Row><Name> One </Name><Handler>grouped header</Handler><Link>http://x.example/One.xml</Link><date>Sun, 06 Dec 2026 10:00:00 +0000</date></Row>"
			+ "<row><name>Two</name><handler>audio</handler><handlerandroid>rtsp</handlerandroid><link>http://x.example/two.mp3</link></row>"
			+ "<row><name>Three</name><handler>unknown</handler><link>http://x.example/3</link></row></Table></DATA>";

	@Test
	public void readsHeaderFeaturedAndRowsWhateverTheTagCase() {
		Table table = new TableParser().parse(FEED);
		assertEquals("Sermons", table.headerTitle);
		assertEquals("http://x.example/b.png", table.bannerImage.getImageSource());
		assertEquals(HandlerType.GroupedTable, table.firstFeaturedHandler.getType());
		assertEquals("http://x.example/f.xml", table.firstFeaturedHandler.getFeedSource());
		// The feed has no second featured item, yet the test calls a method on
		// secondFeaturedImage, so an empty image object is expected rather than null.
		assertNull(table.secondFeaturedImage.getImageSource());

		assertEquals(3, table.tableRows.size());
		TableRow one = table.tableRows.get(0);
		// The feed has " One " with spaces, so the name is expected trimmed.
		assertEquals("One", one.getName());
		assertEquals(HandlerType.HeaderGroupedTable, one.handler.getType());
		assertEquals("http://x.example/One.xml", one.handler.getFeedSource());
		assertNotNull(one.getDate());
		// Only a handlerandroid element makes a priority handler; row one has none.
		assertNull(one.priorityHandler);
		// In row two, handlerandroid "rtsp" becomes a StreamVideo priority handler while the plain
		// handler "audio" stays PlayAudio beside it.
		assertEquals(HandlerType.StreamVideo, table.tableRows.get(1).priorityHandler.getType());
		assertEquals(HandlerType.PlayAudio, table.tableRows.get(1).handler.getType());
		assertNull(table.tableRows.get(2).handler);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void highDensityDisplaysGetTheDoubleImage() {
		assertEquals("http://x.example/b2.png", new TableParser().parse(FEED).bannerImage.getImageSource());
	}

	@Test
	public void eachTableStyleResolves() {
		String[] handlers = { "plain", "plain header", "grouped", "grouped header", "grouped featured" };
		HandlerType[] types = { HandlerType.PlainTable, HandlerType.HeaderPlainTable, HandlerType.GroupedTable,
				HandlerType.HeaderGroupedTable, HandlerType.FeaturedGroupedTable };
		for (int i = 0; i < handlers.length; i++) {
			NavigationHandler handler = new NavigationHandler(handlers[i], "http://x.example/t.xml");
			// The style string is passed as the message so that a failure names the style;
			// toString is expected to give back exactly the string that was passed in.
			assertEquals(handlers[i], types[i], handler.getType());
			assertEquals(handlers[i], handler.toString());
		}
	}

	@Test
	public void aRowWithoutANameFailsTheParse() {
		assertThrows(RuntimeException.class, () -> new TableParser().parse("<data><table><row><handler>plain</handler></row></table></data>"));
		// A name of only spaces counts as missing once trimmed.
		assertThrows(RuntimeException.class, () -> new TableParser().parse("<data><table><row><name> </name></row></table></data>"));
		// The test expects a header with no content to fail the parse too, though no row is
		// present.
		assertThrows(RuntimeException.class, () -> new TableParser().parse("<data><header/></data>"));
	}

	@Test
	public void aPdfLinkBecomesAPdfHandler() throws HandlerException {
		// The handler says internalBrowser, but a link ending in .PDF, even in capitals and
		// followed by a query string, is expected to make it a PDF handler.
		Table table = new TableParser().parse("<data><table><row><name>Bulletin</name><handler>internalBrowser</handler>"
				+ "<link>http://x.example/bulletin.PDF?week=50</link></row></table></data>");
		NavigationHandler handler = table.tableRows.get(0).handler;
		assertEquals(HandlerType.PDF, handler.getType());
		Intent intent = handler.getIntent(RuntimeEnvironment.getApplication());
		assertEquals(PDFActivity.class.getName(), intent.getComponent().getClassName());
		// The flags must be exactly NO_HISTORY, with no other flag set.
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, intent.getFlags());
	}

	@Test
	public void eachRowKeepsOnlyItsOwnPriorityName() {
		Table table = new TableParser().parse("<data><table><row><name>One</name><nameandroid>One on Android</nameandroid></row>"
				+ "<row><name>Two</name></row></table></data>");
		assertEquals("One on Android", table.tableRows.get(0).getPriorityName());
		// The second row has no nameandroid, so a null here shows the first row's priority name
		// does not carry over.
		assertNull(table.tableRows.get(1).getPriorityName());
	}

	@Test
	public void sortingPutsRowsWithoutPositionOrDateWhereTheyBelong() {
		List<TableRow> rows = new ArrayList<TableRow>();
		// Positions "", "2", "", "5", "", "1" are expected to sort to p5, p2, p1 and then the
		// three blank ones: higher positions come first and blanks go last. TableRow's toString is
		// expected to give the name.
		for (String position : new String[] { "", "2", "", "5", "", "1" }) {
			TableRow row = new TableRow();
			row.setName("p" + position);
			row.setPosition(position);
			rows.add(row);
		}
		Collections.sort(rows);
		assertEquals("[p5, p2, p1, p, p, p]", rows.toString());

		// After the sort, rows.get(0) is p5 and rows.get(1) is p2, so only p5 has a date.
		rows.get(0).setDate(new Date(5000));
		List<TableRow> dated = new ArrayList<TableRow>(Arrays.asList(rows.get(0), null, rows.get(1)));
		// TIMESTAMP_ORDER must accept a null element. The expected order puts the null first, then
		// p2 with no date, then p5 with its date.
		Collections.sort(dated, TableRow.TIMESTAMP_ORDER);
		assertEquals("[null, p2, p5]", dated.toString());
	}
}
