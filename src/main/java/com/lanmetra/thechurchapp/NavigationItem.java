/*
 * Pairs a name with one handler, created with the item and never replaced; both getters return
 * that same handler, whose subtab flag is set at construction.
 */
package com.lanmetra.thechurchapp;

/**
 * A named entry of the app's navigation and the handler that opens it.
 */
public class NavigationItem {
	private String name;
	private final NavigationHandler defaultHandler = new NavigationHandler();

	public NavigationItem(boolean subtabItem) {
		defaultHandler.setSubtabHandler(subtabItem);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public NavigationHandler getDefaultHandler() {
		return defaultHandler;
	}

	public NavigationHandler getNavigationHandler() {
		return defaultHandler;
	}
}
