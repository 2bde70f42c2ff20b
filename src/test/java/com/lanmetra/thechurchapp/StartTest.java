/*
 * Tests app startup and structure: the launcher's tabs, subtabs, opening a sub-app, the sub-app
 * setup URL, and a retried structure download through a wrapper service. tabsOf waits until the
 * tab the caller names as the last expected one exists, so the earlier tabs are in place by then;
 * tab returns the intent a tab would start. The final test runs a raw-socket server of its own so
 * that the first download through the wrapper fails.
 */
package com.lanmetra.thechurchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import com.lanmetra.thechurchapp.api.Lanmetra;
import com.lanmetra.thechurchapp.api.SetupDelegate;
import com.lanmetra.thechurchapp.api.StructureDelegate;
import com.lanmetra.thechurchapp.harvest.R;
import com.lanmetra.util.ApplicationInstance;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class StartTest extends ServedTest {

	private static Intent tab(ShadowTabHost tabs, String name) {
		return shadowOf(tabs.getSpecByTag(name)).getContentAsIntent();
	}

	private static ShadowTabHost tabsOf(StructureFileTabsActivity activity, String lastTab) {
		final ShadowTabHost tabs = shadowOf(activity.getTabHost());
		waitUntil(() -> tabs.getSpecByTag(lastTab) != null);
		return tabs;
	}

	@Test
	public void launcherShowsOneTabPerStructureRow() {
		StructureFileTabsActivity launcher = Robolectric.buildActivity(StructureFileTabsActivity.class).setup().get();
		ShadowTabHost tabs = tabsOf(launcher, "Ministries");
		// names[i] pairs with screens[i]; each tab's tag and label are the row name. The subtab
		// default of true means the check passes only if the extra was set to false.
		String[] names = { "Home", "Sermons", "News", "Bible", "Bulletin", "Ministries" };
		Class<?>[] screens = { TableActivity.class, TableActivity.class, RssListActivity.class, BibleTranslationActivity.class,
				PDFActivity.class, StructureFileSubtabsActivity.class };
		for (int i = 0; i < names.length; i++) {
			assertEquals(screens[i].getName(), tab(tabs, names[i]).getComponent().getClassName());
			assertEquals(names[i], shadowOf(tabs.getSpecByTag(names[i])).getIndicatorLabel());
			assertFalse(tab(tabs, names[i]).getBooleanExtra("subtab", true));
		}
		assertEquals(FEEDS + "news.rss", tab(tabs, "News").getDataString());
	}

	@Test
	public void subtabsMarkTheirScreensAsSubtabItems() throws HandlerException {
		StructureFileSubtabsActivity subtabs = open(StructureFileSubtabsActivity.class, "subtabs", FEEDS + "ministries.xml");
		ShadowTabHost tabs = tabsOf(subtabs, "Missions");
		assertEquals(FEEDS + "youth.xml", tab(tabs, "Youth").getDataString());
		// Here the default is false, so the extra must be present and true.
		assertTrue(tab(tabs, "Missions").getBooleanExtra("subtab", false));
	}

	@Test
	public void aStructureThatFailsToLoadShowsAnError() throws HandlerException {
		// This error appears as a toast, not as a view state, so the test waits for the toast.
		open(StructureFileSubtabsActivity.class, "subtabs", FEEDS + "missing.xml");
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_content_is_unavailable), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void appDetailOpensTheSubAppAsSubtabs() throws HandlerException {
		// The link is the app key: opening it makes "subapp" the current instance, marks it as a
		// sub-app, and shows its tabs as subtabs.
		AppDetailActivity detail = open(AppDetailActivity.class, "churchDetail", "subapp");
		ShadowTabHost tabs = tabsOf(detail, "News");
		assertEquals(TableActivity.class.getName(), tab(tabs, "Welcome").getComponent().getClassName());
		assertTrue(tab(tabs, "Welcome").getBooleanExtra("subtab", false));
		assertEquals("subapp", ApplicationInstance.getCurrentInstance().getAppKey());
		assertTrue(ApplicationInstance.getCurrentInstance().getIsSubApp());
	}

	@Test
	public void anUnknownAppKeyEndsInTheError() throws HandlerException {
		// An unknown key must leave the current instance on the main app key.
		open(AppDetailActivity.class, "appDetail", "NoSuchApp");
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_content_is_unavailable), ShadowToast.getTextOfLatestToast());
		assertEquals("YOUR_APP_KEY", ApplicationInstance.getCurrentInstance().getAppKey());
	}

	@Test
	public void aSubAppsSetupCarriesItsOwnKeyAndTheReferrerKey() {
		// The current instance is switched before getSetupUrl, which is private and reached by
		// reflection, so the URL is built for the sub-app. It must name the sub-app in its path
		// and in appkey, and end with the main key as referrerkey.
		ApplicationInstance.setCurrentInstance(ApplicationInstance.getInstance("subapp", true));
		String url = ReflectionHelpers.callInstanceMethod(Lanmetra.getInstance(), "getSetupUrl");
		assertTrue(url, url.startsWith("https://api.appservice.example/apps/subapp/setup?"));
		assertTrue(url, url.contains("&launches=1&appkey=subapp&"));
		assertTrue(url, url.endsWith("&referrerkey=YOUR_APP_KEY"));

		final String[] structureUrl = new String[1];
		// An error is stored as text, so the wait ends either way and a failure shows the
		// exception in the assert.
		Lanmetra.getInstance().setup(new SetupDelegate() {
			public void SetupLoaded(String loaded) {
				structureUrl[0] = loaded;
			}

			public void SetupLoadError(Exception ex) {
				structureUrl[0] = ex.toString();
			}
		});
		waitUntil(() -> structureUrl[0] != null);
		assertEquals("http://feeds.appservice.example/subapp/structure.xml", structureUrl[0]);
	}

	/**
	 * A wrapper service on this machine: its first download fails, later ones answer with the
	 * destination that they were given.
	 */
	private static int startWrapperService() throws IOException {
		// Binds to a free loopback port with a backlog of 50.
		final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			// gets counts GET requests across all connections. The first GET receives a line that
			// is no HTTP response, so that download fails; later GETs receive a 200 whose body is
			// the decoded destination. Requests that are not GETs receive a 200 with an empty
			// body.
			for (int gets = 0; ; ) {
				// Each connection is closed after one reply; an IOException ends the loop and the
				// thread.
				try (Socket socket = server.accept()) {
					String request = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
					Matcher destination = Pattern.compile("destination=([^& ]*)").matcher(request);
					// Only the first request line is read. The destination value runs to the next
					// & or space and is URL-decoded, so "destination=a%2Fb" gives "a/b".
					String body = request.startsWith("GET") && destination.find() ? URLDecoder.decode(destination.group(1), "UTF-8") : "";
					OutputStream out = socket.getOutputStream();
					if (request.startsWith("GET") && gets++ == 0) out.write("no answer\r\n".getBytes(StandardCharsets.UTF_8));
					else out.write(("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8));
				} catch (IOException e) {
					return;
				}
			}
		});
		// A daemon thread does not keep the JVM alive after the tests.
		thread.setDaemon(true);
		thread.start();
		return server.getLocalPort();
	}

	@Test
	public void aRetriedStructureDownloadWrapsTheStructureUrlOnce() throws IOException {
		// Lanmetra's private constants map is reached by reflection so that wrapper_url points at
		// the local service.
		HashMap<String, String> constants = ReflectionHelpers.getField(Lanmetra.getInstance(), "constants");
		constants.put("wrapper_url", "http://localhost:" + startWrapperService() + "/wrap");
		final String[] loaded = new String[1];
		Lanmetra.getInstance().loadStructure(FEEDS + "home.xml", new StructureDelegate() {
			public void StructureLoaded(String result) {
				loaded[0] = result;
			}

			public void StructureLoadError(Exception ex) {
				loaded[0] = ex.toString();
			}
		});
		waitUntil(() -> loaded[0] != null);
		// The wrapper echoes its destination, so getting the plain structure link back shows the
		// retry sent the original link as destination, wrapped exactly once.
		assertEquals(FEEDS + "home.xml", loaded[0]);
	}
}
