/*
 * Overrides two hooks of the tabs screen: it skips setup and loads the structure straight from the
 * intent's data URI, and it reports itself as subtabs.
 */
package com.lanmetra.thechurchapp;

import com.lanmetra.thechurchapp.api.Lanmetra;

/**
 * A row's own structure feed, shown as tabs inside the app. Its screens are subtab items, so they
 * leave out the app's menu.
 */
public class StructureFileSubtabsActivity extends StructureFileTabsActivity {

	@Override
	protected boolean isSubtabs() {
		return true;
	}

	@Override
	protected void loadStructure() {
		Lanmetra.getInstance().loadStructure(getIntent().getData().toString(), this);
	}
}
