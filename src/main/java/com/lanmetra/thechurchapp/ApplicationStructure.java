/*
 * Holds one static list of top-level rows, which the main tabs screen replaces after parsing the
 * structure, and which every screen's options menu reads. populateMenu uses each row's list index
 * as both menu item id and order, and menuItemSelected maps the id back to that index.
 */
package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's top-level rows, filled by the start, shown as the options menu of each screen.
 */
public class ApplicationStructure {
	private static final String TAG = "ApplicationStructure";
	private static final List<TableRow> items = new ArrayList<TableRow>();

	public static void setItems(List<TableRow> rows) {
		items.clear();
		items.addAll(rows);
	}

	public static void populateMenu(Menu menu) {
		for (int i = 0; i < items.size(); i++) {
			menu.add(Menu.NONE, i, i, items.get(i).getName());
		}
	}

	/**
	 * Opens the item's handler. Menu items that are not the app's (such as home) are left alone.
	 */
	public static void menuItemSelected(MenuItem menuItem, Activity activity) {
		int index = menuItem.getItemId();
		// Ids outside the list, such as home or an id left over from a longer list, are ignored.
		if (index >= 0 && index < items.size()) {
			TableRow item = items.get(index);
			NavigationHandler.loadHandler(TAG, item.getActiveHandler(), item.getName(), activity);
		}
	}
}
