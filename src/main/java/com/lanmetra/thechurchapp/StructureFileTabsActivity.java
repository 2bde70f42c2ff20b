/*
 * onCreate registers the screen as the current instance's tab activity unless it is subtabs, then
 * calls loadStructure. The default load resets the API and asks for setup; SetupLoaded passes the
 * structure URL on to the structure load, and StructureLoaded parses the table into tabs.
 */
package com.lanmetra.thechurchapp;

import android.app.TabActivity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;

import com.lanmetra.thechurchapp.api.Lanmetra;
import com.lanmetra.thechurchapp.api.SetupDelegate;
import com.lanmetra.thechurchapp.api.StructureDelegate;
import com.lanmetra.thechurchapp.harvest.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.ApplicationInstance;

/**
 * The start of the app: it asks the app service for the structure feed and shows one tab per row,
 * each tab holding the screen of the row's handler. The rows also fill the options menu.
 */
public class StructureFileTabsActivity extends TabActivity implements SetupDelegate, StructureDelegate {
	private static final String TAG = "StructureFileTabsActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isSubtabs()) {
			// Only the top-level tabs register, so nested subtabs screens never replace them.
			ApplicationInstance.getCurrentInstance().setTabActivity(this);
		}
		loadStructure();
	}

	/**
	 * Whether the tabs are a subtab structure inside the app's own tabs.
	 */
	protected boolean isSubtabs() {
		return false;
	}

	protected void loadStructure() {
		Lanmetra api = Lanmetra.getInstance();
		api.reset();
		api.setup(this);
	}

	public void SetupLoaded(String structureUrl) {
		Lanmetra.getInstance().loadStructure(structureUrl, this);
	}

	public void SetupLoadError(Exception ex) {
		StructureLoadError(ex);
	}

	public void StructureLoaded(String xmlString) {
		Table table;
		try {
			table = new TableParser().parse(xmlString);
		} catch (Exception ex) {
			StructureLoadError(ex);
			return;
		}

		TabHost tabHost = getTabHost();
		// A row whose handler is missing or can't build an intent is logged and skipped; the other
		// rows still get their tabs.
		for (TableRow row : table.tableRows) {
			NavigationHandler handler = row.getActiveHandler();
			try {
				if (handler == null) throw new HandlerException("Row has no handler");
				// The flag is set before getIntent, so the intent it builds knows whether it is
				// inside subtabs.
				handler.setSubtabHandler(isSubtabs());
				tabHost.addTab(tabHost.newTabSpec(row.getName()).setIndicator(row.getName())
						.setContent(handler.getIntent(this, row.getName())));
			} catch (HandlerException e) {
				Log.e(TAG, row.getName() + ": " + e.getMessage());
			}
		}
		if (!isSubtabs()) {
			// Subtab structures leave the shared menu rows alone, so menus keep the app's top
			// level.
			ApplicationStructure.setItems(table.tableRows);
		}
	}

	public void StructureLoadError(Exception ex) {
		Log.e(TAG, "Structure Load Error: " + ex.toString());
		AppUtil.showToast(this, getString(R.string.error_content_is_unavailable));
	}
}
