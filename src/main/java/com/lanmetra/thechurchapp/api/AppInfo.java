/*
 * Two public fields: the app's title and its structure feed URL.
 */
package com.lanmetra.thechurchapp.api;

/**
 * What the app key resolver tells of an app.
 */
public class AppInfo {
	public String title;
	public String structureUrl;
}
