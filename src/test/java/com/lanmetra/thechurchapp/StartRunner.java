/*
 * Reads the launcher's tabs from ShadowTabHost's private tabSpecs list and waits until it fills or
 * a toast appears. It then builds the first tab's screen by hand and prints that screen's rows,
 * skipping the list's header positions.
 */
package com.lanmetra.thechurchapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TabHost;

import androidhost.HttpClientTestRunner;
import appservice.AppServiceStub;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command of the README, not a test: it starts the app's launcher on Robolectric (the
 * app's host here) against the app service stand-in and prints what the screen shows, the tab
 * titles and the first tab's rows. With -Dappservice=off the stand-in is not started, and it
 * prints the error the app shows.
 */
@RunWith(HttpClientTestRunner.class)
public class StartRunner {

	@Test
	public void start() throws Exception {
		// Any value other than "off", including none, starts the service.
		if (!"off".equals(System.getProperty("appservice"))) AppServiceStub.startOnce();

		StructureFileTabsActivity launcher = Robolectric.buildActivity(StructureFileTabsActivity.class).setup().get();
		// The field is read by reflection and holds the list object itself, so tabs added later
		// show up in it while waitUntil polls.
		final List<TabHost.TabSpec> tabs = ReflectionHelpers.getField(shadowOf(launcher.getTabHost()), "tabSpecs");
		// A toast with no tabs is the app's error path, printed in place of the tabs.
		ServedTest.waitUntil(() -> !tabs.isEmpty() || ShadowToast.getLatestToast() != null);
		if (tabs.isEmpty()) {
			System.out.println("The app shows: " + ShadowToast.getTextOfLatestToast());
			return;
		}

		System.out.println("Tabs:");
		for (TabHost.TabSpec tab : tabs) {
			System.out.println("  " + shadowOf(tab).getIndicatorLabel());
		}

		// The device's tab host starts the first tab's screen; Robolectric's records it only.
		Intent first = shadowOf(tabs.get(0)).getContentAsIntent();
		// The screen's class comes from the tab's intent; asSubclass throws if that class is not
		// an Activity.
		Activity firstScreen = Robolectric.buildActivity(Class.forName(first.getComponent().getClassName()).asSubclass(Activity.class), first).setup().get();
		// Only list screens have rows to print; any other screen prints just its title.
		if (!(firstScreen instanceof StatefulListActivity)) {
			System.out.println(firstScreen.getTitle());
			return;
		}
		final StatefulListActivity screen = (StatefulListActivity) firstScreen;
		// The wait ends on error as well, in which case the adapter can still be null; the loop's
		// null check then prints only the title.
		ServedTest.waitUntil(() -> screen.getListView().getAdapter() != null || screen.getViewState() == StatefulActivity.STATE_ERROR);
		System.out.println(screen.getTitle() + ":");
		ListAdapter rows = screen.getListView().getAdapter();
		// The list counts its header views (banner, featured images) as its first positions.
		for (int i = screen.getListView().getHeaderViewsCount(); rows != null && i < rows.getCount(); i++) {
			TableRow row = (TableRow) rows.getItem(i);
			// The alternative text is appended after a dash only when it is not null.
			System.out.println("  " + row.getName() + (row.getAlternative() == null ? "" : " - " + row.getAlternative()));
		}
	}
}
