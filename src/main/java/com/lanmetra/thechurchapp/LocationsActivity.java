package com.lanmetra.thechurchapp;

/**
 * The "locations" screen. Its feed is a web page, shown as BrowserActivity shows it.
 */
public class LocationsActivity extends BrowserActivity {
}
