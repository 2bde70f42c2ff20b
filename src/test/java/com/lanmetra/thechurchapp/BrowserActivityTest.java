/*
 * Tests how BrowserActivity loads its page and routes the links a page follows. Before each test,
 * and after ServedTest has reset the app's singletons, the browser is opened on the about page
 * through ServedTest.open. follow then passes a URL to the WebView's client and returns whatever
 * activity the browser started. Each test reads that intent for one link kind: dialing, a mail
 * chooser, a handler screen, a media player, or nothing plus a toast.
 */
package com.lanmetra.thechurchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanmetra.thechurchapp.harvest.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

public class BrowserActivityTest extends ServedTest {
	private BrowserActivity browser;
	private WebView webView;
	private WebViewClient client;

	@Before
	public void openBrowser() throws HandlerException {
		// The handler name "internalBrowser" is also the title the bar is expected to show.
		browser = open(BrowserActivity.class, "internalBrowser", FEEDS + "about.html");
		webView = (WebView) browser.findViewById(R.id.browser_webview);
		client = shadowOf(webView).getWebViewClient();
	}

	private Intent follow(String url) {
		// True means the activity takes the link over instead of letting the WebView load it; the
		// URL is the failure message, naming the link. getNextStartedActivity removes the intent
		// it returns, so each call sees only what this link started, or null.
		assertTrue(url, client.shouldOverrideUrlLoading(webView, url));
		return shadowOf(browser).getNextStartedActivity();
	}

	@Test
	public void anInternalBrowserRowOpensItsLink() {
		assertEquals(FEEDS + "about.html", shadowOf(webView).getLastLoadedUrl());
		assertEquals("internalBrowser", browser.getTitleBar().getTitle());
		// A plain web page is not taken over: false leaves it to the WebView.
		assertFalse(client.shouldOverrideUrlLoading(webView, FEEDS + "page.html"));
	}

	@Test
	public void returningToThePageDoesNotReloadIt() {
		// A pause followed by a resume must leave the WebView's reload count at zero.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(browser);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(browser);
		assertEquals(0, shadowOf(webView).getReloadInvocations());
	}

	@Test
	public void aPhoneLinkAsksToCallTheNumber() {
		// The number query parameter becomes the data of a dial intent, which opens the dialer
		// rather than placing the call.
		Intent call = follow("lanmetra://phone?number=5551234");
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:5551234", call.getDataString());
	}

	@Test
	public void anEmailLinkOpensAMailChooser() {
		// The SEND intent comes wrapped in a chooser, so it is read from EXTRA_INTENT. The address
		// is stored as a one-element array, and the subject arrives URL-decoded ("%20" becomes a
		// space).
		Intent chooser = follow("lanmetra://email?subject=Hello%20there&address=office@church.example&body=Hi");
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("office@church.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Hello there", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void aHandlerLinkOpensItsScreenWithItsExtras() {
		// The link parameter becomes the intent's data; any other query parameter, such as campus,
		// is copied as a string extra.
		Intent table = follow("lanmetra://plain?link=" + FEEDS + "home.xml&campus=north");
		assertEquals(TableActivity.class.getName(), table.getComponent().getClassName());
		assertEquals(FEEDS + "home.xml", table.getDataString());
		assertEquals("north", table.getStringExtra("campus"));
	}

	@Test
	public void anInternalBrowserLinkSetsUpTheBrowser() {
		// The percent-encoded link is decoded into the new intent's data, while the bar visibility
		// and title are read from the browser that is already open.
		Intent page = follow("lanmetra://internalBrowser?link=http%3A%2F%2Fx.example%2Fpage&showBrowserBar=1&title=Our%20Page");
		assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://x.example/page", page.getDataString());
		assertEquals(View.VISIBLE, browser.findViewById(R.id.browser_bar).getVisibility());
		assertEquals("Our Page", browser.getTitleBar().getTitle());
	}

	@Test
	public void mediaLinksGoToAPlayer() {
		// Plain web links are routed by the file extension of their path: .mp3 gets a VIEW intent
		// of type audio/mp3 and .mp4 one of type video/mp4.
		Intent audio = follow("http://x.example/sermon.mp3");
		assertEquals(Intent.ACTION_VIEW, audio.getAction());
		assertEquals("audio/mp3", audio.getType());
		assertEquals("video/mp4", follow("http://x.example/clip.mp4").getType());
	}

	@Test
	public void anUnsupportedHandlerShowsThatTheContentIsUnavailable() {
		// The email handler given only a link is still taken over (follow asserts true), yet it
		// starts nothing and shows the unavailable-content toast.
		assertEquals(null, follow("lanmetra://email?link=http://x.example/"));
		assertEquals(browser.getString(R.string.error_content_is_unavailable), ShadowToast.getTextOfLatestToast());
	}
}
