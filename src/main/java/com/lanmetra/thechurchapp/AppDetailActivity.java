/*
 * Opens a sub app in two asynchronous steps: the intent's data URI is sent to be resolved as an
 * app key, and the structure URL that comes back is loaded and turned into subtabs through the
 * inherited StructureLoaded path.
 */
package com.lanmetra.thechurchapp;

import com.lanmetra.thechurchapp.api.AppKeyResolutionDelegate;
import com.lanmetra.thechurchapp.api.Lanmetra;
import com.lanmetra.util.ApplicationInstance;

/**
 * Opens another app (a sub app) by its app key: the key is resolved to a structure feed, the sub
 * app becomes the current application instance and its structure is shown as subtabs.
 */
public class AppDetailActivity extends StructureFileSubtabsActivity implements AppKeyResolutionDelegate {

	@Override
	protected void loadStructure() {
		Lanmetra.getInstance().resolveAppKey(getIntent().getData().toString(), this);
	}

	public void AppKeyResolved(String structureUrl, String appKey) {
		// The sub app is made the current instance before its structure is requested.
		ApplicationInstance.setCurrentInstance(ApplicationInstance.getInstance(appKey, true));
		Lanmetra.getInstance().loadStructure(structureUrl, this);
	}

	public void AppKeyResolutionError(Exception ex) {
		// Resolution failures take the same logging and toast path as a failed structure load.
		StructureLoadError(ex);
	}
}
