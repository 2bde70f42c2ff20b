package com.lanmetra.thechurchapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;

import appservice.AppServiceStub;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppServiceStub.startOnce();
	}

	@Test
	public void launcherShowsOneTabPerStructureRow() {
		StructureFileTabsActivity activity = Robolectric.buildActivity(StructureFileTabsActivity.class).setup().get();
		final ShadowTabHost tabs = shadowOf(activity.getTabHost());
		Wait.until(() -> tabs.getSpecByTag("Ministries") != null);
		assertEquals(TableActivity.class.getName(), shadowOf(tabs.getSpecByTag("Home")).getContentAsIntent().getComponent().getClassName());
		assertEquals(RssListActivity.class.getName(), shadowOf(tabs.getSpecByTag("News")).getContentAsIntent().getComponent().getClassName());
	}
}
