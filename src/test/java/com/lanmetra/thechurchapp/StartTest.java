package com.lanmetra.thechurchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import com.lanmetra.thechurchapp.api.Lanmetra;
import com.lanmetra.thechurchapp.api.SetupDelegate;
import com.lanmetra.thechurchapp.harvest.R;
import com.lanmetra.util.ApplicationInstance;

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
		assertTrue(tab(tabs, "Missions").getBooleanExtra("subtab", false));
	}

	@Test
	public void aStructureThatFailsToLoadShowsAnError() throws HandlerException {
		open(StructureFileSubtabsActivity.class, "subtabs", FEEDS + "missing.xml");
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_content_is_unavailable), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void appDetailOpensTheSubAppAsSubtabs() throws HandlerException {
		AppDetailActivity detail = open(AppDetailActivity.class, "churchDetail", "subapp");
		ShadowTabHost tabs = tabsOf(detail, "News");
		assertEquals(TableActivity.class.getName(), tab(tabs, "Welcome").getComponent().getClassName());
		assertTrue(tab(tabs, "Welcome").getBooleanExtra("subtab", false));
		assertEquals("subapp", ApplicationInstance.getCurrentInstance().getAppKey());
		assertTrue(ApplicationInstance.getCurrentInstance().getIsSubApp());
	}

	@Test
	public void anUnknownAppKeyEndsInTheError() throws HandlerException {
		open(AppDetailActivity.class, "appDetail", "NoSuchApp");
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_content_is_unavailable), ShadowToast.getTextOfLatestToast());
		assertEquals("YOUR_APP_KEY", ApplicationInstance.getCurrentInstance().getAppKey());
	}

	@Test
	public void aSubAppsSetupCarriesItsOwnKeyAndTheReferrerKey() {
		ApplicationInstance.setCurrentInstance(ApplicationInstance.getInstance("subapp", true));
		String url = ReflectionHelpers.callInstanceMethod(Lanmetra.getInstance(), "getSetupUrl");
		assertTrue(url, url.startsWith("http://api.appservice.example/apps/subapp/setup?"));
		assertTrue(url, url.contains("&launches=1&appkey=subapp&"));
		assertTrue(url, url.endsWith("&referrerkey=YOUR_APP_KEY"));

		final String[] structureUrl = new String[1];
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
}
